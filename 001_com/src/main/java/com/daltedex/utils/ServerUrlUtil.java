/*
 * Builds server request URLs that carry auth query parameters (_token, _app key and, in most
 * paths, _v) and, when a timestamp is requested, _ts plus a _sign signature. signParams makes the
 * signature as a truncated, URL-safe MD5-Base64 digest of the app secret, HTTP method, path and
 * sorted parameters. The three build methods and appendAuthParams differ only in how they get the
 * host, path and existing query, and all of them send signing through signParams, which reads its
 * secrets from PrefUtil. A separate HEAD request fetches a Last-Modified header and compares it
 * with a cached value to report whether a resource changed.
 */
package com.daltedex.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ServerUrlUtil {

    public static final String touchlifeHost = "http://life.vendor.example";
    public static final String oemTouchlifeHost = "http://oem.life.vendor.example";
    public static final String searchHost = "http://search.vendor.example";
    public static final String oemSearchHost = "http://search.oem.vendor.example";
    public static final boolean loggingEnabled = true;
    public static final String noLastModifyTimeMessage = "no last modify time";

    /**
     * For a 16-byte MD5, Base64.DEFAULT yields 22 data characters, '==' padding and a trailing
     * newline. getBytes uses the platform default charset, and any exception gives null.
     */
    private static String md5Base64(String text) {
        try {
            MessageDigest md5 = null;
            byte[] bytes = text.getBytes();
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] mddata = md5.digest();
            String mdstr = Base64.encodeToString(mddata, Base64.DEFAULT);
            return mdstr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static String buildOemRequestUrl(Integer serverType, String path, TreeMap extraParams, boolean md5Sign, boolean timestamp, boolean signSecret) {

        String host = null;
        // server type 3 selects the OEM touchlife host, anything else the OEM search host
        if (serverType == 3) {
            // serverType is unboxed for this comparison, so a null value throws
            // NullPointerException.
            host = oemTouchlifeHost;
        } else {
            host = oemSearchHost;
        }

        // A TreeMap sorts the keys, so the query string and the signature input list the
        // parameters in the same alphabetical order. Caller keys named _token, _v or _app key are
        // overwritten by the mandatory values.
        TreeMap mandatoryParams = new TreeMap();
        if (extraParams != null) {
            mandatoryParams.putAll(extraParams);
        }
        mandatoryParams.put("_token", Activator.getAuthToken());
        mandatoryParams.put("_v", "3");

        mandatoryParams.put("_appkey", PrefUtil.readString("APP_KEY"));
        if (timestamp) {
            mandatoryParams.put("_ts", String.valueOf(System.currentTimeMillis() / 1000));
            // _sign is computed after _ts is added, so the timestamp is part of the signed input
            // while _sign itself is not.
            mandatoryParams.put("_sign", signParams(mandatoryParams, signSecret, md5Sign, path));
        }

        StringBuffer appendParams = new StringBuffer();
        Iterator iter = mandatoryParams.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            String v = (String) mandatoryParams.get(k);
            appendParams.append(k).append("=").append(v).append("&");
        }
        String allParams = appendParams.toString();

        // Dropping the last character removes the trailing '&'; the map is never empty here
        // because the mandatory keys are always added.
        String url = host + path + "?" + allParams.substring(0, allParams.length() - 1);

        return url;
    }

    @SuppressWarnings("rawtypes")
    private static String buildRequestUrl(String host, String path, TreeMap extraParams, boolean md5Sign, boolean timestamp, boolean signSecret) {

        TreeMap mandatoryParams = new TreeMap();
        if (extraParams != null) {
            mandatoryParams.putAll(extraParams);
        }
        mandatoryParams.put("_token", Activator.getAuthToken());
        mandatoryParams.put("_v", "3");
        mandatoryParams.put("_appkey", PrefUtil.readString("APP_KEY"));
        if (timestamp) {
            mandatoryParams.put("_ts", String.valueOf(System.currentTimeMillis() / 1000));
            mandatoryParams.put("_sign", signParams(mandatoryParams, signSecret, md5Sign, path));
        }

        StringBuffer appendParams = new StringBuffer();
        Iterator iter = mandatoryParams.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            String v = (String) mandatoryParams.get(k);
            appendParams.append(k).append("=").append(v).append("&");
        }
        String allParams = appendParams.toString();

        String url = host + path + "?" + allParams.substring(0, allParams.length() - 1);

        return url;
    }

    @SuppressWarnings("rawtypes")
    private static String buildPathSignedUrl(String url, TreeMap extraParams, boolean md5Sign, boolean timestamp, boolean signSecret) {
        TreeMap mandatoryParams = new TreeMap();
        if (extraParams != null) {
            mandatoryParams.putAll(extraParams);
        }
        String path = extractPath(url);
        mandatoryParams.put("_token", Activator.getAuthToken());
        mandatoryParams.put("_v", "3");
        mandatoryParams.put("_appkey", PrefUtil.readString("APP_KEY"));
        if (timestamp) {
            mandatoryParams.put("_ts", String.valueOf(System.currentTimeMillis() / 1000));
            mandatoryParams.put("_sign", signParams(mandatoryParams, signSecret, md5Sign, path));
        }

        StringBuffer appendParams = new StringBuffer();
        Iterator iter = mandatoryParams.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            String v = (String) mandatoryParams.get(k);
            appendParams.append(k).append("=").append(v).append("&");
        }
        String allParams = appendParams.toString();
        url = url + "?" + allParams.substring(0, allParams.length() - 1);

        return url;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String appendAuthParams(String url, boolean md5Sign, boolean timestamp, boolean signSecret) {
        String accessToken = Activator.getAuthToken();
        if (TextUtils.isEmpty(accessToken)) {
            // An empty token is replaced by a fixed placeholder, so the parameter always has a
            // value.
            accessToken = "@@@@";
        }
        String requestUrl;
        int ix = url.indexOf("?");
        // A '?' found after the first character means a query already exists, so '&' continues it;
        // otherwise '?' starts one.
        if (ix > 0) {
            requestUrl = url + "&_token=" + accessToken;
        } else {
            requestUrl = url + "?_token=" + accessToken;
        }
        TreeMap params = new TreeMap();
        String appKey = PrefUtil.readString("APP_KEY");
        params.put("_appkey", appKey);
        requestUrl += "&_appkey=" + appKey;
        if (md5Sign || timestamp) {
            // the signature covers the query and path of the url as passed in
            params.putAll(parseQuery(url));
            String path = extractPath(url);
            params.put("_token", accessToken);
            params.put("_v", "3");
            requestUrl += "&_v=3";
            if (timestamp) {
                String timestampValue = String.valueOf(System.currentTimeMillis() / 1000);
                params.put("_ts", timestampValue);
                requestUrl += "&_ts=" + timestampValue;
                // post is false, so the signature input always uses GET.
                String sign = signParams(params, false, md5Sign, path);
                requestUrl += "&_sign=" + sign;
            }
        }
        return requestUrl;
    }

    /**
     * The signature input is APP_SECRET, the method, the path and the sorted key=value pairs, all
     * joined with '&', plus '&' and the stored login secret when auth is true. For example, params
     * {_app key=k, _token=t} with path /a on GET give 'S&GET&/a&_app key=k&_token=t', where S is
     * the app secret.
     */
    private static String signParams(TreeMap params, boolean post, boolean auth, String path) {
        if (DebugLog.enabled) {
            DebugLog.error("dev", "appKey: " + PrefUtil.readString("APP_KEY"));
        }
        StringBuffer urlParamSb = new StringBuffer();
        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext(); ) {
            Object key = iterator.next();
            Object value = params.get(key);
            urlParamSb.append(key).append("=").append(value).append("&");
        }
        String urlParamStr = urlParamSb.toString();
        String secret = PrefUtil.readString("daltedex_secret_login");
        // params must be non-empty; an empty map would make the end index -1 and substring would
        // throw.
        urlParamStr = urlParamStr.substring(0, urlParamStr.length() - 1);
        String input = PrefUtil.readString("APP_SECRET") + "&" + (post ? "POST&" : "GET&") + path + "&" + urlParamStr;
        if (auth) {
            input += "&" + secret;
        }
        String sign = md5Base64(input);
        // '+' and '/' become '-' and '_' so the signature can sit in a query string unescaped.
        sign = sign.replace('+', '-');
        sign = sign.replace('/', '_');
        int truncatedLength = sign.length();
        // Dropping the last 3 characters removes the '==' padding and the newline, leaving the 22
        // digest characters.
        sign = sign.substring(0, truncatedLength - 3);
        return sign;
    }

    private static String extractPath(String url) {
        String[] pieces = url.split("[?]");
        String baseUrl = pieces[0];
        String path = "";
        int indexOfSlash = baseUrl.indexOf("/", 10);
        if (indexOfSlash >= 0)
            path = baseUrl.substring(indexOfSlash, baseUrl.length());
        return path;
    }

    @SuppressWarnings({"unchecked"})
    private static TreeMap parseQuery(String url) {
        TreeMap params = new TreeMap();
        String[] parts = url.split("[?]");
        if (parts.length > 1 && parts[1] != null && parts[1].length() > 0) {
            String[] queries = parts[1].split("&");
            for (String query : queries) {
                String[] pair = query.split("=");
                if (pair.length > 1)
                    params.put(pair[0], pair[1]);
                else
                    params.put(pair[0], "");
            }
        }
        return params;
    }

    /**
     * changed is true only when a Last-Modified value was fetched and differs from the old one.
     * lastModified holds the fetched value, or null when the fetch failed.
     */
    public static final class CheckResult {
        boolean changed;
        String lastModified;

        public CheckResult(boolean changed, String lastModified) {
            this.changed = changed;
            this.lastModified = lastModified;
        }
    }

    /**
     * Sends a conditional HEAD request with If-Modified-Since set to lastTime and returns the
     * first Last-Modified value. An IOException yields null. A response without that header throws
     * NullPointerException carrying noLastModifyTimeMessage, which is not caught here and reaches
     * the caller of checkModifiedTime.
     */
    private static String fetchLastModified(String url, String lastTime) {
        try {
            URL u = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            Map<String, List<String>> header;
            try {
            urlConnection.setRequestMethod("HEAD");

            // The connection may take 10 s to connect and 20 s to read before an IOException ends
            // the check.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.setRequestProperty("If-Modified-Since", lastTime);
            urlConnection.setRequestProperty("Accept-Encoding", "musixmatch");

            if (DebugLog.enabled) {
                DebugLog.info("HttpChannel", "[checkLastModified] begin, url: %s", url);
                DebugLog.info("HttpChannel", "[checkLastModified] send lastTime : %s", lastTime);
            }
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            DebugLog.info("HttpChannel", "[checkLastModified] code : %s", code);
            header = urlConnection.getHeaderFields();
            } finally {
            urlConnection.disconnect();
            }

            if (header.get("Last-Modified") == null) {
                throw new NullPointerException(noLastModifyTimeMessage);
            }

            return header.get("Last-Modified").get(0);
        } catch (IOException e) {
            if (DebugLog.enabled) {
                DebugLog.info("HttpChannel", "[checkLastModified] Error! %s", e);
            }
        }

        return null;
    }

    /**
     * A null fetch counts as unchanged. The comparison is exact text, so the same instant written
     * in a different format counts as changed.
     */
    private static CheckResult checkModifiedTime(String url, String lastTime) {
        String newTime = fetchLastModified(url, lastTime);
        boolean result = newTime != null && !newTime.equals(lastTime);
        if (DebugLog.enabled)
            DebugLog.error("HttpChannel", "checkModifiedTimeChangeResult = " + result);
        return new CheckResult(result, newTime);
    }
}
