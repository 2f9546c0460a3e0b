/*
 * Builds the JSON body of an activation request by taking the activation info for the app name
 * kept in preferences and adding the activation type given at construction.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.eden.Activator;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVoipActivate extends HttpCmdActivate{

	public HttpVoipActivate(String activateType) {
		super(activateType);
	}
	@Override
	public String getMessage() {
		JSONObject activationInfo = Activator.getActivationInfo(PostProcesser.getContext(), 
				PrefUtil.getKeyString("VOIP_APP_NAME"));
		try{
			// If this put fails, the exception is swallowed and the body is still returned, only
			// without activate_type.
			activationInfo.put("activate_type", mActivateType);
		}catch (JSONException e) {
			if(TLog.DBG) e.printStackTrace();
		}
		
		return activationInfo.toString();
	}

}
