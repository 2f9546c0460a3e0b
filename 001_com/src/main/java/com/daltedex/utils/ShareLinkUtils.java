/*
 * Builds invite-page links for sharing and asks a URL-shortening service for a short form of a
 * long link. The invite URL carries the invite code, a fixed version code, the stored channel code
 * and a template id chosen by share type. Shortening sends the URL-encoded link as a query
 * parameter and reads the short form from the JSON reply.
 */
package com.daltedex.utils;

import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareLinkUtils
{
	private static final String INVITE_PAGE_URL = "http://cdn.example/android/webpages/external/dec2/index.html";
	private static final String FRIENDS_SHARE = "friends";
	
	public static final String WEIBO_TEMP_ID = "weibo020";
	private static final String WEIXIN_TEMP_ID = "weixin020";
	private static final String SMS_TEMP_ID = "sms020";
	/**
	 * Returns null on every failure path: no HTTP reply, no "urls" key, an empty array, a first
	 * entry without "url_short", or a JSON parse error. Only the first entry of "urls" is read.
	 */
	private static String shortenUrl(String longUrl)
	{
		String encodedUrl = URLEncoder.encode(longUrl);
		
		String shortenUrl = null;
		String host = "http://search.example/83";
		String final_url = host + "?source=APP_SOURCE_ID&url_long=" + encodedUrl;
		String shortenTxt = HttpChannel2.getText(final_url, null, false);
		if (shortenTxt == null)
		{
			android.util.Log.e("ContactService", "response null");
		}
		else
		{
			if(DebugLog.enabled)
			{
				DebugLog.error("share_debug", "http response: "+shortenTxt);
			}
			try
			{
				JSONObject jsonObject = new JSONObject(shortenTxt);
				if (jsonObject.has("urls"))
				{
					JSONArray resultArray=jsonObject.getJSONArray("urls");
					
					if(resultArray == null || resultArray.length() <= 0)
					{
						Log.e("share_debug", "result Urls=null ");
					}
					else
					{
						// Later entries are ignored; a reply of
						// {"urls":[{"url_short":"s"},{"url_short":"t"}]} yields "s".
						JSONObject res=resultArray.getJSONObject(0);
						if(res == null || res.has("url_short") == false)
							Log.e("share_debug", "url_short=null ");
						else
							shortenUrl = res.getString("url_short");
					}
				}
				else
				{
					Log.e("share_debug", "no result code");
				}
				
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return shortenUrl;
	}
	/**
	 * type must be non-null, because the first comparison calls equals on it. A type other than
	 * weixin, sms or sina leaves tempId empty, so type "qq" ends the URL with
	 * "&tempId=&share=friends".
	 */
	private static String buildInviteUrl(String type, String inviteCode)
	{
		String channelCode = PrefUtil.readString("CHANNEL_CODE");
		// Only spaces are escaped, to %20, so the query stays one token; other characters of the
		// channel code are appended as they are.
		channelCode=channelCode.replace(" ", "%20");
		StringBuilder sb = new StringBuilder(INVITE_PAGE_URL);
		sb.append("?inviteCode=");
		sb.append(inviteCode);
		sb.append("&versionCode=").append("55304");
		sb.append("&channel=").append(channelCode);
		sb.append("&tempId=");
	
		if(type.equals("weixin"))
		{
			sb.append(WEIXIN_TEMP_ID);
		}
		else if(type.equals("sms"))
		{
			sb.append(SMS_TEMP_ID);
		}
		else if ("sina".equals(type))
		{
			sb.append(WEIBO_TEMP_ID);
		}
		sb.append("&share=");
		sb.append(FRIENDS_SHARE);
		
		return sb.toString();
	}
}
