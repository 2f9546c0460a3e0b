/*
 * Carries the extended caller-id extras for a number: promotions, advertisements, extra services,
 * grades, a survey and a tracking id. It also stores its own creation time and validity period. It
 * crosses process boundaries as a Parcelable, with the four arrays written first and read back
 * into typed arrays in the same order. isExpired decides freshness from mCreateTime and mPeriod
 * alone.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.TLog;

import java.util.Arrays;

public class CallerIdDetailEx implements Parcelable {

    private PromotionInfo[] mPromotionInfos;
    private Advertisement[] mAdvertisements;
    private ExtraService[] mExtraServices;
    private String mTrackingId;
    private SurveyInfo mSurvey;
    private Grade[] mGrades;
    private long mPeriod;
    private long mCreateTime;
    private int mSource;

    public CallerIdDetailEx(ExtraService[] extraServices, Grade[] grades, PromotionInfo[] promotionInfos,
                            Advertisement[] advertisements, SurveyInfo survey, String trackingId,
                            int source, long expiredTime, long createTime) {
        mPromotionInfos = promotionInfos;
        mAdvertisements = advertisements;
        mExtraServices = extraServices;
        mGrades = grades;
        mTrackingId = trackingId;
        mSurvey = survey;
        mSource = source;
        mPeriod = expiredTime;
        mCreateTime = createTime;
    }

    /**
     * The read order must mirror writeToParcel: promotions, advertisements, services, grades,
     * tracking id, survey, period, creation time, source. Each array arrives as a Parcelable[] and
     * is copied into its concrete array type, and a null array stays null.
     */
    protected CallerIdDetailEx(Parcel in) {
        Parcelable[] tmp = in.readParcelableArray(PromotionInfo.class.getClassLoader());
        if (tmp != null) {
            mPromotionInfos = Arrays.copyOf(tmp, tmp.length, PromotionInfo[].class);
        }

        tmp = in.readParcelableArray(Advertisement.class.getClassLoader());
        if (tmp != null) {
            mAdvertisements = Arrays.copyOf(tmp, tmp.length, Advertisement[].class);
        }

        tmp = in.readParcelableArray(ExtraService.class.getClassLoader());
        if (tmp != null) {
            mExtraServices = Arrays.copyOf(tmp, tmp.length, ExtraService[].class);
        }

        tmp = in.readParcelableArray(Grade.class.getClassLoader());
        if (tmp != null) {
            mGrades = Arrays.copyOf(tmp, tmp.length, Grade[].class);
        }

        mTrackingId = in.readString();

        mSurvey = in.readParcelable(SurveyInfo.class.getClassLoader());
        // Period is read before creation time here, the reverse of CallerIdDetail, to match this
        // class's own writeToParcel.
        mPeriod = in.readLong();
        mCreateTime = in.readLong();
        mSource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelableArray(mPromotionInfos, flags);
        parcel.writeParcelableArray(mAdvertisements, flags);
        parcel.writeParcelableArray(mExtraServices, flags);
        parcel.writeParcelableArray(mGrades, flags);

        parcel.writeString(mTrackingId);
        parcel.writeParcelable(mSurvey, flags);
        parcel.writeLong(mPeriod);
        parcel.writeLong(mCreateTime);
        parcel.writeInt(mSource);
    }

    /**
     * The array field itself is returned, so changes a caller makes to its elements show up in
     * this object.
     */
    public PromotionInfo[] getPromotionInfos() {
        return mPromotionInfos;
    }

    public Advertisement[] getAdvertisements() {
        return mAdvertisements;
    }

    public ExtraService[] getDynamicServices() {
        return mExtraServices;
    }

    public Grade[] getGrades() {
        return mGrades;
    }

    public Grade getGrade() {
        // Only the first grade is exposed, and the result is null when the array is null or empty.
        return mGrades != null && mGrades.length > 0 ? mGrades[0] : null;
    }

    public String getTrackingId() {
        return TextUtils.isEmpty(mTrackingId) ? null : mTrackingId;
    }

    public SurveyInfo getSurvey() {
        return mSurvey;
    }

    public int getSource() {
        return mSource;
    }

    protected long getPeriod() { return mPeriod; }

    protected long getCreateTime() { return mCreateTime; }

    protected boolean isExpired() {
        final long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds since creation are compared strictly with mPeriod. For example,
        // created 10000 ms ago with a period of 60000 gives 10000 > 60000 false, so the record is
        // still valid.
        final boolean isExpired = currentTime - mCreateTime > mPeriod;
        if (TLog.DBG) {
            Log.e("nick", "isExpired: " + isExpired + " " + currentTime + "-" + mCreateTime + " "
                    + (currentTime - mCreateTime) + " " + mPeriod);
        }
        return isExpired;
    }

    public final static Creator<CallerIdDetailEx> CREATOR = new Creator<CallerIdDetailEx>() {
        @Override
        public CallerIdDetailEx createFromParcel(Parcel parcel) {
            return new CallerIdDetailEx(parcel);
        }

        @Override
        public CallerIdDetailEx[] newArray(int i) {
            return new CallerIdDetailEx[i];
        }
    };
}
