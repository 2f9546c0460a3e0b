/*
 * Holds the extended part of a caller-id result: promotions, ads, dynamic extra services, grades,
 * a survey and a tracking id, plus the source, period and creation time used to judge freshness.
 * Every array element and the survey are Parcelable and are written and read as nested Parcelables
 * in one fixed order, so the Parcel constructor and writeToParcel must change together. isExpired
 * ages the record against its own period only.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.DebugLog;

import java.util.Arrays;

public class CallerIdDetailEx implements android.os.Parcelable {
    private PromotionInfo[] mPromotionInfos;
    private Advertisement[] mAdvertisements;
    private ExtraService[] mExtraServices;
    private Grade[] mGrades;
    private String mTrackingId;
    private int mSource;
    private SurveyInfo mSurvey;
    private long mPeriod;
    private long mCreateTime;

    public CallerIdDetailEx(ExtraService[] extraServices, Grade[] grades, PromotionInfo[] promotionInfo,
                            Advertisement[] advertisements, SurveyInfo surveyInfo, String trackingId, int source, long period, long createTime) {
        mPromotionInfos = promotionInfo;
        mAdvertisements = advertisements;
        mExtraServices = extraServices;
        mGrades = grades;
        mTrackingId = trackingId;
        mSurvey = surveyInfo;
        mSource = source;
        mPeriod = period;
        mCreateTime = createTime;
    }

    protected CallerIdDetailEx(Parcel in) {
        // Each readParcelableArray returns Parcelable[]; Arrays.copyOf turns it into the element
        // type's array, and a null written array leaves the field null. The arrays must be read in
        // the order promotions, ads, services, grades.
        Parcelable[] parcelables = in.readParcelableArray(PromotionInfo.class.getClassLoader());
        if (parcelables != null)
            mPromotionInfos = Arrays.copyOf(parcelables, parcelables.length, PromotionInfo[].class);
        parcelables = in.readParcelableArray(Advertisement.class.getClassLoader());
        if (parcelables != null)
            mAdvertisements = Arrays.copyOf(parcelables, parcelables.length, Advertisement[].class);
        parcelables = in.readParcelableArray(ExtraService.class.getClassLoader());
        if (parcelables != null)
            mExtraServices = Arrays.copyOf(parcelables, parcelables.length, ExtraService[].class);
        parcelables = in.readParcelableArray(Grade.class.getClassLoader());
        if (parcelables != null)
            mGrades = Arrays.copyOf(parcelables, parcelables.length, Grade[].class);
        // Here the period is written and read before the create time, the opposite of
        // CallerIdDetail's order.
        mTrackingId = in.readString();
        mSurvey = in.readParcelable(SurveyInfo.class.getClassLoader());
        mPeriod = in.readLong();
        mCreateTime = in.readLong();
        mSource = in.readInt();
    }

    public static final Creator<CallerIdDetailEx> CREATOR = new Creator<CallerIdDetailEx>() {
        @Override
        public CallerIdDetailEx createFromParcel(Parcel in) {
            return new CallerIdDetailEx(in);
        }

        @Override
        public CallerIdDetailEx[] newArray(int size) {
            return new CallerIdDetailEx[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the write order that CallerIdDetailEx(Parcel) reads back; a null array or survey
        // is written as such and comes back null.
        dest.writeParcelableArray(mPromotionInfos, flags);
        dest.writeParcelableArray(mAdvertisements, flags);
        dest.writeParcelableArray(mExtraServices, flags);
        dest.writeParcelableArray(mGrades, flags);
        dest.writeString(mTrackingId);
        dest.writeParcelable(mSurvey, flags);
        dest.writeLong(mPeriod);
        dest.writeLong(mCreateTime);
        dest.writeInt(mSource);
    }

    public PromotionInfo[] getPromotionInfos() {
        return mPromotionInfos;
    }

    public Advertisement[] getAdvertisements() {
        return mAdvertisements;
    }

    /**
     * These services come with the extended result, while CallerIdDetail.getStaticServices returns
     * the ones held in the basic result.
     */
    public ExtraService[] getDynamicServices() {
        return mExtraServices;
    }

    public Grade[] getGrades() {
        return mGrades;
    }

    /**
     * Returns only the first grade, or null when no grade array was set or it is empty.
     */
    public Grade getGrade() {
        if (mGrades != null && mGrades.length > 0)
            return mGrades[0];

        return null;
    }

    /**
     * An empty tracking id is returned as null, like the string getters of CallerIdDetail.
     */
    public String getTrackingId() {
        if (TextUtils.isEmpty(mTrackingId)) {
            return null;
        }
        return mTrackingId;
    }

    public SurveyInfo getSurvey() {
        return mSurvey;
    }

    public int getSource() {
        return mSource;
    }

    protected long getPeriod() {
        return mPeriod;
    }

    protected long getCreateTime() {
        return mCreateTime;
    }

    protected boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // The age in milliseconds must strictly exceed the period: a record created 90 000 ms ago
        // with a period of 60 000 ms is expired, while one created exactly 60 000 ms ago is not.
        boolean isExpired = (currentTime - mCreateTime) > mPeriod;
        if (DebugLog.enabled) {
            Log.e("nick", "isExpired: " + isExpired + " " + currentTime + "-" + mCreateTime + " " + (currentTime - mCreateTime) + " " + mPeriod);
        }
        return isExpired;
    }
}
