/*
 * Turns a server reply such as {"flag":"1","msg":"ok"} into a MyMessage, whose flag is true only
 * when "flag" parses to an integer above zero.
 */
package com.jalsavan.analytics.dao;

import com.jalsavan.analytics.common.CommonUtil;
import com.jalsavan.analytics.objects.MyMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * 解析Json，flag大于0时为成功
	 */
	public static MyMessage parse(String json) {
		MyMessage msg = new MyMessage();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int flag = Integer.parseInt(jsonObj.getString("flag"));
			if (flag > 0) {
				msg.setFlag(true);
			} else {
				msg.setFlag(false);
			}
			msg.setMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {
			CommonUtil.printLog("JSONParser", e.toString());
		} catch (NumberFormatException e) {
			CommonUtil.printLog("JSONParser", e.toString());
		} catch (Exception e) {
			CommonUtil.printLog("JSONParser", e.toString());
		}
		// On any failure the error is logged and the partly filled message is still returned, so
		// callers never get null.
		return msg;
	}
}
