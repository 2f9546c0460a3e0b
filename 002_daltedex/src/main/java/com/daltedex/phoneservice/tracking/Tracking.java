/*
 * Records usage events. Each instance holds a parameter map prefilled with app, build, channel and
 * network data plus the given id and a fresh random uuid, and getTrackingId turns that map into a
 * JSON string. The static trackUserBehavior methods tag a map with an action code and pass it to
 * the usage recorder under a fixed type and path, sending at once only on request.
 */
package com.daltedex.phoneservice.tracking;

import android.text.TextUtils;

import com.daltedex.phoneservice.ITracking;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.phoneservice.utils.JsonUtils;
import com.daltedex.pref.BuildConstants;
import com.daltedex.pref.Constants;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking implements ITracking {

	public static final String PHONE_SERVICE_USAGE = "phone_service_usage";
	public final static String PHONE_SERVICE_USAGE_TRACKING = "phone_service_usage_tracking";
	private Map<String, Object> mParams;

	public Tracking(String id) {
		// A Hashtable rejects null values, so if any default lookup returns null the put throws,
		// the catch swallows it and the defaults after it are left out.
		mParams = new Hashtable<String, Object>();
		try {
			// add default info
			mParams.put("app", Constants.DALTEDEX_APP_NAME);
			mParams.put("version", BuildConstants.BUILD_VERSION);
			mParams.put("channel", BuildConstants.CHANNEL_CODE);
			mParams.put("recommend", BuildConstants.CHANNEL_CODE);
			mParams.put("net", NetUtil.getNetName(PostProcesser.getContext()));
			mParams.put("id", id);
			mParams.put("uuid", UUID.randomUUID().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackUserBehavior(Map<String, Object> stringObjectMap, int act, boolean send) {
		// Writes into the caller's own map, replacing any act already in it.
		stringObjectMap.put("act", act);
		if (TLog.DBG) {
			TLog.i("Tracking", "info: " + stringObjectMap.toString());
		}
		UsageUtil.getIns().record(PHONE_SERVICE_USAGE, PHONE_SERVICE_USAGE_TRACKING, stringObjectMap);
		if (send) {
			UsageUtil.getIns().send();
		}
	}

	public static void trackUserBehavior(String specificUsageInfo, int act) {
		try {
			// A null or empty string, or an empty JSON object, records nothing; malformed JSON is
			// caught below and also records nothing.
			if (!TextUtils.isEmpty(specificUsageInfo)) {
				JSONObject jsonObject = new JSONObject(specificUsageInfo);
				if (!JsonUtils.isEmpty(jsonObject)) {
					Map<String, Object> stringObjectMap = JsonUtils.toMap(jsonObject);
					// Passes send as false, so this event is only recorded and waits for a later
					// send.
					Tracking.trackUserBehavior(stringObjectMap, act, false);
				}
			}
		} catch (JSONException e) {
			if(TLog.DBG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @return json string form of tracking info, or null if there is none
	 */
	@Override
	public String getTrackingId() {
		if (!mParams.isEmpty()) {
			JSONObject jsonObject = new JSONObject(mParams);
			return jsonObject.toString();
		} else {
			return null;
		}
	}

	public Map<String, Object> getTrackingInfo() {
		// Returns the live map, so a caller's changes show up in later getTrackingId output.
		return mParams;
	}

	public void addParam(String key, Object value) {
		mParams.put(key, value);
	}

	public void appendToChain(Tracking tracking) {

	}

	public void appendToChildren(Tracking trackings) {

	}
}
