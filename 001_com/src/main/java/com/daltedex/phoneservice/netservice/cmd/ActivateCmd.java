/*
 * Builds the HTTPS POST activation request, which sends the device activation info plus an
 * activation type. A "new" request becomes "upgrade" at construction when a stored version value
 * exists and differs from the one HttpCmdBase.setCookie writes. HttpCmdBase.execute skips a "new"
 * activation outright once a cookie is stored. The command always reports blocking and is sent
 * only while background tasks or force-open are allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.text.TextUtils;

import com.daltedex.eden.Activator;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivateCmd extends HttpCmdBase
{
	public static final String ACTIVATE_TYPE_NEW = "new";
	public static final String ACTIVATE_TYPE_UPGRADE = "upgrade";
	public static final String ACTIVATE_TYPE_EFFECTIVE = "effective";
	public static final String ACTIVATE_TYPE_RENEW = "renew";

	private String mActivateType;
	
	public ActivateCmd(String activateType)
	{
		mActivateType = activateType;
		
		// An empty stored version keeps the type "new". Any value other than the one setCookie
		// writes switches it to "upgrade", and execute then no longer skips it even when a cookie
		// exists.
		if (isNew()) {
			// upgrade
			String cookie = com.daltedex.pref.PrefUtil.readString("phone_service_version");
			if (!TextUtils.isEmpty(cookie) && !cookie.equals("55304")) {
					mActivateType = ACTIVATE_TYPE_UPGRADE;
			}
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
		return "/auth/activate";
	}

	@Override
	public String getMessage()
	{
		JSONObject obj = Activator.buildActivationInfo(PostProcessor.getAppContext());
		try {
			// The type is added to the object from Activator.buildActivationInfo. If the put
			// fails, the body is sent without it.
			obj.put("activate_type", mActivateType);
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
	public boolean blocking()
	{
		// This ignores the mBlocking flag that processErrorCode sets from server error codes.
		return true;
	}

	@Override
	public boolean allowSend(int triedTimes)
	{
		// Unlike CancelSurveyCmd, force-open lets the command through on every retry, not only the
		// first try.
		return BackgroundTaskUtil.isBackgroundTaskAllowed() || BackgroundTaskUtil.isForceOpenAllowed();
	}
	
	public boolean isNew()
	{
		return ACTIVATE_TYPE_NEW.equals(mActivateType);
	}
}
