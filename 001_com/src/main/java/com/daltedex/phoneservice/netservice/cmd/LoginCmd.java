/*
 * Sends an HTTPS POST login with an account name and verification code, using the fixed phone
 * account type and an empty password. On success it stores the returned access token and the
 * "result" string in preferences; LogoutCmd later reads the "result" string as its signing secret.
 * The whole reply is kept as the command's result, and the command may be sent on any attempt.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.content.Context;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginCmd extends HttpCmdBase
{
	public static final String DEFAUT_ACCOUNT_TYPE = "com.daltedex.auth.phone";

	private String accountName;
	private String verification;
	
	public LoginCmd(Context context, String accountName,String verification)
	{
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
	public String getMessage()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("account_name", accountName);
			obj.put("account_type", LoginCmd.DEFAUT_ACCOUNT_TYPE);
			obj.put("verification", verification);
			obj.put("password", "");
		} catch (JSONException e) {
			if (DebugLog.enabled) e.printStackTrace();
		}
			
		return obj.toString();
	}

	@Override
	public void processSpecificError(int errorCode) {

	}

	@Override
	public Object processResp(JSONObject result)
	{
		try {
			// If "access_token" is missing, getString throws before "result" is read, so neither
			// value is stored. The reply is still kept as the result.
			PrefUtil.putString2("access_token", result.getString("access_token"));
			PrefUtil.putString2("daltedex_secret_login", result.getString("result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mResult = result;
		return result;
	}

	@Override
	public boolean allowSend(int triedTimes)
	{
		return true;
	}
}
