/*
 * Describes the sender of an SMS number, with its name, tag list and logo, plus a set of
 * TouchLifeService entries chosen by tag. When built from values, the services are looked up in
 * the service map held by SmsManager and parsed from its JSON. When restored from a Parcel, they
 * are read back as built objects with no lookup. The tag array is parceled as a count, followed by
 * the array only when the count is non-zero.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.utils.debug.DebugLog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSCallerIdDetail implements Parcelable {
	private String mNumber;//e.g.'95588'
	private String mName;//e.g.'中国工商银行'
	private String[] mTag;//e.g.'银行'

	/**
	 * Parceled ahead of the tags so the reader knows whether an array follows.
	 */
	private int mTagLength;

	private String mLogoPath;//e.g.'/data/data/com.daltedex.smartdialer_oem_module/files/skin-Theme_ocean-Text_blue-Background_hollyhock_far_right-Button_blue_mesh/theme_logo/YELLOWPAGE_BANK_1.jpg'

	private String mLogoName;

	private TouchLifeService[] mNumberServices = null;

	/**
	 * Walks the tags from last to first and uses the first non-empty tag the map contains. For
	 * example, with tags {"a","b"} and only "a" in the map, "b" is skipped and "a" is used. Each
	 * element of that tag's JSON array yields one service, and absent keys are left null or false.
	 * Only that one tag is used, even if its array is empty. A JSON error becomes an
	 * IllegalArgumentException that fails the constructor. Nothing happens when the map is null,
	 * there are no tags, or services are already set.
	 */
	private void initTouchLifeService() {
		HashMap<String, String> servicesMap = SmsManager.getInstance().getServiceMap();
		if (servicesMap == null) {
			return;
		}
		if (mNumberServices == null && mTag != null) {
			for (int i = mTag.length - 1; i >= 0; i--) {
				String firstTag;
				if (!TextUtils.isEmpty(firstTag = mTag[i]) && servicesMap.containsKey(firstTag)) {
					String infoJson = servicesMap.get(firstTag);
					try {
						JSONArray jsonArray = new JSONArray(infoJson);
						int len = jsonArray.length();
						mNumberServices = new TouchLifeService[len];
						for (int j = 0; j < len; j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							String title = null, identifier = null, url = null;
							boolean parent = false;
							if (jsonObject.has("title")) {
								title = jsonObject.getString("title");
							}
							if (jsonObject.has("identifier")) {
								identifier = jsonObject.getString("identifier");
							}
							if (jsonObject.has("url")) {
								url = jsonObject.getString("url");
							}
							if (jsonObject.has("parent")) {
								parent = jsonObject.getBoolean("parent");
							}
							mNumberServices[j] = new TouchLifeService(title, identifier, url, parent, null);
							if (DebugLog.enabled) {
								DebugLog.error("nick", "number servcies: " + title + " " + identifier);
							}
						}
					} catch (JSONException e) {
						throw new IllegalArgumentException();
					}
					return;
				}
			}
		}
	}

	public SMSCallerIdDetail(String number, String name, String[] tag, String logo_name, String logo_path) {
		mNumber = number;
		mName = name;
		mTag = tag;
		mTagLength = mTag != null ? mTag.length : 0;
		mLogoName = logo_name;
		mLogoPath = logo_path;
		initTouchLifeService();
	}

	/**
	 * With a count of zero, the tag array is empty rather than null. The services array stays null
	 * when none was read back.
	 */
	protected SMSCallerIdDetail(Parcel in) {
		mNumber = in.readString();
		mName = in.readString();
		mTagLength = in.readInt();
		mTag = new String[mTagLength];
		if (mTagLength != 0) {
			mTag = new String[mTagLength];
			in.readStringArray(mTag);
		}
		mLogoPath = in.readString();
		mLogoName = in.readString();
		Object[] array;
		if ((array = in.readParcelableArray(TouchLifeService.class.getClassLoader())) != null) {
			mNumberServices = Arrays.copyOf(array, array.length, TouchLifeService[].class);
		}
	}

	public TouchLifeService[] getTouchLifeServices() {
		return mNumberServices;
	}

	public static final Creator<SMSCallerIdDetail> CREATOR = new Creator<SMSCallerIdDetail>() {
		@Override
		public SMSCallerIdDetail createFromParcel(Parcel in) {
			return new SMSCallerIdDetail(in);
		}

		@Override
		public SMSCallerIdDetail[] newArray(int size) {
			return new SMSCallerIdDetail[size];
		}
	};

	public String getNumber() {
		return mNumber;
	}

	public String getName() {
		return mName;
	}

	public String getLogoPath() {
		return mLogoPath;
	}

	public String getLogoName() {
		return mLogoName;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(mNumber);
		out.writeString(mName);
		out.writeInt(mTagLength);
		if (mTagLength != 0) {
			out.writeStringArray(mTag);
		}
		out.writeString(mLogoPath);
		out.writeString(mLogoName);
		out.writeParcelableArray(mNumberServices, flag);
	}
}
