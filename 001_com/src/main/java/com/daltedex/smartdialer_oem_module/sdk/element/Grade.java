/*
 * Holds a rating for a looked-up entry, made of a type, a numeric score, extra JSON parameters and
 * a tracking id, and passes it through a Parcel. The JSON is kept both parsed and as its source
 * string. Only the string is parceled, and it is parsed again on read.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade implements Parcelable {
	private String mType;
	private float mRating;//e.g. 2.5 stars
	private JSONObject mParams;

	private String mTrackingId;

	private String mParamsStr;

	public static final String GRADE_TYPE_DIANPING = "dianping";

	public Grade(String type, float rating, JSONObject params, String tid) {
		mType = type;
		mRating = rating;
		mParams = params;
		mParamsStr = mParams != null ? mParams.toString() : "";
		mTrackingId = tid;
	}

	/**
	 * Float.parseFloat turns e.g. "2.5" into 2.5f and throws for non-numeric text. Invalid JSON
	 * leaves params null but keeps the raw string, so it is still parceled as given.
	 */
	public Grade(String type, String rating, String params, String tid) {
		mType = type;
		mRating = Float.parseFloat(rating);
		try {
			mParams = new JSONObject(params);
		} catch (JSONException e) {
			mParams = null;
		}
		mParamsStr = params;
		mTrackingId = tid;
	}
	/**
	 * Reads in the order writeToParcel writes. params are rebuilt from the string and set to null
	 * if it does not parse.
	 */
	protected Grade(Parcel in) {
		mType = in.readString();
		mRating = in.readFloat();
		mParamsStr = in.readString();
		try {
			mParams = new JSONObject(mParamsStr);
		} catch (JSONException e) {
			mParams = null;
		}
		mTrackingId = in.readString();
	}

	public static final Creator<Grade> CREATOR = new Creator<Grade>() {
		@Override
		public Grade createFromParcel(Parcel in) {
			return new Grade(in);
		}

		@Override
		public Grade[] newArray(int size) {
			return new Grade[size];
		}
	};

	public String getTrackingId() {
		return mTrackingId;
	}

	public String getType() {
		return mType;
	}

	public float getRating() {
		return mRating;
	}

	public JSONObject getParams() {
		return mParams;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mType);
		out.writeFloat(mRating);
		out.writeString(mParamsStr);
		out.writeString(mTrackingId);
	}


}
