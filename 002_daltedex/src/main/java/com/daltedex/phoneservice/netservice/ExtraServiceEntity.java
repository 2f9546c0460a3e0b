/*
 * Describes one extra-service slot attached to a caller-ID result, such as a phone, address, link,
 * coupon or SMS entry. parseFromJson reads the type first and renames two backend type names. It
 * then reads the shared title, subtitle and icon, followed only by the fields that belong to that
 * type. After parsing, or in the full constructor, setTrackingParams copies the type, source and
 * navigation URL into the Tracking object.
 */
package com.daltedex.phoneservice.netservice;

import android.content.Intent;
import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraServiceEntity {
	private String mType;
	private String mTitle;
	private String mSubTitle;
	private String mSmsContent;
	private String mPhoneNumber;
	private double mLatitude;
	private double mLongitude;
	private Uri mIconUrl;
	private CTUrl mNavigationUrl;
	private Intent mLanchAppIntent;
	private String mSource;
	private String mSourceTitle;
	private Tracking mTrackingInfo;
	
	public ExtraServiceEntity(String type, String title, String subTitle, String smsContent, String phoneNumber, 
			double latitude, double longitude, Uri icon, CTUrl url, Intent intent, String source, String sourceTitle) {
		mType = type;
		mTitle = title;
		mSubTitle = subTitle;
		mSmsContent = smsContent;
		mPhoneNumber = phoneNumber;
		mLatitude = latitude;
		mLongitude = longitude;
		mIconUrl = icon;
		mNavigationUrl = url;
		mLanchAppIntent = intent;
		mSource = source;
		mSourceTitle = sourceTitle;
		mTrackingInfo = new Tracking("track_id_extraservice");
		setTrackingParams();
	}
	
	public ExtraServiceEntity(String type, String title) {
		mType = type;
		mTitle = title;
	}
	
	public ExtraServiceEntity() {
		mTrackingInfo = new Tracking("track_id_extraservice");
	}
	
	public String getTrackingId() {
		return mTrackingInfo.getTrackingId();
	}
	
	public String getType() {
		return mType;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getSubTitle() {
		return mSubTitle;
	}
	
	public String getSmsContent() {
		return mSmsContent;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public Uri getIconUrl() {
		return mIconUrl;
	}
	
	public CTUrl getNavigationUrl() {
		return mNavigationUrl;
	}
	
	public Intent getLaunchAppIntent() {
		return mLanchAppIntent;
	}
	
	public String getSource() {
		return mSource;
	}
	
	public String getSourceTitle() {
		return mSourceTitle;
	}
	
	public void parseFromJson (JSONObject jsObj) {
		try {
			// "type" is required: if it is absent, the JSONException goes to the catch and nothing
			// else is read, while setTrackingParams still runs with whatever type the object
			// already held.
			mType = jsObj.getString("type");
			// change backend term to front-end-friendly term
			if ("site".equals(mType)) {
				mType = "website";
			} else if ("website".equals(mType)) {
				mType = "officialsite";
			}
			if (jsObj.has("title")) {
				mTitle = jsObj.getString("title");
			}
			if (jsObj.has("sub_title")) {
				mSubTitle = jsObj.getString("sub_title");
			}
			if (jsObj.has("icon")) {
				mIconUrl = Uri.parse(jsObj.getString("icon"));
			}
			// These branches compare against the renamed type, so "website" here stands for a
			// backend "site" and "officialsite" for a backend "website".
			if ("phone".equals(mType)) {
				if (jsObj.has("phone")) {
					mPhoneNumber = jsObj.getString("phone");
				}
			} else if ("address".equals(mType)) {
				if (jsObj.has("loc")) {
					JSONObject locObj = jsObj.getJSONObject("loc");
					// Both coordinates are set only when both keys exist; otherwise they stay at
					// 0.0.
					if (locObj.has("latitude") && locObj.has("longitude")) {
						mLatitude = locObj.getDouble("latitude");
						mLongitude = locObj.getDouble("longitude");
					}
				}
			} else if ("coupon".equals(mType)
					||  "deal".equals(mType)
					|| "website".equals(mType)) {
				// These three share the same link fields
				if (jsObj.has("internal_link")) {
					// internal_link wins when both links are present; external_link is used only
					// as the fallback.
					mNavigationUrl = new CTUrl(jsObj.getString("internal_link"));
				} else if (jsObj.has("external_link")) {
					mNavigationUrl = new CTUrl(jsObj.getString("external_link"));
				}
			} else if ("officialsite".equals(mType)) {
				if (jsObj.has("external_link")) {
					mNavigationUrl = new CTUrl(jsObj.getString("external_link"));
				}
			} else if ("sms2".equals(mType)) {
				if (jsObj.has("content")) {
					mSmsContent = jsObj.getString("content");
				}
				if (jsObj.has("phone")) {
					mPhoneNumber = jsObj.getString("phone");
				}
			}else if ("intent".equals(mType)) {
				
			} else if ("introduction".equals(mType)) {
				
			} else if ("period".equals(mType)) {
				
			} else if ("sms".equals(mType)) {
				if (jsObj.has("content")) {
					mSmsContent = jsObj.getString("content");
				}
			}
		} catch (JSONException e) {
			if (TLog.DBG) {
				e.printStackTrace();
			}
		}
		// Called after the try, so tracking parameters are added even when parsing stopped early.
		setTrackingParams();
	}
	
	/**
	 * Adds the type on every call, even when it is null. parseFromJson never sets mSource, so only
	 * the full-constructor path can add a source.
	 */
	private void setTrackingParams() {
		mTrackingInfo.addParam("type", mType);
		if(mSource != null) {
			mTrackingInfo.addParam("source", mSource);
		}
		if((mNavigationUrl != null))
			mTrackingInfo.addParam("url",mNavigationUrl.toString());
	}
	
	@Override
	public String toString() {
		// The navigation URL and launch intent are left out of this text.
		StringBuilder sb = new StringBuilder();
		sb.append("type = " + getType() + ", ");
		sb.append("title = " + getTitle() + ", ");
		sb.append("subTitle = " + getSubTitle() + ", ");
		sb.append("smsContent = " + getSmsContent() + ", ");
		sb.append("phone = " + getPhoneNumber() + ", ");
		sb.append("latitude = " + getLatitude() + ", ");
		sb.append("longitude = " + getLongitude() + ", ");
		sb.append("icon = " + getIconUrl() + ", ");
		sb.append("source = " + getSource() + ", ");
		sb.append("sourceTitle = " + getSourceTitle() + ", ");
		return sb.toString();
	}
}
