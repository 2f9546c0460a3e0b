/*
 * Sends a plain-HTTP GET to the task bonus endpoint using a query string the caller builds. It
 * records in giveRes whether the reply counts as granted. giveRes starts false, only processResp
 * sets it true, and callers read it through getGiveRes after execute. Sending is allowed on any
 * attempt.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONObject;

public final class TaskBonusCmd extends HttpCmdBase
{
	String message;
	boolean giveRes;
	
	public TaskBonusCmd(String message)
	{
		this.message = message;
		giveRes = false;
	}
	
	public boolean getGiveRes() {
		return giveRes;
	}
	
	@Override
	public boolean isHttps() {
		return false;
	}
	
	@Override
	public String getMethod() {
		return "GET";
	}
	
	@Override
	public String getApi() {
		return "/voip/task_bonus";
	}
	
	@Override
	public String getMessage()
	{
		return message;
	}
	
	@Override
	public void processSpecificError(int errorCode) {

	}
	
	/**
	 * execute calls this before it checks result_code. Code 4323 can therefore set giveRes while
	 * execute still reports failure, so callers must check getGiveRes rather than the CmdResult.
	 */
	@Override
	public Object processResp(JSONObject result) {
		try {
			int resultCode = result.getInt("result_code");
			// Code 2000 always sets giveRes. The bonus field and the notification preference only
			// affect logging.
			if (resultCode == 2000) {
				JSONObject body = result.getJSONObject("result");
				DebugLog.info("RewardUtil", "response:" + body.toString());
				if(PrefUtil.readBoolean("ENABLE_SHOW_BONUS_NOTIFICATION") && body.has("bonus")){
					DebugLog.debug("NotificationCheck", "免费分钟数获取提醒");
				}
				giveRes = true;
			} else if (resultCode == 4323) {
				JSONObject body = result.getJSONObject("result");
				DebugLog.info("RewardUtil", "response:" + body.toString());
				// Code 4323 grants only when either flag is true. If "today_finish" is missing, it
				// throws into the catch and giveRes stays false.
				if (body.getBoolean("today_finish") || body.getBoolean("finish")) {
					giveRes = true;
				}
			} else {
				DebugLog.error("RewardUtil", "request failure result_code:" + resultCode);
			
			}
		} catch (Exception e) {
			// A parse failure only logs the raw reply, and giveRes keeps its earlier value.
			DebugLog.error("RewardUtil", "response:" + result);
		}
		
		return null;
	}

	@Override
	public boolean allowSend(int triedTimes) {
		return true;
	}
	
}
