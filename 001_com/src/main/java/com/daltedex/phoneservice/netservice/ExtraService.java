/*
 * Models one extra service slot attached to shop info, such as a phone number, an address with
 * coordinates, SMS text or a link. It is filled either by the full constructor or by parseJson,
 * which first renames the incoming type and then reads only the fields that type uses. Both paths
 * end in updateTracking, so the tracker parameters reflect the final type, source and navigation
 * URL.
 */
package com.daltedex.phoneservice.netservice;

import android.content.Intent;
import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>ExtraService</code> is the abstraction of additional service type which
 * is returned along with shopInfo.
 * Related param with each specific service will be initialized along with the
 * type.
 * 
 */
public final class ExtraService {
	private String type;

	private String title;
	private String subTitle;

	private String smsContent;
	private String phone;

	private double latitude;
	private double longitude;

	private Uri icon;

	private CTUrl navigationUrl;

	/**
	 * intent, source and sourceTitle are set only through the full constructor; parseJson never
	 * assigns them.
	 */
	private Intent intent;

	private String source;
	private String sourceTitle;

	private UsageTracker tracker = new UsageTracker("track_id_extraservice");

	public final String getTrackingId() {
		return tracker.getTrackingId();
	}

	public ExtraService() {
	}

	/**
	 * Creates a service with only its type and title.
	 * 
	 * @param type
	 * @param title
	 */
	private ExtraService(String type, String title) {
		// Unlike the public full constructor, this one does not call updateTracking, so its
		// tracker gets no type parameter.
		this.type = type;
		this.title = title;
	}

	public ExtraService(String type, String title, String subTitle,
			String smsContent, String phone, double latitude,
			double longitude, Uri icon, CTUrl navigationUrl, Intent intent,
			String source, String sourceTitle) {
		this.type = type;
		this.title = title;
		this.subTitle = subTitle;
		this.smsContent = smsContent;
		this.phone = phone;
		this.latitude = latitude;
		this.longitude = longitude;
		this.icon = icon;
		this.navigationUrl = navigationUrl;
		this.intent = intent;
		this.source = source;
		this.sourceTitle = sourceTitle;
		updateTracking();
	}

	public final String getType() {
		return type;
	}

	public final String getTitle() {
		return title;
	}

	private String getSubTitle() {
		return subTitle;
	}

	public final String getSmsContent() {
		return smsContent;
	}

	public final String getPhone() {
		return phone;
	}

	private double getLatitude() {
		return latitude;
	}

	private double getLongitude() {
		return longitude;
	}

	public final Uri getIcon() {
		return icon;
	}

	public final CTUrl getNavigationUrl() {
		return navigationUrl;
	}

	public final Intent getIntent() {
		return intent;
	}

	private String getSource() {
		return source;
	}

	private String getSourceTitle() {
		return sourceTitle;
	}

	public final void parseJson(JSONObject json) {
		try {
			// "type" is read without a has check, so a missing type throws at once and no field is
			// changed. updateTracking still runs after the catch and then records the old,
			// possibly null, type.
			this.type = json.getString("type");
			// The rename is a single if/else, so each value shifts only one step: "site" becomes
			// "website" and "website" becomes "officialsite". With two separate ifs, "site" would
			// end up as "officialsite". For example, an incoming "site" is then handled by the
			// coupon/deal/website branch below.
			if ("site".equals(type)) {
				type = "website";
			} else if ("website".equals(type)) {
				type = "officialsite";
			}
			if (json.has("title")) {
				this.title = json.getString("title");
			}

			if (json.has("sub_title")) {
				this.subTitle = json.getString("sub_title");
			}

			if (json.has("icon")) {
				this.icon = Uri.parse(json.getString("icon"));
			}

			if ("phone".equals(type)) {
				if (json.has("phone")) {
					this.phone = json.getString("phone");
				}
			} else if ("address".equals(type)) {
				if (json.has("loc")) {
					JSONObject locJson = json.getJSONObject("loc");
					// Coordinates are stored only when both are present. A lone latitude leaves
					// both values at 0.0.
					if (locJson.has("latitude") && locJson.has("longitude")) {
						latitude = locJson.getDouble("latitude");
						longitude = locJson.getDouble("longitude");
					}
				}
			} else if ("coupon".equals(type) || "deal".equals(type) || "website".equals(type)) {
				if (json.has("internal_link")) {
					navigationUrl = new CTUrl(json.getString("internal_link"));
				} else if (json.has("external_link")) {
					navigationUrl = new CTUrl(json.getString("external_link"));
				}
			} else if ("officialsite".equals(type)) {
				if (json.has("external_link")) {
					navigationUrl = new CTUrl(json.getString("external_link"));
				}
			} else if ("sms2".equals(type)) {
				if (json.has("content")) {
					this.smsContent = json.getString("content");
				}
				if (json.has("phone")) {
					this.phone = json.getString("phone");
				}
			} else if ("intent".equals(type)) {

			} else if ("introduction".equals(type)) {

			} else if ("period".equals(type)) {

			} else if ("sms".equals(type)) {
				if (json.has("content")) {
					this.smsContent = json.getString("content");
				}
			}
		} catch (JSONException e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}
		}
		updateTracking();
	}

	/**
	 * type is always put, even when it is null. source and url are added only when they are set,
	 * so after parseJson, which never sets source, at most type and url are added.
	 */
	private void updateTracking() {
		tracker.putParam("type", type);
		if (source != null) {
			tracker.putParam("source", source);
		}
		if (navigationUrl != null) {
			tracker.putParam("url", navigationUrl.toString());
		}
	}

	/**
	 * The output leaves out navigationUrl and intent.
	 */
	@Override
	public final String toString() {
		StringBuilder str = new StringBuilder();

		str.append("type = " + type + ", ");
		str.append("title = " + title + ", ");
		str.append("subTitle = " + subTitle + ", ");
		str.append("smsContent = " + smsContent + ", ");
		str.append("phone = " + phone + ", ");
		str.append("latitude = " + latitude + ", ");
		str.append("longitude = " + longitude + ", ");
		str.append("icon = " + icon + ", ");
		str.append("source = " + source + ", ");
		str.append("sourceTitle = " + sourceTitle + ", ");

		return str.toString();
	}
}
