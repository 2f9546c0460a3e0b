/*
 * Builds request URLs for the HTTP API and probes resources for changes through their
 * Last-Modified header. Each getUrl variant merges the caller's parameters with the session token,
 * the version marker "3" and the stored APP_KEY into a key-sorted TreeMap. When signing is asked
 * for, it adds a seconds timestamp and then a signature that getSign computes from that same
 * sorted map, so the signature covers every parameter sent except itself. getApiUrl only picks the
 * base host and delegates. getLastModifyTime issues a HEAD request, and checkModifiedTimeChange
 * compares its answer with the caller's previous value.
 */
package com.daltedex.utils;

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

public class CTHttpBase
{
    public static final String mHttpAddrV3 = "http://alpha.example";
    public static final String mHttpAddrV2 = "http://beta.example";
    public static final String mHttpOemAddrV3 = "https://gamma.example";
    public static final String mHttpOemAddrV2 = "http://delta.example";

    public static final boolean NEED_APPKEY = true;

    public static final String NO_LAST_MODIFY_TIME = "no last modify time";

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns the 16-byte
     * digest in Base64 DEFAULT form, which ends in "==" and a line break. Any exception, including
     * one from a null argument, is printed and yields null.
     */
    public static String toBase64MD5(String string)
    {

        String encoded = null;
        try {
            byte[] btInput = string.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            encoded = Base64.encodeToString(md, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encoded;
    }  		  		

    /**
     * Any apiVersion other than 3 selects the V2 host. The value is unboxed, so a null apiVersion
     * throws before a host is chosen.
     */
    public static String getApiUrl(Integer apiVersion, final String apiPath, final TreeMap<String, String> reqMap, boolean needLogin, boolean needSign, boolean isPost) {
    	String url = "";
    	if (apiVersion == 3) {
    	    url = mHttpOemAddrV3;
    	} else {		
    	    url = mHttpOemAddrV2;
    	}
    	
    	return getUrl(url, apiPath, reqMap, needLogin, needSign, isPost);
    }
	
    public static String getUrl(String url, final String path, final TreeMap<String, String> reqMap, boolean needLogin, boolean needSign, boolean isPost) {
    	// A fresh map is filled so that the underscore keys added below do not modify the caller's
    	// reqMap. Caller keys with those same names are overwritten.
    	TreeMap<String, String> allMap = new TreeMap<String, String>();
    	if (reqMap != null) {
    		allMap.putAll(reqMap);
    	}    	

        String token = Activator.getToken();

        allMap.put("_token", token);
        allMap.put("_v", "3");
        allMap.put("_appkey", PrefUtil.getKeyString("APP_KEY"));

    	// _ts must be in the map before getSign runs so that the timestamp is signed, and _sign is
    	// put only afterwards so it is not part of its own input.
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
    	// Drops the trailing "&". The map always holds at least _token, _v and _appkey, so the
    	// string is never empty here. Example: {_appkey=k, _token=t, _v=3} gives
    	// "_appkey=k&_token=t&_v=3".
    	reqStr = reqStr.substring(0, reqStr.length() - 1);
    	
        url = url + path + "?" + reqStr;
        
    	return url;
    }

    /**
     * Works like the path overload, except that the signed path is taken from url itself and "?"
     * plus the query is appended to url as given.
     */
    public static String getUrl(String url, final TreeMap<String, String> reqMap, boolean needLogin, boolean needSign, boolean isPost) {
    	TreeMap<String, String> allMap = new TreeMap<String, String>();
    	if (reqMap != null) {
    		allMap.putAll(reqMap);
    	}    	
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
    	reqStr = reqStr.substring(0, reqStr.length() - 1);
    	
        url = url + "?" + reqStr;
        
    	return url;
    }
    
    /**
     * Appends parameters to a url that may already have a query, in insertion order rather than
     * sorted order. _token and _appkey are always appended. _v, and with needSign also _ts and
     * _sign, are added only when one of the three flags is set. The signing map also takes in the
     * parameters already in url, parsed by parseUrl, so they are covered by the signature.
     */
    public static String getUrl(String url, boolean needLogin, boolean needSign, boolean isPost) {
    	String token = Activator.getToken();
    	if (TextUtils.isEmpty(token)) {
    		// An empty token is replaced by a fixed string so that a _token value is both sent and
    		// signed.
    		token = "@@@@";
    	}

        int idx = url.indexOf("?");
        String res = url;
        // idx > 0 means the url already has a query, so the token joins it with "&".
        if (idx > 0) {
        	res += ("&_token=" + token);
        } else {
        	res += ("?" + "_token=" + token);
        }

    	TreeMap<String, String> allMap = new TreeMap<String, String>();
        String appkey = PrefUtil.getKeyString("APP_KEY");
    	allMap.put("_appkey", appkey);
        res += ("&_appkey=" + appkey);

        if (needLogin || needSign || isPost) {
        	allMap.putAll(parseUrl(url));
        	String path = getPathByUrl(url);
        	
            allMap.put("_token", token);
            allMap.put("_v", "3");
            res += ("&_v=" + "3");

        	if (needSign) {
        		String ts = String.valueOf(System.currentTimeMillis() / 1000);
        		allMap.put("_ts", ts);
                res += ("&_ts=" + ts);
                res += ("&_sign=" + getSign(allMap, isPost, needLogin, path));
            }
        }
    	return res;
    }

    /**
     * Signs the string APP_SECRET & method & path & sorted query, with the daltedex_secret_login
     * value appended after another "&" when needLogin is set. The TreeMap's sorted keys fix the
     * parameter order. Example: secret s, GET, path /p and map {_appkey=k, _token=t} give
     * "s&GET&/p&_appkey=k&_token=t" before hashing.
     */
    private static String getSign(TreeMap<String, String> allMap, boolean isPost, boolean needLogin, String path) {
    	if (TLog.DBG) {
            TLog.e("HttpSign", "appKey: " + PrefUtil.getKeyString("APP_KEY"));
    	}
    	String reqStr = "";
		StringBuffer sb = new StringBuffer();
		for (String key : allMap.keySet()) {
		    sb.append(key).append("=").append(allMap.get(key)).append("&");
		}
		reqStr = sb.toString(); 

        String loginSecret = PrefUtil.getKeyString("daltedex_secret_login");
		
		reqStr = reqStr.substring(0, reqStr.length() - 1);
        String signStr = PrefUtil.getKeyString("APP_SECRET") +
        		"&" +
                (isPost ? "POST&" : "GET&") +
                path +
                "&" +
                reqStr;
        if (needLogin) {
            signStr += ("&" + loginSecret);
        }

        signStr = toBase64MD5(signStr);
        // URL-safe Base64 alphabet, trailing characters cut off
        signStr = signStr.replace('+', '-').replace('/', '_');
        // The DEFAULT Base64 of a 16-byte digest is 24 characters ending in "==", plus a newline,
        // so removing 3 characters leaves the 22 significant ones.
        signStr = signStr.substring(0, signStr.length() - 3);

        return signStr;
    }
    
    private static String getPathByUrl(String url) {
    	// Drops any query before looking for the path.
    	url = url.split("[?]")[0];
    	
    	int index = url.indexOf("/", 10); //after "http://"
    	if (index >= 0) {
    		return url.substring(index, url.length());
    	}
		return "";
	}

	private static TreeMap<String, String> parseUrl(String url) {
    	TreeMap<String, String> allMap = new TreeMap<String, String>();
       
        //key1=value1&key2=value2......
		String[] urlParam = url.split("[?]");
		if (urlParam.length > 1 && urlParam[1] != null && urlParam[1].length() > 0) {
			// Each pair is split at "=". A key with no "=" maps to "", and a repeated key keeps
			// its last value.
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
	 * Sends a HEAD request with If-Modified-Since set to lastTime and returns the first
	 * Last-Modified header value, with a 10 s connect timeout and a 20 s read timeout. An
	 * IOException returns null. A response without Last-Modified throws a NullPointerException
	 * carrying NO_LAST_MODIFY_TIME, which is not caught here and reaches the caller.
	 */
	public static String getLastModifyTime(String urls, String lastTime) {
    	try {
			URL url = new URL(urls);


			int timeout = 10 * 1000;
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout * 2);
			conn.setRequestProperty("If-Modified-Since", lastTime);
			conn.setRequestProperty("Accept-Encoding","musixmatch");

			if (TLog.DBG) TLog.e("HttpChannel", "[checkLastModified] begin, url: %s", urls);
			if (TLog.DBG) TLog.e("HttpChannel", "[checkLastModified] send lastTime : %s", lastTime);

			Map<String, List<String>> res;
			try {
				conn.connect();

				int code = conn.getResponseCode();
				TLog.e("HttpChannel", "[checkLastModified] code : %s", code);

				// Headers are read into res before disconnect runs in the finally block.
				res = conn.getHeaderFields();
			} finally {
				conn.disconnect();
			}

            if (res.get("Last-Modified") == null) {
                throw new NullPointerException(NO_LAST_MODIFY_TIME);
            }

			return res.get("Last-Modified").get(0);
		} catch (IOException e) {
			if (TLog.DBG) TLog.e("HttpChannel", "[checkLastModified] Error! %s", e);
		}
    	return null;
    }

    public static CheckLastModifiedTimeResult checkModifiedTimeChange(String url, String lastTime) {
		String newLastTime = getLastModifyTime(url, lastTime);

		// A null result from a failed request counts as unchanged. Otherwise any textual
		// difference from lastTime counts as a change, including a server time older than
		// lastTime.
		boolean changed = newLastTime != null && !newLastTime.equals(lastTime);

		if (TLog.DBG) TLog.e("HttpChannel", "checkModifiedTimeChangeResult = " + changed);

    	return new CheckLastModifiedTimeResult(changed, newLastTime);
    }
    
    /**
     * Carries whether the time changed and the new Last-Modified value, which is null when the
     * request failed. The fields are package-private, so readers must be in com.daltedex.utils.
     */
    public static class CheckLastModifiedTimeResult {
    	boolean mChanged;
    	String mLastModifiedTime;
    	
    	public CheckLastModifiedTimeResult(boolean changed, String newLastTime) {
    		mChanged = changed;
    		mLastModifiedTime = newLastTime;
    	}
    }

}
