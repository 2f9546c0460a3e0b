/*
 * Models caller-ID details for one phone number: shop name, category, VIP or verified status,
 * logo, warning, mark count, and nested survey, grade, promotion, advertisement and extra-service
 * lists. parseFromJson fills the scalar fields directly. It builds each nested list by creating
 * child entities and handing each one its own JSON object, so the child classes' parsers decide
 * how nested data is read. Both constructors create the Tracking object that getTrackingId uses.
 * toString lists the scalar fields and then each non-null array in brackets.
 */
package com.daltedex.phoneservice.netservice;

import android.net.Uri;

import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.debug.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdDetailEntity {
	private long mVersion;
	private String mNumber;
	private String mName;
	private String mClassify;
	/**
	 * Set together with mIsVerified from "auth_type" in parseFromJson; a single parse sets at most
	 * one of the two.
	 */
	private boolean mIsVip;
	private boolean mIsVerified;
	private Uri mLogoUrl;	
	private String mSlogan;
	private String mWarningMsg;
	private int mMarkCount;
	private SurveyInfoEntity mSurvey;
	private GradeEntity[] mGrades;
	private String mPopularInfo;
	private PromotionInfoEntity[] mPromotions;
	private AdvertisementEntity[] mAdvertisements;
	private ExtraServiceEntity[] mExtraServices;
	private Tracking mTrackingInfo;
	
	public CallerIdDetailEntity(long version, String number, String name, String claasify,
			boolean isVip, boolean isVerified, Uri logoUrl, String slogn, String warning, 
			int count, SurveyInfoEntity survey, GradeEntity[] grades, String popular, 
			PromotionInfoEntity[] promotions, AdvertisementEntity[] advertisements, 
			ExtraServiceEntity[] extraServices) {
		mVersion = version;
		mNumber = number;
		mName = name;
		mClassify = claasify;
		mIsVip = isVip;
		mIsVerified = isVerified;
		mLogoUrl = logoUrl;
		mSlogan = slogn;
		mWarningMsg = warning;
		mMarkCount = count;
		mSurvey = survey;
		mGrades = grades;
		mPopularInfo = popular;
		mPromotions = promotions;
		mAdvertisements = advertisements;
		mExtraServices = extraServices;
		mTrackingInfo = new Tracking("track_id_callerid");
	}
	
	public CallerIdDetailEntity() {
		mTrackingInfo = new Tracking("track_id_callerid");
	}

	public String getTrackingId() {
		return mTrackingInfo.getTrackingId();
	}
	
	public long getVersion() {
		return mVersion;
	}
	
	public String getNumber() {
		return mNumber;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getClassify() {
		return mClassify;
	}
	
	public boolean isVip() {
		return mIsVip;
	}
	
	public boolean isVerified() {
		return mIsVerified;
	}
	
	public Uri getLogoUrl() {
		return mLogoUrl;
	}
	
	public String getSlogan() {
		return mSlogan;
	}
	
	public String getWarningMessage() {
		return mWarningMsg;
	}
	
	public int getMarkedCount() {
		return mMarkCount;
	}
	
	public SurveyInfoEntity getSurvey() {
		return mSurvey;
	}
	
	public String getPopularInfo() {
		return mPopularInfo;
	}
	
	public GradeEntity[] getGrade() {
		return mGrades;
	}
	
	public PromotionInfoEntity[] getPromotionInfo() {
		return mPromotions;
	}
	
	public AdvertisementEntity[] getAdvertisements() {
		return mAdvertisements;
	}
	
	public ExtraServiceEntity[] getExtraServices() {
		return mExtraServices;
	}
	
	/**
	 * "phone" is read with getString rather than behind has(), so when it is missing the
	 * JSONException is thrown at once and no other field is parsed. Keys are read in the order
	 * shown, so a failure part-way keeps the fields set before it and skips the rest.
	 */
	public void parseFromJson (JSONObject jsObj) {		
		try {			
			mNumber = jsObj.getString("phone");
			if (jsObj.has("version")) {
				mVersion = jsObj.getLong("version");
			}
			if (jsObj.has("shop_name")) {
				mName = jsObj.getString("shop_name");
			}
			if (jsObj.has("classify_type")) {
				mClassify = jsObj.getString("classify_type");
			}
			if (jsObj.has("auth_type")) {
				String authType = jsObj.getString("auth_type");
				// "famous" and "partner" both mark VIP, "certified" marks verified, and any other
				// value changes neither. The flags are only ever set to true here and never
				// cleared, so reparsing into the same object keeps an earlier true.
				if ("famous".equals(authType) || "partner".equals(authType)) {
					mIsVip = true;
				} else if ("certified".equals(authType)) {
					mIsVerified = true;
				}
			}
			if (jsObj.has("shop_logo")) {
				mLogoUrl = Uri.parse(jsObj.getString("shop_logo"));
			}
			if (jsObj.has("slogn")) {
				mSlogan = jsObj.getString("slogn");
			}
			if (jsObj.has("warning")) {
				mWarningMsg = jsObj.getString("warning");
			}
			if (jsObj.has("mark_count")) {
				// The value is read as a long and narrowed to int, so a count above
				// Integer.MAX_VALUE wraps; for example, 3000000000 becomes -1294967296.
				mMarkCount = (int) jsObj.getLong("mark_count");
			}
			if (jsObj.has("survey")) {
				mSurvey = new SurveyInfoEntity();
				mSurvey.parseFromJson(jsObj.getJSONObject("survey"));
			}
			if (jsObj.has("grade")) {
				// The array is sized from the JSON length before any element is parsed. If
				// getJSONObject fails at index i, the loop stops with slot i and every later slot
				// left null, and the keys after this one are not parsed; the three loops below
				// behave the same way.
				JSONArray jsArr = jsObj.getJSONArray("grade");
				int len = jsArr.length();
				mGrades = new GradeEntity[len];
				for (int i = 0; i < len; i++) {
					mGrades[i] = new GradeEntity();
					mGrades[i].parseFromJson(jsArr.getJSONObject(i));
				}
			}
			if (jsObj.has("popular")) {
				mPopularInfo = jsObj.getString("popular");
			}
			if (jsObj.has("promotion")) {
				JSONArray jsArr = jsObj.getJSONArray("promotion");
				int len = jsArr.length();
				mPromotions = new PromotionInfoEntity[len];
				for (int i = 0; i < len; i++) {
					mPromotions[i] = new PromotionInfoEntity();
					mPromotions[i].parseFromJson(jsArr.getJSONObject(i));
				}
			}
			if (jsObj.has("advertisement")) {
				JSONArray jsArr = jsObj.getJSONArray("advertisement");
				int len = jsArr.length();
				mAdvertisements = new AdvertisementEntity[len];
				for (int i = 0; i < len; i++) {
					mAdvertisements[i] = new AdvertisementEntity();
					mAdvertisements[i].parseFromJson(jsArr.getJSONObject(i));
				}
			}
			// Server "slots" entries become ExtraServiceEntity objects, whose parser renames some
			// type values.
			if (jsObj.has("slots")) {
				JSONArray jsArr = jsObj.getJSONArray("slots");
				int len = jsArr.length();
				mExtraServices = new ExtraServiceEntity[len];
				for (int i = 0; i < len; i++) {
					mExtraServices[i] = new ExtraServiceEntity();
					mExtraServices[i].parseFromJson(jsArr.getJSONObject(i));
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
		sb.append("version = " + getVersion() + ", ");
		sb.append("number = " + getNumber() + ", ");
		sb.append("name = " + getName() + ", ");
		sb.append("classify = " + getClassify() + ", ");
		sb.append("isVip = " + isVip() + ", ");
		sb.append("isVerified = " + isVerified() + ", ");
		sb.append("logo = " + getLogoUrl() + ", ");
		sb.append("slogn = " + getSlogan() + ", ");
		sb.append("warning = " + getWarningMessage() + ", ");
		sb.append("markCount = " + getMarkedCount() + ", ");
		sb.append("survey = " + getSurvey() + ", ");		
		sb.append("popularInfo = " + getPopularInfo() + ", ");
		// Each array is printed only when it is non-null, and its elements use their own toString
		// with ", " after every element. For example, one grade gives "grade = [(type = a, rating
		// = 4.0, params = {}, ), ], ".
		if (getGrade() != null) {
			sb.append("grade = [");
			for (GradeEntity gd : getGrade()) {
				sb.append("(" + gd + "), ");
			}
			sb.append("], ");
		}
		if (getPromotionInfo() != null) {
			sb.append("promotion = [");
			for (PromotionInfoEntity pi : getPromotionInfo()) {
				sb.append("(" + pi + "), ");
			}
			sb.append("], ");
		}
		if (getAdvertisements() != null) {
			sb.append("advertisements = [");
			for (AdvertisementEntity ad : getAdvertisements()) {
				sb.append("(" + ad + "), ");
			}
			sb.append("], ");
		}
		if (getExtraServices() != null) {
			sb.append("extraServices = [");
			for (ExtraServiceEntity es : getExtraServices()) {
				sb.append("(" + es + "), ");
			}
			sb.append("], ");
		}
		return sb.toString();
	}
}
