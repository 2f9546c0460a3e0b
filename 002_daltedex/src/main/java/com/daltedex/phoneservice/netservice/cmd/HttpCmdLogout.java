/*
 * Logs out with a POST whose body is a query string carrying the activation token, a timestamp in
 * seconds, a version of 1 and a signature over those fields. getSign joins the sorted parameters,
 * prefixes the method and path, and appends a stored login secret. It then turns the result into a
 * shortened, URL-safe Base64 MD5 digest. abort is fixed true and sending is always allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.util.Base64;

import com.daltedex.eden.Activator;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.security.MessageDigest;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpCmdLogout extends HttpCmdBase {

    /**
     * The TreeMap keeps keys sorted, so the signed string does not depend on insertion order; here
     * it reads "_token=...&_ts=...&_v=1".
     */
    private static String getSign(TreeMap<String, String> map, boolean isPost, boolean needLogin, String api) {
        if (TLog.DBG) {
            TLog.e("nick", "appKey: " + PrefUtil.getKeyString("APP_KEY"));
        }
        String sign = null;
        String reqStr = "";
        StringBuffer sb = new StringBuffer();
        for (String key : map.keySet()) {
            sb.append(key + "=" + map.get(key) + "&");
        }
        reqStr = sb.toString();
        String token = PrefUtil.getKeyString("daltedex_secret_login");
        // Drops the "&" after the last pair; this needs the map to hold at least one entry.
        reqStr = reqStr.substring(0, reqStr.length() - 1);
        // Example: "POST&/auth/logout&_token=T&_ts=S&_v=1", followed by "&" and the stored secret
        // when needLogin is true.
        sign = (isPost ? "POST&" : "GET&") + api + '&' + reqStr;
        if (needLogin)
            sign += ('&' + token);
        sign = toBase64MD5(sign);
        // An MD5 digest is 16 bytes, which Base64.DEFAULT writes as 24 characters ending in "==",
        // plus a newline. Trimming the last 3 leaves the 22 significant characters, and the two
        // replacements make them URL-safe.
        sign = sign.replace('+', '-').replace('/', '_');
        sign = sign.substring(0, sign.length() - 3);
        return sign;
    }

    /**
     * getBytes uses the platform default charset; the method returns null if the digest cannot be
     * made.
     */
    public static String toBase64MD5(String input) {
        try {
            byte[] btInput = input.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            return Base64.encodeToString(md, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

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
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        TreeMap<String, String> map = new TreeMap<String, String>();
        // token
        String token = Activator.getToken();
        // Each value goes into the query and into the map, so the values sent are the ones that
        // are signed.
        sb.append("?_token=" + token);
        map.put("_token", token);
        // ts
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        sb.append("&_ts=" + ts);
        map.put("_ts", ts);
        // v
        sb.append("&_v=1");
        map.put("_v", "1");
        // sign
        sb.append("&_sign=" + getSign(map, true, true, "/auth/logout"));
        return sb.toString();
    }

    @Override
    public Object processResp(JSONObject json) {
        mResult = json;
        return json;
    }

    @Override
    public boolean abort() {
        return true;
    }

    @Override
    public void processSpecificError(int errorCode) {

    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        return true;
    }
}
