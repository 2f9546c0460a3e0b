/*
 * Aggregates caller-id data for one phone number: name, category, auth flags, logo, slogan,
 * warning, mark count, a survey, popular text, and arrays of grades, promotions, advertisements
 * and extra service slots. parseJson reads the top-level fields, then creates a fresh child object
 * for each array element and passes it to that child's own parser: parseJson for Grade2,
 * Advertisement and ExtraService, updateFromJson for PromotionInfo and SystemInfo. A single try
 * block wraps the whole parse, so a JSONException at this level stops every later field while
 * earlier ones stay set. toString flattens everything, including each child's toString.
 */
package com.daltedex.phoneservice.netservice;

import android.net.Uri;

import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopInfo {
	private long version;

	private String number;
	private String name;
	private String classify;

	/**
	 * These flags start false and parseJson only ever sets them to true, so parsing again into the
	 * same instance keeps an earlier true.
	 */
	private boolean isVip = false;
	private boolean isVerified = false;

	private Uri logo;
	private String slogan;
	private String warning;
	private int markCount;

	private SystemInfo survey;
	private Grade2[] grades;
	private ExtraService[] extraServices;
	private Advertisement[] advertisements;
	private PromotionInfo[] promotions;

	private String popularInfo;

	/**
	 * Only the tracking id is used here; this class puts no parameters on the tracker.
	 */
	private UsageTracker tracker = new UsageTracker("track_id_callerid");

	public final String getTrackingId() {
		return tracker.getTrackingId();
	}

	public ShopInfo() {}

	public ShopInfo(long version, String number, String name, String classify,
			boolean isVip, boolean isVerified, Uri logo, String slogan,
			String warning, int markCount, SystemInfo survey, Grade2[] grades,
			String popularInfo, PromotionInfo[] promotions, Advertisement[] advertisements,
			ExtraService[] extraServices) {
		this.version = version;
		this.number = number;
		this.name = name;
		this.classify = classify;
		this.isVip = isVip;
		this.isVerified = isVerified;
		this.logo = logo;
		this.slogan = slogan;
		this.warning = warning;
		this.markCount = markCount;
		this.survey = survey;
		this.grades = grades;
		this.popularInfo = popularInfo;
		this.promotions = promotions;
		this.advertisements = advertisements;
		this.extraServices = extraServices;
	}

	public final long getVersion() {
		return version;
	}

	public final String getNumber() {
		return number;
	}

	public final String getName() {
		return name;
	}

	public final String getClassify() {
		return classify;
	}

	public final boolean isVip() {
		return isVip;
	}

	public final boolean isVerified() {
		return isVerified;
	}

	public final Uri getLogo() {
		return logo;
	}

	public final String getSlogan() {
		return slogan;
	}

	public final String getWarning() {
		return warning;
	}
	
	public final int getMarkCount() {
		return markCount;
	}

	public final SystemInfo getSurvey() {
		return survey;
	}

	public final String getPopularInfo() {
		return popularInfo;
	}

	public final Grade2[] getGrades() {
		return grades;
	}

	public final PromotionInfo[] getPromotions() {
		return promotions;
	}

	public final Advertisement[] getAdvertisements() {
		return advertisements;
	}

	public final ExtraService[] getExtraServices() {
		return extraServices;
	}

	public final void parseJson(JSONObject json) {
		try {
			// "phone" is read without a has check. When it is missing, the exception skips the
			// entire rest of the parse and the object keeps its previous values.
			this.number = json.getString("phone");
			if (json.has("version")) {
				this.version = json.getLong("version");
			}
			if (json.has("shop_name")) {
				this.name = json.getString("shop_name");
			}
			if (json.has("classify_type")) {
				this.classify = json.getString("classify_type");
			}
			if (json.has("auth_type")) {
				String authType = json.getString("auth_type");
				// auth_type sets at most one flag: "famous" or "partner" sets isVip, "certified"
				// sets isVerified, and any other value sets neither.
				if ("famous".equals(authType) || "partner".equals(authType)) {
					isVip = true;
				} else if ("certified".equals(authType)) {
					isVerified = true;
				}
			}
			if (json.has("shop_logo")) {
				this.logo = Uri.parse(json.getString("shop_logo"));
			}
			// The key is spelled "slogn" and must match the JSON exactly as written.
			if (json.has("slogn")) {
				this.slogan = json.getString("slogn");
			}
			if (json.has("warning")) {
				this.warning = json.getString("warning");
			}
			if (json.has("mark_count")) {
				// The long is narrowed to int, so values outside the int range wrap around; for
				// example, 4294967297 becomes 1.
				this.markCount = (int) json.getLong("mark_count");
			}

			if (json.has("survey")) {
				// A new SystemInfo replaces any earlier survey only when the key is present;
				// otherwise the old value stays.
				survey = new SystemInfo();
				survey.updateFromJson(json.getJSONObject("survey"));
			}

			if (json.has("grade")) {
				JSONArray gradeJson = json.getJSONArray("grade");
				int gradesCount = gradeJson.length();
				// The array is assigned before its elements are filled. If getJSONObject(i)
				// throws, slot i keeps an empty Grade2, the later slots stay null, and the getter
				// still returns this array. An empty JSON array gives a zero-length array, while
				// an absent key leaves the field as it was.
				grades = new Grade2[gradesCount];
				for (int i = 0; i < gradesCount; ++i) {
					grades[i] = new Grade2();
					// Grade2.parseJson catches its own JSONException, so a bad element's fields do
					// not stop this loop. The same holds for Advertisement and ExtraService below.
					grades[i].parseJson(gradeJson.getJSONObject(i));
				}
			}

			if (json.has("popular")) {
				popularInfo = json.getString("popular");
			}

			if (json.has("promotion")) {
				JSONArray promotionsJson = json.getJSONArray("promotion");
				int promotionCount = promotionsJson.length();
				// Same allocate-then-fill pattern as grades, with each element parsed by
				// PromotionInfo.updateFromJson.
				promotions = new PromotionInfo[promotionCount];
				for (int i = 0; i < promotionCount; ++i) {
					promotions[i] = new PromotionInfo();
					promotions[i].updateFromJson(promotionsJson.getJSONObject(i));
				}
			}

			if (json.has("advertisement")) {
				JSONArray advertisementJson = json.getJSONArray("advertisement");
				int advertisementCount = advertisementJson.length();
				// Each element is parsed by Advertisement.parseJson, so scenario and navigationUrl
				// stay at their defaults here.
				advertisements = new Advertisement[advertisementCount];
				for (int i = 0; i < advertisementCount; ++i) {
					advertisements[i] = new Advertisement();
					advertisements[i].parseJson(advertisementJson.getJSONObject(i));
				}
			}

			if (json.has("slots")) {
				JSONArray extraServicesJson = json.getJSONArray("slots");
				int extraServicesCount = extraServicesJson.length();
				// The JSON key is "slots". Each entry's type decides which further fields
				// ExtraService reads.
				extraServices = new ExtraService[extraServicesCount];
				for (int i = 0; i < extraServicesCount; ++i) {
					extraServices[i] = new ExtraService();
					extraServices[i].parseJson(extraServicesJson.getJSONObject(i));
				}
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
		str.append("version = " + version + ", ");
		str.append("number = " + number + ", ");
		str.append("name = " + name + ", ");
		str.append("classify = " + classify + ", ");
		str.append("isVip = " + isVip + ", ");
		str.append("isVerified = " + isVerified + ", ");
		str.append("logo = " + logo + ", ");
		str.append("slogn = " + slogan + ", ");
		str.append("warning = " + warning + ", ");
		str.append("markCount = " + markCount + ", ");
		str.append("survey = " + survey + ", ");
		str.append("popularInfo = " + popularInfo + ", ");
		// A null array is left out of the output entirely, while an empty one prints as "[], ".
		// Every element, including the last, is followed by ", ".
		if (grades != null) {
			str.append("grade = [");
			for (Grade2 grade : grades) {
				str.append("(" + grade + "), ");
			}
			str.append("], ");
		}
		if (promotions != null) {
			str.append("promotion = [");
			for (PromotionInfo promotion : promotions) {
				str.append("(" + promotion + "), ");
			}
			str.append("], ");
		}
		if (advertisements != null) {
			str.append("advertisements = [");
			for (Advertisement advertisement : advertisements) {
				str.append("(" + advertisement + "), ");
			}
			str.append("], ");
		}
		if (extraServices != null) {
			str.append("extraServices = [");
			for (ExtraService extraService : extraServices) {
				str.append("(" + extraService + "), ");
			}
			str.append("], ");
		}
		return str.toString();
	}
}
