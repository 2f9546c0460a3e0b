/*
 * Builds request URLs that carry the app's common query parameters and an optional signature, and
 * checks a resource's Last-Modified header. The build methods collect parameters in a TreeMap, so
 * keys always come out sorted. They add _token, _v and _appkey, and when signing they add a
 * timestamp in seconds and pass the same sorted map to computeSign. appendSignParams does the same
 * for an existing URL, taking its query from parseQuery and its path from extractPath.
 * checkModified wraps a HEAD request made by checkLastModified and reports through CheckResult
 * whether the returned header differs from a stored one.
 */
package com.daltedex.touchlife.net;

import android.text.TextUtils;
import android.util.Base64;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NetUrls {

    public static final String TOUCHLIFE_HOST = "http://portal.service.example";
    public static final String SEARCH_HOST = "http://query.service.example";
    public static final String OEM_TOUCHLIFE_HOST = "http://portal.partner.service.example";
    public static final String OEM_SEARCH_HOST = "http://query.partner.service.example";
    public static final boolean DEBUG_LOG = true;
    public static final String NO_MODIFY_TIME_MESSAGE = "no last modify time";
    private static final String HTTP_CHANNEL_TAG = "HttpChannel";


    /**
     * Returns the Base64 form of the MD5 digest of src's bytes in the platform default charset. On
     * any exception it prints the trace and returns null.
     */
    private static String md5Base64(String src) {
        String str = null;
        try {
            byte[] dataBytes = src.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(dataBytes);
            byte[] md5Bytes = messageDigest.digest();
            str = Base64.encodeToString(md5Bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private static String buildOemUrl(final Integer suffix, final String path,
                                      final TreeMap parameters, boolean secretLogin, boolean sign, boolean forPost) {
        String host;
        // suffix is unboxed for this comparison, so it must not be null. 3 selects the partner
        // portal host; any other value selects the partner query host.
        if (suffix == 3) {
            host = OEM_TOUCHLIFE_HOST;
        } else {
            host = OEM_SEARCH_HOST;
        }


        return buildUrl(host, path, parameters, secretLogin, sign, forPost);
    }


    public static String buildUrl(final String host, final String path, final TreeMap parameters,
                                  boolean secretLogin, boolean sign, boolean forPost) {
        // Sign 用的
        TreeMap paras = new TreeMap();
        if (parameters != null) {
            paras.putAll(parameters);
        }


        // These are put after the caller's parameters, so they replace any caller value under the
        // same key.
        paras.put("_token", Activator.getAuthToken());
        paras.put("_v", "3");
        paras.put("_appkey", PrefUtil.readString("APP_KEY"));
        if (sign) {
            paras.put("_ts", String.valueOf(System.currentTimeMillis() / 1000));
            // The signature covers every parameter including _ts but is computed before _sign is
            // added, and it uses the same sorted key order as the query string built below.
            String signStr = computeSign(paras, forPost, secretLogin, path);

            paras.put("_sign", signStr);
        }

        StringBuffer buf = new StringBuffer();

        for (Object key : paras.keySet()) {
            buf.append(key).append("=").append(paras.get(key)).append("&");
        }
        String querystring = buf.toString();
        // Drops the trailing "&". The map always holds at least the three fixed keys, so the
        // string is never empty here.
        querystring = querystring.substring(0, querystring.length() - 1);
        return host + path + "?" + querystring;
    }


    /**
     * Works like buildUrl except that host and path come from nowUrl. "?" is appended directly, so
     * nowUrl must not already carry a query string.
     */
    private static String buildQueryUrl(final String nowUrl,
                                        final TreeMap parameters, boolean secretLogin, boolean sign, boolean forPost) {
        TreeMap paras = new TreeMap();
        if (parameters != null) {
            paras.putAll(parameters);
        }

        String path = extractPath(nowUrl);
        paras.put("_token", Activator.getAuthToken());
        paras.put("_v", "3");
        paras.put("_appkey", PrefUtil.readString("APP_KEY"));
        if (sign) {
            paras.put("_ts", String.valueOf(System.currentTimeMillis() / 1000));
            String signStr = computeSign(paras, forPost, secretLogin, path);
            paras.put("_sign", signStr);
        }

        StringBuffer buf = new StringBuffer();
        for (Object key : paras.keySet()) {
            buf.append(key).append("=").append(paras.get(key)).append("&");
        }
        String querystring = buf.toString();
        querystring = querystring.substring(0, querystring.length() - 1);
        return nowUrl + "?" + querystring;
    }


    public static String appendSignParams(String url, boolean secretLogin, boolean sign, boolean forPost) {
        // 先拼接_token
        String token = Activator.getAuthToken();
        // An empty or null token is replaced by the fixed text "@@@@", both in the URL and, when
        // signing, in the signed parameters.
        if (TextUtils.isEmpty(token)) {
            token = "@@@@";
        }

        // 签名参数和路径取自原始地址
        String originalUrl = url;
        // A "?" that is absent or at index 0 means no query is recognised, so "?" starts the new
        // parameters; otherwise "&" joins them.
        int flag = url.indexOf("?");
        if (flag > 0) {
            url += "&_token=" + token;
        } else {
            url += "?_token=" + token;
        }

        TreeMap paras = new TreeMap();

        String appkey = PrefUtil.readString("APP_KEY");
        paras.put("_appkey", appkey);
        url += "&_appkey=" + appkey;

        // With all three flags false, only _token and _appkey are added: no _v, _ts or _sign.
        if (!secretLogin && !sign && !forPost) {
            return url;
        }


        // The original query parameters join the signed set, so values already in the URL are
        // covered by the signature. _token is put afterwards, so this value replaces any token in
        // the original query.
        paras.putAll(parseQuery(originalUrl));
        String path = extractPath(originalUrl);
        paras.put("_token", token);

        paras.put("_v", "3");
        url += "&_v=3";

        String signStr = null;
        if (sign) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            paras.put("_ts", ts);
            url += "&_ts=" + ts;
            signStr = computeSign(paras, forPost, secretLogin, path);
            url += "&_sign=" + signStr;
        }


        return url;
    }

    /**
     * Builds APP_SECRET&GET-or-POST&path&k1=v1&k2=v2 from the sorted parameters. When
     * useServerLogin is true it appends "&" and the stored login value, then hashes the result.
     */
    private static String computeSign(TreeMap paras, boolean forPost, boolean useServerLogin, String path) {
        if (DebugLog.DBG) {
            DebugLog.error("sign", "appKey: " + PrefUtil.readString("APP_KEY"));
        }

        StringBuffer buf = new StringBuffer();
        for (Object key : paras.keySet()) {
            buf.append(key).append("=").append(paras.get(key)).append("&");
        }
        String str = buf.toString();
        String serverLogin = PrefUtil.readString("daltedex_secret_login");
        str = str.substring(0, str.length() - 1);
        String sign = PrefUtil.readString("APP_SECRET") + "&" + (forPost ? "POST&" : "GET&") + path + "&" + str;
        if (useServerLogin) {
            sign += ("&" + serverLogin);
        }

        String signStr = md5Base64(sign);
        // Maps the Base64 characters "+" and "/" to "-" and "_". The 16-byte MD5 encodes to 24
        // characters ending in "==", and Base64.DEFAULT adds a newline, so cutting the last 3
        // characters leaves the 22 data characters.
        signStr = signStr.replace('+', '-');
        signStr = signStr.replace('/', '_');
        signStr = signStr.substring(0, signStr.length() - 3);
        return signStr;
    }

    private static String extractPath(String nowUrl) {
        String url = nowUrl.split("[?]")[0];
        int start = url.indexOf("/", 10);
        if (start >= 0) {
            return url.substring(start, url.length());
        } else {
            return "";
        }
    }

    private static TreeMap parseQuery(String nowUrl) {
        TreeMap query = new TreeMap();
        String[] sparts = nowUrl.split("[?]");
        if (sparts.length > 1 && sparts[1] != null && sparts[1].length() > 0) {
            // Each item is split on "=": "a=b" gives a→b, "a" gives a→"", and "a=b=c" keeps only
            // "b". Values are not URL-decoded, and a repeated key keeps its last value.
            String[] items = sparts[1].split("&");
            for (String item : items) {
                String[] parts = item.split("=");
                if (parts.length > 1) {
                    query.put(parts[0], parts[1]);
                } else {
                    query.put(parts[0], "");
                }
            }
        }
        return query;
    }


    /**
     * 获取指定地址的最后一次修改时间
     * 不会对网络连接做检测，在联网状态下使用。
     */
    public static String checkLastModified(final String url, final String lastModifiedTime) {
        // Sends a HEAD request with the stored time as If-Modified-Since, a 10 s connect timeout
        // and a 20 s read timeout, and reads the headers before disconnecting. A missing
        // Last-Modified header throws a NullPointerException, which is not caught here and reaches
        // the caller; an IOException returns null instead.
        try {
            URL dataUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) dataUrl.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("If-Modified-Since", lastModifiedTime);
            connection.setRequestProperty("Accept-Encoding", "musixmatch");

            if (DebugLog.DBG) {
                DebugLog.errorFormat(HTTP_CHANNEL_TAG, "[checkLastModified] " +
                        "begin, url: %s", url);
                DebugLog.errorFormat(HTTP_CHANNEL_TAG, "[checkLastModified] " +
                        "send lastTime : %s", lastModifiedTime);
            }
            connection.connect();
            int code = connection.getResponseCode();
            DebugLog.errorFormat(HTTP_CHANNEL_TAG, "[checkLastModified] " +
                    "code : %s", code);
            Map<String, List<String>> headers = connection.getHeaderFields();
            connection.disconnect();

            if (headers.get("Last-Modified") == null) {
                throw new NullPointerException(NO_MODIFY_TIME_MESSAGE);
            }

            List<String> lastModifiedList = headers.get("Last-Modified");
            String lastModified = lastModifiedList.get(0);
            return lastModified;
        } catch (IOException e) {
            if (DebugLog.DBG) {
                DebugLog.errorFormat(HTTP_CHANNEL_TAG, "[checkLastModified] " +
                        "Error! %s", e);
            }
            return null;
        }
    }

    public static CheckResult checkModified(final String url, final String modifiedStr) {
        String newModifiedStr = checkLastModified(url, modifiedStr);
        // A failed request keeps the old value and reports no change. Otherwise any textual
        // difference counts as a change (for example "" against a real header), and the new value
        // is returned so the caller can save it.
        if (newModifiedStr == null) {
            return new CheckResult(false, modifiedStr);
        }
        boolean changed = !newModifiedStr.equals(modifiedStr);
        if (DebugLog.DBG) {
            DebugLog.error(HTTP_CHANNEL_TAG, "checkModifiedTimeChangeResult = " + changed);
        }
        return new CheckResult(changed, newModifiedStr);
    }


    /**
     * The fields are package-private and are read directly by callers in this package.
     */
    public static final class CheckResult {
        boolean changed;
        String lastModified;

        public CheckResult(boolean changed, String lastModified) {
            this.changed = changed;
            this.lastModified = lastModified;
        }
    }


}
