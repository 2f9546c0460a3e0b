/*
 * Fetches reviews with a plain-HTTP GET. The query holds a type plus arbitrary parameters from a
 * JSON object, each URL-encoded. The reply's "res" object may carry a "more reviews" URL, which is
 * passed to each parsed Comment2, and the reviews are collected in order into a list kept as the
 * result. Sending requires background tasks to be allowed. abort and blocking use the base flags.
 */
package com.daltedex.phoneservice.netservice.cmd;

import android.net.Uri;

import com.daltedex.phoneservice.netservice.Comment2;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReviewListCmd extends HttpCmdBase
{
	private String mType;
	private JSONObject mParams;

	public ReviewListCmd(String type, JSONObject params)
	{
		mType = type;
		mParams = params;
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
		return "/yellowpage/grade";
	}

	@Override
	public String getMessage() {
		StringBuilder message = new StringBuilder();
		message.append("?" + "type=" + Uri.encode(mType));
		try {
			// Only values are encoded, not keys. For example, {"phone":"1 2"} adds "&phone=1%202".
			Iterator iter = mParams.keys();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				String value = mParams.getString(key);
				message.append("&" + key + "=" + Uri.encode(value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message.toString();
	}
	
	@Override
	public void processSpecificError(int errorCode) {

	}

	@Override
	public Object processResp(JSONObject result)
	{
		List<Comment2> comments = new LinkedList<Comment2>();
		JSONObject reviews;
		try {
			// If "res" is missing, the result is an empty list. If parsing fails partway, the
			// comments parsed so far are kept.
			reviews = result.getJSONObject("res");
			
			String url = null;
			// url stays null when either level is absent, and each Comment2 is then built with
			// null.
			if (reviews.has("additional_info")) {
				JSONObject extra = reviews.getJSONObject("additional_info");
				if (extra.has("more_reviews_url")) {
					url = extra.getString("more_reviews_url");
				}
			}
			
			if (reviews.has("reviews")) {
				JSONArray array = reviews.getJSONArray("reviews");
				int count = array.length();
				for (int i = 0; i < count; ++i) {
					JSONObject object = array.getJSONObject(i);
					Comment2 comment = new Comment2(url);
					comment.parseJson(object);
					comments.add(comment);
				}
			}
		} catch (JSONException e) {
			if (DebugLog.enabled) e.printStackTrace();
		}
		
		mResult = comments;
		return mResult;
	}

	@Override
	public boolean allowSend(int triedTimes) {
		return BackgroundTaskUtil.isBackgroundTaskAllowed();
	}
}
