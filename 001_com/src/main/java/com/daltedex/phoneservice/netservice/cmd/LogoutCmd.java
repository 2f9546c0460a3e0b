/*
 * Sends an HTTPS POST logout whose body is a query-style string. It carries the auth token, a
 * timestamp in seconds, a version and a signature. The signature is an MD5 over the method, the
 * API path, the parameters sorted by name and the secret that LoginCmd saved. It is Base64-encoded
 * with URL-friendly characters and trimmed. The command always reports abort and may be sent on
 * any attempt.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.util.Base64;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public final class LogoutCmd extends HttpCmdBase 
{
	@Override
	public boolean isHttps() {
		return true;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getApi() {
		return "/auth/logout";
	}
	
	@Override
	public String getMessage()
	{
		StringBuilder params = new StringBuilder();
		// The builder keeps the parameters in the order they are sent, while the TreeMap keeps the
		// same pairs sorted by key for signing.
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		String token = Activator.getAuthToken();

		params.append("?" + "_token=" + token);
		paramsMap.put("_token", token);
		// The timestamp is in whole seconds: for example, 5999 ms becomes "5".
		String timeStr = String.valueOf(System.currentTimeMillis() / 1000);
		params.append("&" + "_ts=" + timeStr);
		paramsMap.put("_ts", timeStr);
		params.append("&" + "_v=" + "1");
		paramsMap.put("_v", "1");

		// Only _token, _ts and _v are signed. _sign is appended afterwards and is not part of the
		// signed text.
		String sign = buildSignature(paramsMap, true, true, getApi());
		params.append("&" + "_sign=" + sign);
		return params.toString();
	}

	@Override
	public void processSpecificError(int errorCode) {

	}

	@Override
	public Object processResp(JSONObject result)
	{
		mResult = result;
		return result;
	}

	@Override
	public boolean abort()
	{
		return true;
	}
	
	@Override
	public boolean allowSend(int triedTimes) {
		return true;
	}
	
	/**
	 * Joins the sorted params into "POST&<url>&k1=v1&k2=v2&<secret>", for example
	 * "POST&/auth/logout&_token=T&_ts=5&_v=1&S", and then hashes that text.
	 */
	private static String buildSignature(TreeMap<String, String> params, boolean isPost, boolean isLogout, String url){
		if (DebugLog.enabled)  {
			DebugLog.error("dev", "appKey: " + PrefUtil.readString("APP_KEY"));
			DebugLog.error("dev", "appSecret: <hidden>");
		}
		StringBuffer plainText = new StringBuffer();
        for( Iterator<String> iter = params.keySet().iterator(); iter.hasNext();) {
        	String key = (String)iter.next();
            plainText.append(key + "=" + params.get(key) + "&");
        }
        
        String paramStr = plainText.toString();
        final String appSecret = PrefUtil.readString("daltedex_secret_login");
	    
		plainText.delete(0, plainText.length());
		plainText.append("POST&");
		plainText.append(url);
		plainText.append("&");
		// This drops the trailing "&" the loop leaves, so params must hold at least one entry.
		plainText.append(paramStr.substring(0, paramStr.length()-1));
		plainText.append("&");
		plainText.append(appSecret);
		
		String signature = toBase64MD5(plainText.toString());
        // Using - to replace some characters

        String encordingSign = signature.replace('+', '-');
        encordingSign = encordingSign.replace('/', '_');
        // '+' and '/' become '-' and '_'. A 16-byte digest encodes to 24 characters ending in
        // "==", and the default Base64 flag adds a line break. Removing the last three characters
        // leaves the 22 significant ones.
        return encordingSign.substring(0, encordingSign.length() -3) ;

	}
	
	/**
	 * Hashes the string's bytes in the platform default charset. It returns null on any exception.
	 */
	public static String toBase64MD5(String str) { 
        try {
            byte[] src = str.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src);
            byte[] md5Byte = md5.digest();
            String sign = Base64.encodeToString(md5Byte, 0);
            
            return sign;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
       return null;
    }
}
