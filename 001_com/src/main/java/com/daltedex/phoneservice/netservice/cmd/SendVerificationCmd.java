/*
 * Asks the server, over an HTTPS POST, to send a verification code to an account identified by
 * name and type. An empty or null type falls back to the default phone account type. The raw reply
 * is stored as the result, while processResp itself returns null. The command may be sent on any
 * attempt.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendVerificationCmd extends HttpCmdBase
{
	public static final String DEFAUT_ACCOUNT_TYPE = "com.daltedex.auth.phone";
	
	private String accountName;
	private String accountType;

	public SendVerificationCmd(Context context, String accountName,String accountType)
	{
		this.accountName = accountName;

		// fall back to the default account type when none is given
		if(TextUtils.isEmpty(accountType))
			this.accountType = DEFAUT_ACCOUNT_TYPE;
	    else
		    this.accountType = accountType;
	}
	
	public SendVerificationCmd(Context context, String accountName)
	{
		// This passes the default type straight to the main constructor.
		this(context, accountName, DEFAUT_ACCOUNT_TYPE);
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
	public String getMessage()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("account_name", accountName);
			obj.put("account_type", accountType);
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
	
		// Callers read the reply through getResult because this returns null; execute does not use
		// the return value.
		mResult = result;
		return null;
	}

	@Override
	public boolean allowSend(int triedTimes)
	{
		return true;
	}
}
