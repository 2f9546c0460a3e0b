/*
 * Logs in with an account name and verification code by POSTing a JSON body with a fixed account
 * type. It then stores the returned access_token in preferences and passes the "result" string to
 * LoginUtil as the login secret. Sending is always allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.content.Context;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdLogin extends HttpCmdBase {
    private String accountName;

    private String verification;

    public final static String DEFAUT_ACCOUNT_TYPE = "com.daltedex.auth.phone";

    public HttpCmdLogin(Context context, String accountName,String verification) {
        this.accountName = accountName;
        this.verification = verification;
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
        return "/auth/login";
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("account_name", accountName);
            // Fixed to the class constant; HttpCmdVerification uses the same value as its default.
            json.put("account_type", DEFAUT_ACCOUNT_TYPE);
            json.put("verification", verification);
            json.put("password","");
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public void processSpecificError(int errorCode) {

    }

    @Override
    public Object processResp(JSONObject json) {
        try {
            // The token is stored before the secret is read, so a reply with access_token but no
            // result keeps the token and skips the secret.
            String access_token = json.getString("access_token");
            PrefUtil.setKey("access_token", access_token);
            String login_secret = json.getString("result");
            LoginUtil.setSecret(login_secret);
        } catch (JSONException e) {
           e.printStackTrace();
        }
        // The whole reply is kept, even when the keys above were missing.
        mResult = json;
        return json;
    }

    @Override
    public boolean allowSend(int taskPrefStop) {
        return true;
    }
}
