/*
 * Holds caller-identification data for one phone number and passes it between processes as a
 * Parcelable. The data covers name, category, logo, messages, VIP and verified flags, mark count
 * and extra services. The short public constructor leaves version, logo URL, slogan, warning
 * message, popular info, extra services and tracking id at their defaults. Most string getters
 * turn an empty string into null, so callers only need to test for null. Expiry is judged from
 * mCreateTime together with either the stored period or a period read from PrefUtil, depending on
 * the scene type.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Arrays;

public class CallerIdDetail implements Parcelable {
    public static final String CLASSIFY_TYPE_CRANK = "crank";
    public static final String CLASSIFY_TYPE_FRAUD = "fraud";
    public static final String CLASSIFY_TYPE_EXPRESS = "express";
    public static final String CLASSIFY_TYPE_PROMOTE_SALES = "promote sales";
    public static final String CLASSIFY_TYPE_HOUSE_AGENT = "house agent";
    public static final String CLASSIFY_TYPE_HEADHUNTING = "headhunting";

    /**
     * Sentinel period meaning the record never expires. isExpired checks for it both on the stored
     * period and on the call-log preference.
     */
    static protected final long PERIOD_FOREVER = -1;

    private long mVersion;
    private String mNumber;
    private String mName;
    private String mClassify;

    private String mLogoName;
    private String mLogoPath;
    private Uri mLogoUrl;

    private String mWarningMessage;
    private String mSlogan;

    private boolean mIsVip;
    private boolean mIsVerified;
    private int mMarkedCount;
    private ExtraService[] mExtraServices;

    private String mPopularInfo;
    private String mTrackingId;
    private long mCreateTime;
    /**
     * A duration in milliseconds measured from mCreateTime, filled from the expiredTime
     * constructor argument. isExpired compares elapsed time against it rather than treating it as
     * a timestamp.
     */
    private long mPeriod;
    private int mSource;

    public CallerIdDetail(String number, String name, String classify, String logoName, String logoPath,
                          boolean isVip, boolean isVerified, int markedCount, int source, long expiredTime, long createTime) {
        mNumber = number;
        mName = name;
        mClassify = classify;

        mLogoName = logoName;
        mLogoPath = logoPath;

        mIsVip = isVip;
        mIsVerified = isVerified;
        mMarkedCount = markedCount;

        mSource = source;
        mPeriod = expiredTime;
        mCreateTime = createTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including logo path before logo
     * name. Changing one side without the other shifts every later field.
     */
    protected CallerIdDetail(Parcel in) {
        mVersion = in.readLong();
        mNumber = in.readString();
        mName = in.readString();
        mClassify = in.readString();

        mLogoPath = in.readString();
        mLogoName = in.readString();
        mLogoUrl = in.readParcelable(Uri.class.getClassLoader());

        mSlogan = in.readString();
        mWarningMessage = in.readString();
        mPopularInfo = in.readString();

        // Booleans travel as one byte each: 1 for true, 0 for false.
        mIsVip = in.readByte() != 0;
        mIsVerified = in.readByte() != 0;
        mMarkedCount = in.readInt();

        mTrackingId = in.readString();
        mCreateTime = in.readLong();
        mPeriod = in.readLong();
        mSource = in.readInt();

        // readParcelableArray returns a Parcelable[], which cannot be cast to ExtraService[].
        // Arrays.copyOf with the target class builds a properly typed array instead. A null array
        // stays null in mExtraServices.
        Parcelable[] tmp = in.readParcelableArray(ExtraService.class.getClassLoader());
        if (tmp != null) {
            mExtraServices = Arrays.copyOf(tmp, tmp.length, ExtraService[].class);
        }
    }

    public CallerIdDetail(long version, String number, String name, String classify, String logoName, String logoPath,
                          Uri logoUrl, String slogan, String warningMessage, String popularInfo,
                          boolean isVip, boolean isVerified, int markedCount, ExtraService[] extraServices,
                          String trackingId, int source, long expiredTime, long createTime) {
        mVersion = version;
        mNumber = number;
        mName = name;
        mClassify = classify;

        mLogoName = logoName;
        mLogoPath = logoPath;
        mLogoUrl = logoUrl;

        mSlogan = slogan;
        mWarningMessage = warningMessage;
        mPopularInfo = popularInfo;

        mIsVip = isVip;
        mIsVerified = isVerified;
        mMarkedCount = markedCount;

        mExtraServices = extraServices;
        mTrackingId = trackingId;
        mSource = source;
        mPeriod = expiredTime;
        mCreateTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mVersion);
        parcel.writeString(mNumber);
        parcel.writeString(mName);
        parcel.writeString(mClassify);

        parcel.writeString(mLogoPath);
        parcel.writeString(mLogoName);
        parcel.writeParcelable(mLogoUrl, i);

        parcel.writeString(mSlogan);
        parcel.writeString(mWarningMessage);
        parcel.writeString(mPopularInfo);

        parcel.writeByte((byte) (mIsVip ? 1 : 0));
        parcel.writeByte((byte) (mIsVerified ? 1 : 0));
        parcel.writeInt(mMarkedCount);

        parcel.writeString(mTrackingId);
        parcel.writeLong(mCreateTime);
        parcel.writeLong(mPeriod);
        parcel.writeInt(mSource);

        // Written last so it matches the final read in the Parcel constructor.
        parcel.writeParcelableArray(mExtraServices, i);
    }

    protected long getVersion() {
        return mVersion;
    }

    public String getNumber() {
        return TextUtils.isEmpty(mNumber) ? null : mNumber;
    }

    public String getName() {
        return TextUtils.isEmpty(mName) ? null : mName;
    }

    protected void setName(String name) {
        mName = name;
    }

    public String getClassify() {
        // Both empty text and the literal "others" are reported as no category by returning null.
        return TextUtils.isEmpty(mClassify) || mClassify.equals("others") ? null : mClassify;
    }

    protected void setClassify(String classify) {
        mClassify = classify;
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

    public String getLogoPath() {
        return TextUtils.isEmpty(mLogoPath) ? null : mLogoPath;
    }

    public String getLogoName() {
        return TextUtils.isEmpty(mLogoName) ? null : mLogoName;
    }

    public String getSlogan() {
        return TextUtils.isEmpty(mSlogan) ? null : mSlogan;
    }

    public String getWarningMessage() {
        return TextUtils.isEmpty(mWarningMessage) ? null : mWarningMessage;
    }

    public int getMarkedCount() {
        return mMarkedCount;
    }

    public String getPopularInfo() {
        return TextUtils.isEmpty(mPopularInfo) ? null : mPopularInfo;
    }

    public ExtraService[] getStaticServices() {
        return mExtraServices;
    }

    public String getTrackingId() {
        return TextUtils.isEmpty(mTrackingId) ? null : mTrackingId;
    }

    protected boolean isLogoExpired() {
        // The logo age limit comes from the "expired_time_logo" preference. For example, a logo
        // created 90000 ms ago with a limit of 60000 gives 90000 > 60000, so it is expired.
        long expiredTime = PrefUtil.getKeyLong("expired_time_logo");
        // The comparison is strict, so an age exactly equal to the limit is not expired.
        final boolean isExpired = System.currentTimeMillis() - mCreateTime > expiredTime;
        if (TLog.DBG) {
            Log.e("nick", "isExpired: " + (System.currentTimeMillis() - mCreateTime) + " > " + expiredTime);
        }
        return isExpired;
    }

    protected boolean isExpired(int sceneType) {
        // sceneType is compared with an enum ordinal, so callers pass
        // SceneType.INOUT_CALL.ordinal() (0) or SceneType.CALL_LOG.ordinal() (1). During calls the
        // record's own period wins unless it is PERIOD_FOREVER. For example, created 5000 ms ago
        // with a period of 3000 gives 5000 > 3000, so it is expired.
        if (sceneType == SceneType.INOUT_CALL.ordinal() && mPeriod != PERIOD_FOREVER) {
            return System.currentTimeMillis() - mCreateTime > mPeriod;
        } else {
            // Call-log scenes, and in-call scenes whose own period is PERIOD_FOREVER, fall back to
            // the "expired_time_calllog" preference. There, PERIOD_FOREVER means the record never
            // expires.
            long expiredTime = PrefUtil.getKeyLong("expired_time_calllog");
            if (expiredTime == PERIOD_FOREVER) {
                return false;
            } else {
                return System.currentTimeMillis() - mCreateTime > expiredTime;
            }
        }
    }

    public int getSource() {
        return mSource;
    }

    protected long getPeriod() { return mPeriod; }

    protected long getCreateTime() { return mCreateTime; }

    /**
     * isExpired receives these values through ordinal(), so reordering them changes which branch a
     * caller gets.
     */
    public enum SceneType {INOUT_CALL, CALL_LOG}

    public enum Source {EMPTY, OFFLINE, ONLINE, CUSTOMIZED}

    public final static Creator<CallerIdDetail> CREATOR = new Creator<CallerIdDetail>() {
        @Override
        public CallerIdDetail createFromParcel(Parcel parcel) {
            return new CallerIdDetail(parcel);
        }

        @Override
        public CallerIdDetail[] newArray(int i) {
            return new CallerIdDetail[i];
        }
    };
}
