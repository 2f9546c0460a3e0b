/*
 * Copies a YellowPageResult into a parcelable search hit. It also picks a logo file name from the
 * caller-id caches, keyed by the normalized phone number. Array and list fields are parcelled with
 * explicit counts or self-sized writes and read back in the same order. getChildrenCount reports
 * the child count capped by MAX_CHILDREN_COUNT, which also travels in the parcel.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.provider.YellowPageResult;

import java.util.ArrayList;

/**
 * One yellow-page search hit, parcelable, child ids included.
 */
public class SearchResult implements Parcelable {

    private long mId;
    private long mParentId;
    private String mMainName;
    private String mTelNumber;
    private String mExtraName;
    private String[] mAliasName;
    /**
     * Both lengths are 0 for null arrays and are written ahead of the arrays in the parcel.
     */
    private int mAliasLength;
    private boolean mIsParent;
    private int mChildrenCount;
    private int[] mHitInfo;
    private int mHitLength;

    private ArrayList<Long> mChildrenIds;

    private String mLogoName;
    /**
     * This is an instance field that is parcelled, so a rebuilt copy keeps the sender's cap rather
     * than the default.
     */
    private int MAX_CHILDREN_COUNT = 230;
    public SearchResult(final YellowPageResult result) {
        this.mId = result.getId();
        this.mParentId = result.getParentId();
        this.mMainName = result.getMain();
        this.mTelNumber = result.getAlt();
        this.mExtraName = result.getExtraName();
        this.mAliasName = result.getAlias();
        this.mAliasLength = (mAliasName != null) ? mAliasName.length : 0;
        this.mIsParent = result.isParent();
        this.mChildrenCount = result.getChildCount();
        this.mHitInfo = result.getYPHitInfo();
        this.mHitLength = (mHitInfo != null) ? mHitInfo.length : 0;
        this.mChildrenIds = result.getChildIds();

        // callerIdMap is checked first and smsCallerIdMap only when there is no hit there. A map
        // value v gives "YELLOWPAGE_" + v + ".jpg". With no hit in either map, mLogoName stays
        // null.
        String normalizedNumber = new PhoneNumber(mTelNumber).getNormalized();
        if (CallerCacheUtil.callerIdMap != null && CallerCacheUtil.callerIdMap.containsKey(normalizedNumber)) {
            mLogoName = "YELLOWPAGE_" + CallerCacheUtil.callerIdMap.get(normalizedNumber) + ".jpg";
        } else if (CallerCacheUtil.smsCallerIdMap != null && CallerCacheUtil.smsCallerIdMap.containsKey(normalizedNumber)) {
            mLogoName = "YELLOWPAGE_" + CallerCacheUtil.smsCallerIdMap.get(normalizedNumber) + ".jpg";
        }
    }

    protected SearchResult(Parcel in) {
        mId = in.readLong();
        mParentId = in.readLong();
        mMainName = in.readString();
        mTelNumber = in.readString();
        mExtraName = in.readString();
        // Aliases are read only for a nonzero count. Otherwise mAliasName stays null, so an empty
        // alias array becomes null after a round trip.
        mAliasLength = in.readInt();
        if (mAliasLength != 0) {
            mAliasName = new String[mAliasLength];
            in.readStringArray(mAliasName);
        }
        mIsParent = (in.readByte() != 0);
        mChildrenCount = in.readInt();
        // This only consumes the count written before the array. createIntArray reads its own
        // length.
        mHitLength = in.readInt();
        // the hit info array may have been written as null
        mHitInfo = in.createIntArray();
        mLogoName = in.readString();
        MAX_CHILDREN_COUNT = in.readInt();
        // The child id list is written last, so it must also be read last.
        mChildrenIds = in.readArrayList(Long.class.getClassLoader());
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public long getShopId() {
        return mId;
    }

    public String getMainName() {
        return mMainName;
    }

    public String getTelNumber() {
        return mTelNumber;
    }

    public String getExtraName() {
        return mExtraName;
    }

    public int[] getHitInfo() {
        return mHitInfo;
    }

    public String[] getAliasName() {
        return mAliasName;
    }

    public boolean isParent() {
        return mIsParent;
    }

    /**
     * Caps the count: 300 children reports 230, and 12 reports 12.
     */
    public int getChildrenCount() {
        return mChildrenCount >= MAX_CHILDREN_COUNT ? MAX_CHILDREN_COUNT : mChildrenCount;
    }

    public ArrayList<Long> getChildrenIds() {
        return mChildrenIds;
    }

    public String getLogoName() {
        return mLogoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay in step with the Parcel constructor. Alias strings are written only
        // when the count is nonzero.
        dest.writeLong(mId);
        dest.writeLong(mParentId);
        dest.writeString(mMainName);
        dest.writeString(mTelNumber);
        dest.writeString(mExtraName);
        dest.writeInt(mAliasLength);
        if (mAliasLength != 0) {
            dest.writeStringArray(mAliasName);
        }
        dest.writeByte((byte) (mIsParent ? 1 : 0));
        dest.writeInt(mChildrenCount);
        dest.writeInt(mHitLength);
        dest.writeIntArray(mHitInfo);
        dest.writeString(mLogoName);
        dest.writeInt(MAX_CHILDREN_COUNT);
        dest.writeList(mChildrenIds);
    }
}
