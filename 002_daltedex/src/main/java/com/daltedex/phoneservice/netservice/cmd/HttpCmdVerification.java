/*
 * Asks the server to send a verification code for an account by POSTing its name and type as JSON.
 * The type defaults to the shared phone account constant when none is given, and the reply object
 * is kept as the result. Sending is always allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCmdVerification extends HttpCmdBase {
    private String accountName;

    private String accountType;

    public final static String DEFAUT_ACCOUNT_TYPE = "com.daltedex.auth.phone";

    public HttpCmdVerification(Context context, String accountName) {
        this(context, accountName, DEFAUT_ACCOUNT_TYPE);
    }

    public HttpCmdVerification(Context context, String accountName, String accountType) {
        this.accountName = accountName;

        // A null or empty type falls back to the default, so account_type is never empty.
        if (TextUtils.isEmpty(accountType)) {
            this.accountType = DEFAUT_ACCOUNT_TYPE;
        } else {
            this.accountType = accountType;
        }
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
        return "/auth/send_verification";
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("account_name", accountName);
            json.put("account_type", accountType);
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
        mResult = json;
        // The reply is stored for getResult while this method returns null; execute does not use
        // the returned value.
        return null;
    }


    @Override
    public boolean allowSend(int taskPrefStop) {
        return true;
    }
}
