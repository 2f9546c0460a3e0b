/*
 * Holds one rating entry: a type, a numeric rating, and a JSON object holding every other key from
 * its source object. parseFromJson fills all three, and both constructors create the Tracking
 * object behind getTrackingId.
 */
package com.daltedex.phoneservice.netservice;

import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.debug.TLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeEntity {
	private String mType;
	private float mRating;
	private JSONObject mParams;
	private Tracking mTrackingInfo;
	
	public GradeEntity(String type, float rating, JSONObject params) {
		mType = type;
		mRating = rating;
		mParams = params;
		mTrackingInfo = new Tracking("track_id_grade");
	}
	
	public GradeEntity() {
		mTrackingInfo = new Tracking("track_id_grade");
	}
	
	public String getTrackingId() {
		return mTrackingInfo.getTrackingId();
	}
	
	public String getType () {
		return mType;
	}
	
	public float getRating() {
		return mRating;
	}
	
	public JSONObject getParams() {
		return mParams;
	}
	
	public void parseFromJson (JSONObject jsObj) {
		try {
			if (jsObj.has("type")) {
				mType = jsObj.getString("type");
			}
			if (jsObj.has("rating")) {
				// The double is narrowed to float, so 4.5 stays exact while a value like 0.1 keeps
				// only float precision.
				mRating = (float) jsObj.getDouble("rating");
			}
			// Rebuilt on every parse, so keys from an earlier parse do not carry over. Each kept
			// value is read with getString and stored as a string; for example,
			// {"type":"taste","rating":4.5,"votes":12} gives params {"votes":"12"}. An exception
			// part-way through leaves only the keys copied so far.
			mParams = new JSONObject();
			Iterator<?> it = jsObj.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = jsObj.getString(key);
				if (!"type".equals(key) && !"rating".equals(key)) {
					mParams.put(key, value);
				}
			}			
		} catch (JSONException e) {
			if (TLog.DBG) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type = " + getType() + ", ");
		sb.append("rating = " + getRating() + ", ");
		sb.append("params = " + getParams() + ", ");
		return sb.toString();
	}
}
