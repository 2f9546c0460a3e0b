/*
 * Sends a plain-HTTP POST asking the server to cancel the survey for one phone number. The number
 * goes in a one-element "phones" array. The reply is ignored and abort is always false, so only
 * allowSend decides whether a retry is sent.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CancelSurveyCmd extends HttpCmdBase
{
	private String mNumber;
	
	public CancelSurveyCmd(String phoneNumber)
	{
		mNumber = phoneNumber;
	}

	@Override
	public boolean isHttps() {
		return false;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getApi() {
		return "/ugc/cancelsurvey";
	}

	@Override
	public String getMessage()
	{
		JSONObject obj = new JSONObject();
		try {
			JSONArray phones = new JSONArray();
			phones.put(mNumber);
			obj.put("phones", phones);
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
		return null;
	}

	@Override
	public boolean abort()
	{
		return false;
	}

	@Override
	public boolean allowSend(int triedTimes)
	{
		if (BackgroundTaskUtil.isBackgroundTaskAllowed()) {
			return true;
		}
		// Force-open lets only the first attempt through. Later retries, with triedTimes above
		// zero, need background tasks to be allowed.
		if (triedTimes == 0 && BackgroundTaskUtil.isForceOpenAllowed()) {
			return true;
		}
		return false;
	}
}
