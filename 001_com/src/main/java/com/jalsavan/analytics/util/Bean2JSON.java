/*
 * Turns lists of analytics beans back into a JSON object, one method per list kind, each writing
 * an array of entry objects under its own key such as act_list or req_list. The methods for acts,
 * errors, activities, client data and tags finish each entry by calling rejectJsonArray, which
 * adds the shared device and app fields from ParamList. Request entries skip that step and carry
 * only their own eight keys. Key names match those JSON2Bean reads, so a decoded list can be
 * encoded again, though the size computed during decoding is not written back.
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encode JSON from Bean
 */
public class Bean2JSON {

	/**
	 * Builds one array entry per ActList, in list order, and stores the array under act_list,
	 * replacing any value already there. The list is raw, so an element of another type fails with
	 * ClassCastException when the iterator result is assigned. An empty list still writes an empty
	 * array.
	 */
	public static void rejectEventArray(JSONObject json, ArrayList actEvent)
			throws JSONException {

		JSONArray array = new JSONArray();
		for (Iterator<ActList> iterator = actEvent.iterator(); iterator
				.hasNext();) {
			ActList act = iterator.next();
			JSONObject object = new JSONObject();
			object.put("act_count", act.getActCount());
			object.put("activity", act.getActivity());
			object.put("act_name", act.getActName());
			// Adds the shared ParamList fields to this entry; ActList is accepted here as a
			// ParamList.
			Bean2JSON.rejectJsonArray(object, act);
			array.put(object);
		}
		json.put("act_list", array);
	}

	/**
	 * Same pattern as rejectEventArray, writing stack_trace and activity for each entry under
	 * error_list.
	 */
	public static void rejectErrorArray(JSONObject json, ArrayList error)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (Iterator<ErrorList> iterator = error.iterator(); iterator
				.hasNext();) {
			ErrorList err = iterator.next();
			JSONObject object = new JSONObject();
			object.put("stack_trace", err.getStackTrace());
			object.put("activity", err.getActivity());
			Bean2JSON.rejectJsonArray(object, err);

			array.put(object);
		}
		json.put("error_list", array);
	}

	/**
	 * Timing and session values go out exactly as the getters return them, with no parsing of
	 * timestamps or duration.
	 */
	public static void rejectActivityArray(JSONObject json, ArrayList activity)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (Iterator<ActivityList> iterator = activity.iterator(); iterator
				.hasNext();) {
			ActivityList act = iterator.next();
			JSONObject object = new JSONObject();
			object.put("duration", act.getDuration());
			object.put("session_id", act.getSessionId());
			object.put("activity", act.getActivity());
			object.put("end_ts", act.getEndTs());
			object.put("start_ts", act.getStartTs());
			Bean2JSON.rejectJsonArray(object, act);
			array.put(object);
		}
		json.put("activity_list", array);
	}

	/**
	 * The underscored keys such as _imei sit beside the plain imei key that rejectJsonArray adds,
	 * so each client entry carries both.
	 */
	public static void rejectClientDataArray(JSONObject json,
			ArrayList clientData) throws JSONException {
		JSONArray array = new JSONArray();
		for (Iterator<ClientDataList> iterator = clientData.iterator(); iterator
				.hasNext();) {
			ClientDataList client = iterator.next();
			JSONObject object = new JSONObject();
			object.put("cell_id", client.getCellId());
			object.put("is_mobile_device", client.getIsMobileDevice());
			object.put("have_wifi", client.getHaveWifi());
			object.put("network", client.getNetwork());
			object.put("lac", client.getLac());
			object.put("phone_type", client.getPhoneType());
			object.put("have_bt", client.getHaveBt());
			object.put("producer", client.getProducer());
			object.put("have_gps", client.getHaveGps());
			object.put("mccmnc", client.getMccmnc());
			object.put("manufacturer", client.getManufacturer());
			object.put("model", client.getModel());
			object.put("lon", client.getLon());
			object.put("imsi", client.getImsi());
			object.put("lat", client.getLat());
			object.put("have_gravity", client.getHaveGravity());
			object.put("is_jail_break", client.getIsJailBreak());
			object.put("_androidid", client.get_androidid());
			object.put("_mac", client.get_mac());
			object.put("_imei", client.get_imei());
			object.put("_openudid", client.get_openudid());
			Bean2JSON.rejectJsonArray(object, client);
			array.put(object);
		}
		json.put("client_data_list", array);
	}

	public static void rejectTagDataArray(JSONObject json, ArrayList tagData)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (Iterator<PostObjTag> iterator = tagData.iterator(); iterator
				.hasNext();) {
			PostObjTag tag = iterator.next();
			JSONObject object = new JSONObject();
			object.put("tag_name", tag.getTagName());
			Bean2JSON.rejectJsonArray(object, tag);
			array.put(object);
		}
		json.put("tag_list", array);
	}

	/**
	 * Writes the shared fields into the given object rather than building a new one, so callers
	 * pass the entry they are filling. In org.json a null value passed to put removes the key, so
	 * a field whose getter returns null is simply absent from the entry. The key char is fed from
	 * getMchar.
	 */
	public static void rejectJsonArray(JSONObject json, ParamList param)
			throws JSONException {
		json.put("os", param.getOs());
		json.put("imei", param.getImei());
		json.put("androidid", param.getAndroidid());
		json.put("androidid1", param.getAndroidid1());
		json.put("mac", param.getMac());
		json.put("mac1", param.getMac1());
		json.put("os_version", param.getOsVersion());
		json.put("useragent", param.getUseragent());
		json.put("device_name", param.getDeviceName());
		json.put("app_code", param.getAppCode());
		json.put("aaid", param.getAaid());
		json.put("app_name", param.getAppName());
		json.put("_ua", param.getUa());
		json.put("type", param.getType());
		json.put("device_id", param.getDeviceId());
		json.put("channel_id", param.getChannelId());
		json.put("app_version", param.getAppVersion());
		json.put("ts", param.getTs());
		json.put("v", param.getV());
		json.put("muid", param.getMuid());
		json.put("sr", param.getSr());
		json.put("lang", param.getLang());
		json.put("av", param.getAv());
		json.put("sd", param.getSd());
		json.put("char", param.getMchar());
	}

	/**
	 * Unlike the other list methods, entries here do not go through rejectJsonArray, so only these
	 * eight request fields are written under req_list.
	 */
	public static void rejectReqDataArray(JSONObject json, ArrayList reqData)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (Iterator<ReqList> iterator = reqData.iterator(); iterator
				.hasNext();) {
			ReqList req = iterator.next();
			JSONObject object = new JSONObject();
			object.put("url", req.getUrl());
			object.put("method", req.getMethod());
			object.put("_ua", req.getUa());
			object.put("type", req.getType());
			object.put("device_id", req.getDeviceId());
			object.put("channel_id", req.getChannelId());
			object.put("app_version", req.getAppVersion());
			object.put("ts", req.getTs());
			array.put(object);
		}
		json.put("req_list", array);
	}
}
