/*
 * Carries the caller-id lookup result for one phone number: display name, classification, logo
 * references, slogan, warnings, VIP and verified flags, marked count, static extra services and a
 * tracking id, plus its source, validity period and creation time. It is Parcelable, and the
 * Parcel constructor reads fields in the same order writeToParcel writes them. Public string
 * getters turn empty values into null, so callers only need a null test. isExpired and
 * isLogoExpired compare the record's age, now minus mCreateTime in milliseconds, against either
 * the record's own period or limits read from PrefUtil.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Arrays;

public class CallerIdDetail implements android.os.Parcelable {
    /**
     * Marks a period with no expiry; isExpired checks for it both in mPeriod and in the stored
     * call-log limit.
     */
    protected final static long PERIOD_FOREVER = -1;
    public static final String CLASSIFY_TYPE_FRAUD = "fraud";
    public static final String CLASSIFY_TYPE_PROMOTE_SALES = "promote sales";
    public static final String CLASSIFY_TYPE_CRANK = "crank";
    public static final String CLASSIFY_TYPE_HOUSE_AGENT = "house agent";
    public static final String CLASSIFY_TYPE_HEADHUNTING = "headhunting";
    public static final String CLASSIFY_TYPE_EXPRESS = "express";

    /**
     * isExpired receives the scene as an int and compares it with INOUT_CALL.ordinal(), so
     * reordering these constants changes which branch runs.
     */
    public enum SceneType {
        INOUT_CALL, CALL_LOG
    }

    public enum Source {
        EMPTY, OFFLINE, ONLINE, CUSTOMIZED
    }

    private long mVersion;
    private String mNumber;
    private String mName;
    private String mClassify;
    private String mLogoName;
    private String mLogoPath;
    private Uri mLogoUrl;
    private String mSlogan;
    private String mPopularInfo;
    private String mWarningMessage;
    private boolean mIsVip;
    private boolean mIsVerified;
    private int mMarkedCount;
    private ExtraService[] mExtraServices;
    private String mTrackingId;
    private int mSource;
    private long mPeriod;
    private long mCreateTime;

    /**
     * In this shorter constructor the version stays 0, and the logo Uri, slogan, warning, popular
     * info, extra services and tracking id stay null. The logoUrl argument is stored as the logo
     * path, not as a Uri.
     */
    public CallerIdDetail(String number, String name, String classify, String logoName, String logoUrl,
                          boolean isVip, boolean isVerified, int markedCount, int source, long period, long createTime) {
        mNumber = number;
        mName = name;
        mClassify = classify;
        mLogoName = logoName;
        mLogoPath = logoUrl;
        mIsVip = isVip;
        mIsVerified = isVerified;
        mMarkedCount = markedCount;
        mSource = source;
        mPeriod = period;
        mCreateTime = createTime;
    }

    public CallerIdDetail(long version, String number, String name, String classify,
                          String logoName, String logoPath, Uri logoUri, String slogan,
                          String warningMessage, String popularInfo, boolean isVip, boolean isVerified, int markedCount,
                          ExtraService[] extraServices, String tracking, int source, long period, long createTime) {
        mVersion = version;
        mNumber = number;
        mName = name;
        mClassify = classify;
        mLogoName = logoName;
        mLogoPath = logoPath;
        mLogoUrl = logoUri;
        mSlogan = slogan;
        mWarningMessage = warningMessage;
        mPopularInfo = popularInfo;
        mIsVip = isVip;
        mIsVerified = isVerified;
        mMarkedCount = markedCount;
        mExtraServices = extraServices;
        mTrackingId = tracking;
        mSource = source;
        mPeriod = period;
        mCreateTime = createTime;
    }

    protected CallerIdDetail(Parcel in) {
        mVersion = in.readLong();
        mNumber = in.readString();
        mName = in.readString();
        mClassify = in.readString();
        // The logo path is read before the logo name, matching writeToParcel, which is the reverse
        // of the constructors' parameter order.
        mLogoPath = in.readString();
        mLogoName = in.readString();
        mLogoUrl = in.readParcelable(Uri.class.getClassLoader());
        mSlogan = in.readString();
        mWarningMessage = in.readString();
        mPopularInfo = in.readString();
        mIsVip = in.readByte() != 0;
        mIsVerified = in.readByte() != 0;
        mMarkedCount = in.readInt();
        mTrackingId = in.readString();
        mCreateTime = in.readLong();
        mPeriod = in.readLong();
        mSource = in.readInt();
        // The array arrives as Parcelable[]; Arrays.copyOf copies it into a real ExtraService[] so
        // the getter can return the typed array, and a null written array leaves the field null.
        Parcelable[] parcelables = in.readParcelableArray(ExtraService.class.getClassLoader());
        if (parcelables != null) {
            mExtraServices = Arrays.copyOf(parcelables, parcelables.length, ExtraService[].class);
        }
    }

    public static final Creator<CallerIdDetail> CREATOR = new Creator<CallerIdDetail>() {
        @Override
        public CallerIdDetail createFromParcel(Parcel in) {
            return new CallerIdDetail(in);
        }

        @Override
        public CallerIdDetail[] newArray(int size) {
            return new CallerIdDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mVersion);
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeString(mClassify);
        dest.writeString(mLogoPath);
        dest.writeString(mLogoName);
        dest.writeParcelable(mLogoUrl, flags);
        dest.writeString(mSlogan);
        dest.writeString(mWarningMessage);
        dest.writeString(mPopularInfo);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (mIsVip ? 0x01 : 0x00));
        dest.writeByte((byte) (mIsVerified ? 0x01 : 0x00));
        dest.writeInt(mMarkedCount);
        dest.writeString(mTrackingId);
        dest.writeLong(mCreateTime);
        dest.writeLong(mPeriod);
        dest.writeInt(mSource);
        dest.writeParcelableArray(mExtraServices, flags);
    }

    protected long getVersion() {
        return mVersion;
    }

    public String getNumber() {
        if (TextUtils.isEmpty(mNumber)) {
            return null;
        }
        return mNumber;
    }

    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            return null;
        }
        return mName;
    }

    protected void setName(String name) {
        mName = name;
    }

    public String getClassify() {
        // "others" is treated like no classification, so callers get null for it just as for an
        // empty value.
        if (TextUtils.isEmpty(mClassify) || mClassify.equals("others")) {
            return null;
        }
        return mClassify;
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
        if (TextUtils.isEmpty(mLogoPath)) {
            return null;
        }
        return mLogoPath;
    }

    public String getLogoName() {
        if (TextUtils.isEmpty(mLogoName)) {
            return null;
        }
        return mLogoName;
    }

    public String getSlogan() {
        if (TextUtils.isEmpty(mSlogan)) {
            return null;
        }
        return mSlogan;
    }

    public String getWarningMessage() {
        if (TextUtils.isEmpty(mWarningMessage)) {
            return null;
        }
        return mWarningMessage;
    }

    public int getMarkedCount() {
        return mMarkedCount;
    }

    public String getPopularInfo() {
        if (TextUtils.isEmpty(mPopularInfo)) {
            return null;
        }
        return mPopularInfo;
    }

    public ExtraService[] getStaticServices() {
        return mExtraServices;
    }

    public String getTrackingId() {
        if (TextUtils.isEmpty(mTrackingId)) {
            return null;
        }
        return mTrackingId;
    }

    protected boolean isLogoExpired() {
        // The logo is stale once its age exceeds the stored limit: created 10 000 ms ago with a
        // limit of 8 000 ms gives 10 000 > 8 000, so true. No forever value is checked here.
        long logoExpiredTime = PrefUtil.readLong("expired_time_logo");
        boolean isExpired = (System.currentTimeMillis() - mCreateTime) > logoExpiredTime;
        if (DebugLog.enabled) {
            Log.e("nick", "isExpired: " + (System.currentTimeMillis() - mCreateTime) + " > " + logoExpiredTime);
        }
        return isExpired;
    }

    protected boolean isExpired(int scene) {
        // The record's own period applies only to the in/out-call scene and only when it is not
        // PERIOD_FOREVER. Any other scene, or a forever period in that scene, falls through to the
        // call-log limit from preferences.
        if (scene == SceneType.INOUT_CALL.ordinal() && mPeriod != PERIOD_FOREVER) {
            boolean isExpired = (System.currentTimeMillis() - mCreateTime) > mPeriod;
            return isExpired;
        } else {
            long expiredTime = PrefUtil.readLong("expired_time_calllog");
            // A stored limit of -1 means call-log entries never expire.
            if (expiredTime == PERIOD_FOREVER)
                return false;
            // Example: created 5 000 ms ago with a limit of 3 000 ms gives 5 000 > 3 000, so the
            // entry is expired; at exactly 3 000 ms it is not, because the test is strictly
            // greater.
            boolean isExpired = (System.currentTimeMillis() - mCreateTime) > expiredTime;
            return isExpired;
        }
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
}
