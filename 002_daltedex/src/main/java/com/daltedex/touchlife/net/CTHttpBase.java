/*
 * Builds signed query URLs for API calls and reads a remote resource's Last-Modified header. Each
 * getUrl variant gathers parameters in a TreeMap and adds _token, _appkey and _v. When signing is
 * requested, it also adds a _ts in seconds and a _sign from getSign, which hashes the sorted
 * parameters with the method, the path and stored secrets. getApiUrl picks a base address by
 * version and delegates. checkModifiedTimeChange compares the header from getLastModifyTime with a
 * stored value to decide whether a download is due.
 */
package com.daltedex.touchlife.net;

import android.text.TextUtils;
import android.util.Base64;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CTHttpBase {
    public static final boolean NEED_APPKEY = true;
    public static final String mHttpAddrV2 = "http://search.api.example";
    public static final String mHttpAddrV3 = "http://touchlife.api.example";
    public static final String mHttpOemAddrV2 = "http://search.oem.api.example";
    public static final String mHttpOemAddrV3 = "http://oem.touchlife.api.example";

    /**
     * Hashes the platform-default bytes with MD5 and Base64-encodes the 16-byte digest with
     * Base64.DEFAULT, giving 24 characters ending in "==" plus a trailing newline; returns null if
     * hashing fails.
     */
    public static String toBase64MD5(String data) {
        try {
            // Create MD5 Hash
            byte[] btInput = data.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            return Base64.encodeToString(md, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only version 3 selects the V3 OEM address; any other value falls back to V2, and a null
     * version throws on unboxing.
     */
    public static String getApiUrl(Integer mApiVersion, String mApiPath, TreeMap<String, String> reqMap, boolean needLogin, boolean needSign,
                                      boolean isPost) {
        String url = "";
        // oem version;
        if (mApiVersion.intValue() == 3) {
            url = mHttpOemAddrV3;
        } else {
            url = mHttpOemAddrV2;
        }

        return getUrl(url, mApiPath, reqMap, needLogin, needSign, isPost);
    }

    public static String getUrl(String url, String path, TreeMap<String, String> reqMap, boolean needLogin, boolean needSign, boolean isPost) {
        // Copies reqMap so the added keys never alter the caller's map; the sorted TreeMap gives
        // the query string and the signature input the same parameter order.
        TreeMap<String, String> allMap = new TreeMap<String, String>();
        if (reqMap != null)
            allMap.putAll(reqMap);

        String token = Activator.getToken();
        allMap.put("_token", token);
        allMap.put("_v", "3");
        allMap.put("_appkey", PrefUtil.getKeyString("APP_KEY"));

        // _ts must be in allMap before getSign runs so the signature covers it, while _sign is
        // added afterwards and is not part of its own input.
        if (needSign) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            allMap.put("_ts", ts);
            allMap.put("_sign", getSign(allMap, isPost, needLogin, path));
        }

        String reqStr = "";
        StringBuffer sb = new StringBuffer();
        // The map always holds the three system keys, so cutting the last '&' never fails;
        // {_appkey=k, _token=t, _v=3} becomes "_appkey=k&_token=t&_v=3".
        for (String key : allMap.keySet()) {
            sb.append(key).append("=").append(allMap.get(key)).append("&");
        }
        reqStr = sb.toString();
        // remove last '&'
        reqStr = reqStr.substring(0, reqStr.length() - 1);
        url = url + path + "?" + reqStr;

        return url;
    }

    /**
     * Same as the path-taking overload, but the signing path comes from url itself, and "?" is
     * appended unconditionally.
     */
    public static String getUrl(String url, TreeMap<String, String> reqMap, boolean needLogin, boolean needSign, boolean isPost) {
        TreeMap<String, String> allMap = new TreeMap<String, String>();
        if (reqMap != null)
            allMap.putAll(reqMap);

        String path = getPathByUrl(url);

        String token = Activator.getToken();
        allMap.put("_token", token);
        allMap.put("_v", "3");
        allMap.put("_appkey", PrefUtil.getKeyString("APP_KEY"));

        if (needSign) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            allMap.put("_ts", ts);
            allMap.put("_sign", getSign(allMap, isPost, needLogin, path));
        }

        String reqStr = "";
        StringBuffer sb = new StringBuffer();
        for (String key : allMap.keySet()) {
            sb.append(key).append("=").append(allMap.get(key)).append("&");
        }
        reqStr = sb.toString();
        // remove last '&'
        reqStr = reqStr.substring(0, reqStr.length() - 1);
        url = url + "?" + reqStr;
        return url;
    }

    /**
     * Appends parameters to an existing URL rather than rebuilding it, so a query already present
     * keeps its place and order.
     */
    public static String getUrl(String url, boolean needLogin, boolean needSign, boolean isPost) {
        String token = Activator.getToken();
        if (TextUtils.isEmpty(token))
            token = "@@@@";

        int idx = url.indexOf("?");
        String res = url;
        // A '?' anywhere after the first character counts as an existing query, so the token is
        // joined with '&'.
        if (idx > 0) {
            res += "&" + "_token=" + token;
        } else {
            res += "?" + "_token=" + token;
        }

        TreeMap<String, String> allMap = new TreeMap<String, String>();
        String appkey = PrefUtil.getKeyString("APP_KEY");
        allMap.put("_appkey", appkey);
        res = res + "&" + "_appkey=" + appkey;

        // Requests needing neither login, signature nor POST carry only _token and _appkey,
        // without _v.
        if (!needLogin && !needSign && !isPost) {
            return res;
        }

        // Parameters already in the URL join the signed set, so the signature covers them with
        // _token, _appkey, _v and _ts even though the returned string lists them unsorted.
        allMap.putAll(parseUrl(url));

        String path = getPathByUrl(url);

        allMap.put("_token", token);
        allMap.put("_v", "3");
        res = res + "&" + "_v=3";

        if (needSign) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            allMap.put("_ts", ts);
            res = res + "&" + "_ts=" + ts;
            res = res + "&" + "_sign=" + getSign(allMap, isPost, needLogin, path);
        }
        return res;
    }

    /**
     * Builds APP_SECRET + "&GET&" or "&POST&" + path + "&" + sorted pairs, adds "&" and the login
     * secret when needLogin, then hashes it; for GET on "/s" with {_appkey=k,_v=3} the input is
     * the secret followed by "&GET&/s&_appkey=k&_v=3".
     */
    private static String getSign(TreeMap<String, String> allMap, boolean isPost, boolean needLogin, String path) {
        if (TLog.DBG) {
            TLog.e("dana", "appKey: " + PrefUtil.getKeyString("APP_KEY"));
        }

        String reqStr = "";
        StringBuffer sb = new StringBuffer();
        for (String key : allMap.keySet()) {
            sb.append(key).append("=").append(allMap.get(key)).append("&");
        }
        reqStr = sb.toString();
        //login keyString
        String loginSecret = PrefUtil.getKeyString("daltedex_secret_login");
        //remove last '&'
        reqStr = reqStr.substring(0, reqStr.length() - 1);
        String signStr = PrefUtil.getKeyString("APP_SECRET") + "&" + (isPost ? "POST&" : "GET&") + path + "&" + reqStr;
        if (needLogin) {
            signStr = signStr + "&" + loginSecret;
        }

        signStr = toBase64MD5(signStr);
        // replace
        signStr = signStr.replace('+', '-').replace('/', '_');
        signStr = signStr.substring(0, signStr.length() - 3);
        return signStr;
    }

    private static String getPathByUrl(String url) {
        url = url.split("[?]")[0];
        int index = url.indexOf("/", 10);
        if (index >= 0)
            return url.substring(index, url.length());
        return "";
    }

    /**
     * A parameter without '=' maps to "", "a=b=c" keeps only "b", and a later duplicate overwrites
     * an earlier one.
     */
    private static TreeMap<String, String> parseUrl(String url) {
        TreeMap<String, String> allMap = new TreeMap<String, String>();
        String[] urlParam = url.split("[?]");
        if (urlParam.length > 1 && urlParam[1] != null && urlParam[1].length() > 0) {
            String[] params = urlParam[1].split("&");
            for (String param : params) {
                String[] eachParam = param.split("=");
                if (eachParam.length > 1) {
                    allMap.put(eachParam[0], eachParam[1]);
                } else {
                    allMap.put(eachParam[0], "");
                }
            }
        }
        return allMap;
    }

    /**
     * Callers match this message to tell a missing Last-Modified header from other null errors.
     */
    public static final String NO_LAST_MODIFY_TIME = "no last modify time";

    /**
     * Sends HEAD with lastTime as If-Modified-Since, 10 s connect and 20 s read timeouts; an
     * IOException returns null, while a missing header escapes as the NullPointerException above.
     */
    public static String getLastModifyTime(String url, String lastTime) {
        final String LOG_TAG = "HttpChannel";
        HttpURLConnection conn = null;
        try {
            final int CONNECT_TIMEOUT = 10 * 1000;
            final int READ_TIMEOUT = 2 * CONNECT_TIMEOUT;
            URL tUrl = new URL(url);
            conn = (HttpURLConnection) tUrl.openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("If-Modified-Since", lastTime);
            conn.setRequestProperty("Accept-Encoding", "musixmatch");
            if (TLog.DBG)
                TLog.e(LOG_TAG, "[checkLastModified] begin, url: %s", url);
            if (TLog.DBG)
                TLog.e(LOG_TAG, "[checkLastModified] send lastTime : %s", lastTime);
            conn.connect();

            int code = conn.getResponseCode();
            TLog.e(LOG_TAG, "[checkLastModified] code : %s", code);
            Map<String, List<String>> res = conn.getHeaderFields();

            conn.disconnect();
            if (res.get("Last-Modified") == null) {
                throw new NullPointerException(NO_LAST_MODIFY_TIME);
            }
            return res.get("Last-Modified").get(0);
        } catch (IOException e) {
            if (TLog.DBG)
                TLog.e(LOG_TAG, "[checkLastModified] Error! %s", e);
            if (conn != null)
                conn.disconnect();
            return null;
        }
    }

    /**
     * Fields are package-private so UpdateIndexV2JSON reads them directly; the new time is stored
     * only after the download is accepted.
     */
    public static class CheckLastModifiedTimeResult {
        boolean mChanged;
        String mLastModifiedTime;

        public CheckLastModifiedTimeResult(boolean changed, String newLastTime) {
            this.mChanged = changed;
            this.mLastModifiedTime = newLastTime;
        }
    }

    /**
     * changed is true only for a non-null value unequal to lastTime, so an empty stored time makes
     * any received header a change and a failed request never is.
     */
    public static CheckLastModifiedTimeResult checkModifiedTimeChange(String url, String lastTime) {
        String newLastTime = getLastModifyTime(url, lastTime);
        boolean changed = newLastTime != null && !(newLastTime.equals(lastTime));
        if (TLog.DBG)
            TLog.e("HttpChannel", "checkModifiedTimeChangeResult = " + changed);
        return new CheckLastModifiedTimeResult(changed, newLastTime);
    }

}
