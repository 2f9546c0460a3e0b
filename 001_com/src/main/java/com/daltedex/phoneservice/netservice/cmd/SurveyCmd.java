/*
 * Submits a user's survey for a phone number with an HTTPS POST. The JSON body depends on
 * is_survey. When it is true, the body says whether the system's label is correct and adds a
 * system tag or name; otherwise it carries the user's own name and tag. The reply is ignored and
 * abort is never reported. Sending follows the same background and first-try force-open rule as
 * CancelSurveyCmd.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;

import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyCmd extends HttpCmdBase
{
	private String mNumber;
	private boolean mIsSurvey;
	private String mUserName;
	private String mUserTag;
	private boolean mSystemCorrect;
	private String mSystemName;
	private String mSystemTag;
	
	public SurveyCmd(String number, boolean isSurvey, String userName, String userTag, boolean systemCorrect, String systemName, String systemTag)
	{
		mNumber = number;
		mIsSurvey = isSurvey;
		mUserName = userName;
		mUserTag = userTag;
		mSystemCorrect = systemCorrect;
		mSystemName = systemName;
		mSystemTag = systemTag;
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
		return "/ugc/survey";
	}

	@Override
	public String getMessage()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", mNumber);
			obj.put("is_survey", mIsSurvey);
			if (mIsSurvey) {
				obj.put("system_correct", mSystemCorrect);
				// The system tag wins: the system name is sent only when the tag is empty, and
				// neither is sent when both are empty.
				if (!TextUtils.isEmpty(mSystemTag)) {
					obj.put("system_tag", mSystemTag);
				} else if (!TextUtils.isEmpty(mSystemName)){
					obj.put("system_name", mSystemName);
				}
			} else {
				// The user name goes under the "custom_tag" key. Each field is added only when it
				// is non-empty, so the body can hold just "phone" and "is_survey".
				if (!TextUtils.isEmpty(mUserName)) {
					obj.put("custom_tag", mUserName);
				}
				if (!TextUtils.isEmpty(mUserTag)) {
					obj.put("user_tag", mUserTag);
				}
			}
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
		// Force-open lets only the first attempt through; later retries need background tasks to
		// be allowed.
		if (triedTimes == 0 && BackgroundTaskUtil.isForceOpenAllowed()) {
			return true;
		}
		return false;
	}
}
