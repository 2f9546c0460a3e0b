/*
 * Decides whether a request should go through a proxy, picks a proxy address, and tags vendor URLs
 * with a client id. Both shouldUseProxy and pickProxyIp read the space-separated "proxy_ips"
 * preference, so proxying only happens when that list is non-empty. shouldUseProxy also checks the
 * Wi-Fi state and the "ENABLE_DEBUG_PROXY" flag. appendClientId works apart from the proxy
 * decision and rewrites only URLs that contain one of the three host constants.
 */
package com.daltedex.utils;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Random;

public final class ProxyUtil {

    public static final String ws2Host = "ws2.vendorservice.example";
    public static final String searchHost = "search.oem.vendorservice.example";
    public static final String touchlifeHost = "oem.lifeportal.vendorservice.example";

    public static boolean shouldUseProxy(String url) {
        // On Wi-Fi no proxy is used unless the debug flag is set, in which case the checks below
        // still apply.
        if (NetUtil.isWifi(Venus.getInstance().getContext()) && !PrefUtil.readBoolean("ENABLE_DEBUG_PROXY")) {
            DebugLog.info("ProxyUtil", "net is wifi");
            return false;
        }
        try {
            String allProxyIps = PrefUtil.readString("proxy_ips");
            if (TextUtils.isEmpty(allProxyIps) ) {
                DebugLog.info("ProxyUtil", "proxy ips is null");
                return false;
            }
            String[] parts = allProxyIps.split(" ");
            if (parts == null || parts.length == 0) {
                DebugLog.info("ProxyUtil", "proxy ips is null");
                return false;
            }

            if (!TextUtils.isEmpty(url)) {
                // return true if host contains vendorservice.example
                url = url.split("[?]")[0]; // remove query string
                if (url.contains("vendorservice.example") || url.startsWith("content://local.file.provider"))
                    return true;
                else
                    return false;
            } else {
                DebugLog.info("ProxyUtil", "url is null");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which is reported as "no proxy".
        return false;
    }

    public static String pickProxyIp() {
        try {
            String allProxyIps = PrefUtil.readString("proxy_ips");
            if (TextUtils.isEmpty(allProxyIps) ) {
                DebugLog.info("ProxyUtil", "proxy ips is null");
                return null;
            }
            // Splitting on a single space means consecutive spaces produce empty entries, and one
            // of those can be chosen.
            String[] parts = allProxyIps.split(" ");
            if (parts == null || parts.length <= 0) {
                return null;
            }
            // Picks uniformly at random from the list, with a new Random on each call.
            return parts[new Random().nextInt(parts.length)];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptText(String cipherText) {
        // Returns "" when the AESUtil call throws.
        String decryptedText = "";
        try {
            decryptedText = AESUtil.encrypt(cipherText, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedText;
    }

    /** The 002 callers' names for shouldUseProxy, pickProxyIp and decryptText. */
    public static boolean checkIfProxy(String url) {
        return shouldUseProxy(url);
    }

    public static String getRandomProxy() {
        return pickProxyIp();
    }

    public static String encryptHost(String host) {
        return decryptText(host);
    }

    public static String appendClientId(String baseUrl) {
        // The separator is '&' when the URL already has a '?', otherwise '?'.
        int paramsIndex = baseUrl.indexOf("?");
        boolean hasParams = false;
        if (paramsIndex >= 0) {
            hasParams = true;
        }
        if (baseUrl.contains(ProxyUtil.ws2Host)) {
            if (hasParams) {
                baseUrl = baseUrl + "&clientid=1";
            } else {
                baseUrl = baseUrl + "?clientid=1";
            }
        } else if (baseUrl.contains(ProxyUtil.searchHost)) {
            if (hasParams) {
                baseUrl = baseUrl + "&clientid=2";
            } else {
                baseUrl = baseUrl + "?clientid=2";
            }
        } else if (baseUrl.contains(ProxyUtil.touchlifeHost)) {
            if (hasParams) {
                baseUrl = baseUrl + "&clientid=3";
            } else {
                baseUrl = baseUrl + "?clientid=3";
            }
        }
        return baseUrl;
    }

}
