/*
 * Looks up information for a batch of phone numbers with a GET request. The query repeats "phone="
 * for each number and adds survey, slot and country parameters. The API path depends on the
 * country code, and HTTPS is used only when the stored OEM name is "asus". The reply's "res" array
 * is parsed into a list of ShopInfo objects kept as the result. The command always reports abort
 * and is sent only while background tasks are allowed.
 */
package com.daltedex.phoneservice.netservice.cmd;

import com.daltedex.phoneservice.netservice.ShopInfo;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.BackgroundTaskUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneInfoCmd extends HttpCmdBase
{
	private String mNumbers[];
	private boolean mAcceptSurvey;
	private int mCountryCode;
	
	public PhoneInfoCmd(int countryCode, String[] numbers, boolean acceptSurvey)
	{
		mCountryCode = countryCode;
		mNumbers = numbers;
		mAcceptSurvey = acceptSurvey;
	}

	@Override
	public boolean isHttps() {
		return PrefUtil.readString("OEM_NAME").equals("asus");
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getApi()
	{
		// Country code 86 uses the yellowpage path and leaves out the country parameter. Any other
		// code uses the other path and adds "&country=".
		if (mCountryCode == 86) return "/yellowpage/info";
		else return "/dhb/info";
	}
	
	@Override
	public String getMessage()
	{
		boolean head = true;
		StringBuilder message = new StringBuilder();
		// The first number opens the query with "?" and later ones join with "&". For example,
		// {"123","456"} with survey true gives "?phone=123&phone=456&survey=true&need_slots=true".
		// With an empty array no "?" is written, so the query starts with "&".
		for (String phoneNumber: mNumbers) {
			if (head) {
				message.append("?");
				head = false;
			} else 
				message.append("&");
			
			try {
				message.append("phone=" + URLEncoder.encode(phoneNumber, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		message.append("&survey=" + mAcceptSurvey);
		message.append("&need_slots=true");
		if (mCountryCode != 86) {
			message.append("&country=" + mCountryCode);
		}
		return message.toString();
	}

	@Override
	public Object processResp(JSONObject result)
	{
		List<ShopInfo> info = null;
		try {
			// A missing or non-array "res" leaves the result null rather than an empty list.
			JSONArray array = result.getJSONArray("res");
			int count = array.length();
			info = new ArrayList<ShopInfo>();
			for (int i = 0; i < count; ++i) {
				JSONObject object = (JSONObject)array.get(i); 
				ShopInfo shop = new ShopInfo();
				shop.parseJson(object);
				info.add(shop);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mResult = info;
		return mResult;
	}

	@Override
	public boolean abort()
	{
		return true;
	}
	
	@Override
	public void processSpecificError(int errorCode) {

	}

	@Override
	public boolean allowSend(int triedTimes)
	{
		return BackgroundTaskUtil.isBackgroundTaskAllowed();
	}
}
