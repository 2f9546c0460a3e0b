/*
 * Holds one advertisement's title, subtitle, two image URIs, navigation link and scenario number.
 * It is filled either through the full constructor or through the no-argument constructor followed
 * by parseFromJson. Both constructors create the Tracking object, so getTrackingId works on any
 * instance. parseFromJson sets only the title, subtitle and images, so the scenario and navigation
 * link keep whatever the constructor gave them.
 */
package com.daltedex.phoneservice.netservice;

import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementEntity {
	private int mScenarios;
	private String mTitle;
	private String mSubTitle;
	private Uri mLargeImage;
	private Uri mSmallImage;
	private CTUrl mNavigationUrl;
	private Tracking mTrackingInfo;
	
	public AdvertisementEntity(int scenarios, String title, String subTitle, Uri largeImage, Uri smallImage, 
			CTUrl navigationUrl) {
		mScenarios = scenarios;
		mTitle = title;
		mSubTitle = subTitle;
		mLargeImage = largeImage;
		mSmallImage = smallImage;
		mNavigationUrl = navigationUrl;
		mTrackingInfo = new Tracking("track_id_advertisement");
	}
	
	public AdvertisementEntity() {
		mTrackingInfo = new Tracking("track_id_advertisement");
	}
	
	public String getTrackingId() {
		return mTrackingInfo.getTrackingId();
	}

	public int getScenarios () {
		return mScenarios;
	}
	
	public String getTitle () {
		return mTitle;
	}
	public String getSubTitle () {
		return mSubTitle;
	}
	public Uri getLargeImageUrl () {
		return mLargeImage;
	}
	public Uri getSmallImageUrl () {
		return mSmallImage;
	}
	public CTUrl getNavigationUrl () {
		return mNavigationUrl;
	}
	
	/**
	 * Each key is read only when it is present, so absent keys keep their earlier values instead
	 * of becoming null. A JSONException stops parsing at that key, leaves the later fields
	 * unchanged, and is printed only when TLog.DBG is set.
	 */
	public void parseFromJson (JSONObject jsObj) {
		try {
			if (jsObj.has("title")) {
				mTitle = jsObj.getString("title");
			}
			if (jsObj.has("sub_title")) {
				mSubTitle = jsObj.getString("sub_title");
			}
			if (jsObj.has("large_image")) {
				mLargeImage = Uri.parse(jsObj.getString("large_image"));
			}
			if (jsObj.has("small_image")) {
				mSmallImage = Uri.parse(jsObj.getString("small_image"));
			}
		} catch (JSONException e) {
			if (TLog.DBG) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString() {
		// Null fields print as "null" because string concatenation converts them.
		StringBuilder sb = new StringBuilder();
		sb.append("scenario = " + getScenarios() + ", ");
		sb.append("title = " + getTitle() + ", ");
		sb.append("subTitle = " + getSubTitle() + ", ");
		sb.append("largeImage = " + getLargeImageUrl() + ", ");
		sb.append("smallImage = " + getSmallImageUrl() + ", ");
		sb.append("navigationUrl = " + getNavigationUrl());
		return sb.toString();
	}
}
