/*
 * Parses the upload JSON string back into typed bean lists, one decoder per list key, the reverse
 * of Bean2JSON. Each decoder parses the whole source string on its own, finds its array with
 * optJSONArray and returns an empty list when that key is absent or not an array. Entry fields are
 * read with optString, so a missing key becomes an empty string and numbers or booleans become
 * their text form. Every decoder except decodeReqData finishes an entry with decodeParam, which
 * fills the shared ParamList fields and records the entry's encoded size that UploadService uses
 * for batching.
 */
package com.jalsavan.analytics.util;

import com.jalsavan.analytics.objects.ActList;
import com.jalsavan.analytics.objects.ActivityList;
import com.jalsavan.analytics.objects.ClientDataList;
import com.jalsavan.analytics.objects.ErrorList;
import com.jalsavan.analytics.objects.ParamList;
import com.jalsavan.analytics.objects.PostObjTag;
import com.jalsavan.analytics.objects.ReqList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decode bean from JSON
 */
public class JSON2Bean {

	/**
	 * Throws JSONException when source is not a JSON object; array elements are read with
	 * optJSONObject, so each element is expected to be an object. For
	 * {"act_list":[{"act_count":3}]} the result holds one ActList with act count "3" and an empty
	 * activity and name.
	 */
	public static ArrayList decodeActList(String source) throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("act_list");
		ArrayList acts = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				ActList act = new ActList();
				String actCount = object.optString("act_count");
				String activity = object.optString("activity");
				String actName = object.optString("act_name");
				act.setActCount(actCount);
				act.setActivity(activity);
				act.setActName(actName);
				// Fills the shared fields and the size, measured on this entry object alone rather
				// than on the whole source.
				JSON2Bean.decodeParam(object, act);
				acts.add(act);
			}
		}
		return acts;
	}

	/**
	 * Same shape as decodeActList for error_list; the stack trace is kept as one string.
	 */
	public static ArrayList decodeErrorList(String source) throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("error_list");
		ArrayList errors = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				ErrorList error = new ErrorList();
				String stackTrace = object.optString("stack_trace");
				String activity = object.optString("activity");
				error.setStackTrace(stackTrace);
				error.setActivity(activity);
				JSON2Bean.decodeParam(object, error);
				errors.add(error);
			}
		}
		return errors;
	}

	/**
	 * Duration and both timestamps stay strings here; no numeric conversion takes place.
	 */
	public static ArrayList decodeActivityList(String source)
			throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("activity_list");
		ArrayList activities = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				ActivityList act = new ActivityList();
				String duration = object.optString("duration");
				String sessionId = object.optString("session_id");
				String activity = object.optString("activity");
				String endTs = object.optString("end_ts");
				String startTs = object.optString("start_ts");
				act.setActivity(activity);
				act.setDuration(duration);
				act.setSessionId(sessionId);
				act.setEndTs(endTs);
				act.setStartTs(startTs);
				JSON2Bean.decodeParam(object, act);
				activities.add(act);
			}
		}
		return activities;
	}

	/**
	 * Setter order differs from read order, but each value goes to its own setter, so the order
	 * has no effect.
	 */
	public static ArrayList decodeClientData(String source)
			throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("client_data_list");
		ArrayList clients = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				ClientDataList client = new ClientDataList();
				String cellId = object.optString("cell_id");
				String isMobileDevice = object.optString("is_mobile_device");
				String haveWifi = object.optString("have_wifi");
				String network = object.optString("network");
				String lac = object.optString("lac");
				String phoneType = object.optString("phone_type");
				String haveBt = object.optString("have_bt");
				String producer = object.optString("producer");
				String haveGps = object.optString("have_gps");
				String mccmnc = object.optString("mccmnc");
				String manufacturer = object.optString("manufacturer");
				String model = object.optString("model");
				String lon = object.optString("lon");
				String imsi = object.optString("imsi");
				String lat = object.optString("lat");
				String haveGravity = object.optString("have_gravity");
				String isJailBreak = object.optString("is_jail_break");
				String _androidid = object.optString("_androidid");
				String _mac = object.optString("_mac");
				String _imei = object.optString("_imei");
				String _openudid = object.optString("_openudid");
				client.setCellId(cellId);
				client.setHaveBt(haveBt);
				client.setHaveGps(haveGps);
				client.setHaveGravity(haveGravity);
				client.setHaveWifi(haveWifi);
				client.setImsi(imsi);
				client.setIsMobileDevice(isMobileDevice);
				client.setLac(lac);
				client.setLat(lat);
				client.setLon(lon);
				client.setMccmnc(mccmnc);
				client.setManufacturer(manufacturer);
				client.setModel(model);
				client.setPhoneType(phoneType);
				client.setNetwork(network);
				client.setProducer(producer);
				client.setIsJailBreak(isJailBreak);
				client.set_androidid(_androidid);
				client.set_mac(_mac);
				client.set_imei(_imei);
				client.set_openudid(_openudid);
				JSON2Bean.decodeParam(object, client);
				clients.add(client);
			}
		}
		return clients;
	}

	/**
	 * Tag entries carry only tag_name besides the shared fields that decodeParam adds.
	 */
	public static ArrayList decodeTagData(String source) throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("tag_list");
		ArrayList tags = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				PostObjTag tag = new PostObjTag();
				tag.setTagName(object.optString("tag_name"));
				JSON2Bean.decodeParam(object, tag);
				tags.add(tag);
			}
		}
		return tags;
	}

	/**
	 * Reads the shared device and app fields from one entry object into params, which the caller
	 * has already created and partly filled. Any subtype of ParamList can be passed, which is how
	 * every list type gets the same fields. The JSON key char maps to the mchar property.
	 */
	public static void decodeParam(JSONObject object, ParamList params)
			throws JSONException {
		String os = object.optString("os");
		String imei = object.optString("imei");
		String androidid = object.optString("androidid");
		String androidid1 = object.optString("androidid1");
		String mac = object.optString("mac");
		String mac1 = object.optString("mac1");
		String osVersion = object.optString("os_version");
		String useragent = object.optString("useragent");
		String deviceName = object.optString("device_name");
		String appCode = object.optString("app_code");
		String aaid = object.optString("aaid");
		String appName = object.optString("app_name");
		params.setOs(os);
		params.setImei(imei);
		params.setAndroidid(androidid);
		params.setAndroidid1(androidid1);
		params.setMac(mac);
		params.setMac1(mac1);
		params.setOsVersion(osVersion);
		params.setUseragent(useragent);
		params.setDeviceName(deviceName);
		params.setAppCode(appCode);
		params.setAaid(aaid);
		params.setAppName(appName);
		String ua = object.optString("_ua");
		String type = object.optString("type");
		String deviceId = object.optString("device_id");
		String channelId = object.optString("channel_id");
		String appVersion = object.optString("app_version");
		params.setUa(ua);
		params.setType(type);
		params.setDeviceId(deviceId);
		params.setChannelId(channelId);
		params.setAppVersion(appVersion);
		String ts = object.optString("ts");
		String v = object.optString("v");
		String muid = object.optString("muid");
		String sr = object.optString("sr");
		String lang = object.optString("lang");
		String av = object.optString("av");
		String sd = object.optString("sd");
		String mchar = object.optString("char");
		params.setTs(ts);
		params.setV(v);
		params.setMuid(muid);
		params.setSr(sr);
		params.setLang(lang);
		params.setAv(av);
		params.setSd(sd);
		// size of the encoded entry in kilobytes
		params.setSize(object.toString().getBytes().length / 1024.0);
		params.setMchar(mchar);
	}
	
	/**
	 * Request entries skip decodeParam, so no shared fields and no size are set on them here; only
	 * these eight fields are copied.
	 */
	public static ArrayList decodeReqData(String source) throws JSONException {
		JSONObject json = new JSONObject(source);
		JSONArray jsonArray = json.optJSONArray("req_list");
		ArrayList reqs = new ArrayList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				ReqList req = new ReqList();
				String url = object.optString("url");
				String method = object.optString("method");
				String ua = object.optString("_ua");
				String type = object.optString("type");
				String deviceId = object.optString("device_id");
				String channelId = object.optString("channel_id");
				String appVersion = object.optString("app_version");
				String ts= object.optString("ts");
				req.setUrl(url);
				req.setMethod(method);
				req.setUa(ua);
				req.setType(type);
				req.setDeviceId(deviceId);
				req.setChannelId(channelId);
				req.setAppVersion(appVersion);
				req.setTs(ts);
				reqs.add(req);
			}
		}
		return reqs;
	}
}
