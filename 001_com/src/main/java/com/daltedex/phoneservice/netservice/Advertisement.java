/*
 * Holds one advertisement entry: a title, a subtitle, large and small image URIs, a navigation URL
 * and a scenario number. An instance is filled either by the full constructor or by parseJson on
 * an object built with the empty constructor. parseJson reads only the title, subtitle and image
 * keys, so on that path scenario stays 0 and navigationUrl stays null. Each instance owns a
 * UsageTracker whose id getTrackingId passes through.
 */
package com.daltedex.phoneservice.netservice;

import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Advertisement {
	private String title;
	private String subTitle;

	private Uri largeImage;
	private Uri smallImage;

	private CTUrl navigationUrl;

	private int scenario = 0;

	/**
	 * Every instance creates its own tracker under the same key string, and no parameters are ever
	 * put on it here.
	 */
	private UsageTracker tracker = new UsageTracker("track_id_advertisement");

	public final String getTrackingId() {
		return tracker.getTrackingId();
	}

	public Advertisement() {
	}

	public Advertisement(int scenario, String title, String subTitle, Uri largeImage, Uri smallImage, CTUrl url) {
		this.scenario = scenario;
		this.title = title;
		this.subTitle = subTitle;
		this.largeImage = largeImage;
		this.smallImage = smallImage;
		this.navigationUrl = url;
	}

	public final int getScenario() {
		return scenario;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubTitle() {
		return subTitle;
	}

	public final Uri getLargeImage() {
		return largeImage;
	}

	public final Uri getSmallImage() {
		return smallImage;
	}

	public final CTUrl getNavigationUrl() {
		return navigationUrl;
	}

	/**
	 * Keys are read one after another in a single try block, so if a read throws, the fields set
	 * before it are kept and the later ones are skipped. The exception is printed only when
	 * DebugLog.enabled is set. Keys that are absent leave the current values untouched.
	 */
	public final void parseJson(JSONObject json) {
		try {
			if (json.has("title")) {
				this.title = json.getString("title");
			}

			if (json.has("sub_title")) {
				this.subTitle = json.getString("sub_title");
			}

			if (json.has("large_image")) {
				this.largeImage = Uri.parse(json.getString("large_image"));
			}

			if (json.has("small_image")) {
				this.smallImage = Uri.parse(json.getString("small_image"));
			}
		} catch (JSONException e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder str = new StringBuilder();

		str.append("scenario = " + scenario + ", ");
		str.append("title = " + title + ", ");
		str.append("subTitle = " + subTitle + ", ");
		str.append("largeImage = " + largeImage + ", ");
		str.append("smallImage = " + smallImage + ", ");
		str.append("navigationUrl = " + navigationUrl);

		return str.toString();
	}
}
