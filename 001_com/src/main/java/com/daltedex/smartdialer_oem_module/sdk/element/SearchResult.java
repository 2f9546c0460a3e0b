/*
 * Carries one yellow-page search hit, with ids, names, number, aliases, parent and child
 * information and hit positions; it is built from a YellowPageResult and passed through a Parcel.
 * The constructor also derives a logo file name from the area code of the number, using the
 * caller-id maps cached in CallerCacheUtil. Arrays are parceled with their lengths. The
 * child-count cap is parceled too, so a restored copy keeps the same cap.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.smartdialer.model.PhoneNumberInfo;
import com.daltedex.smartdialer.model.provider.YellowPageResult;

import java.util.ArrayList;

public class SearchResult implements Parcelable {
	private long mId;
	private long mParentId;
	private String mMainName;
	private String mTelNumber;
	private String mExtraName;

	private String[] mAliasName;

	private int mAliasLength;

	private boolean mIsParent;
	private int mChildrenCount;
	/**
	 * Upper bound applied by getChildrenCount. It is written to and read from the Parcel, so it is
	 * per-instance state rather than a constant.
	 */
	private int MAX_CHILDREN_COUNT = 230;
	private ArrayList mChildrenIds;

	private int[] mHitInfo;

	private int mHitLength;

	private String mLogoName;

	public SearchResult(YellowPageResult yellowPageResult) {
		mId = yellowPageResult.getId();
		mParentId = yellowPageResult.getParentId();
		mMainName = yellowPageResult.getMain();
		mTelNumber = yellowPageResult.getAlt();
		mExtraName = yellowPageResult.getExtraName();
		mAliasName = yellowPageResult.getAlias();
		mAliasLength = mAliasName != null ? mAliasName.length : 0;
		mIsParent = yellowPageResult.isParent();
		mChildrenCount = yellowPageResult.getChildCount();
		mHitInfo = yellowPageResult.getYPHitInfo();
		mHitLength = mHitInfo != null ? mHitInfo.length : 0;
		mChildrenIds = yellowPageResult.getChildIds();

		// The number is parsed only to get its area code. callerIdMap is checked before
		// smsCallerIdMap; e.g. an area code mapped to "BANK_1" gives "YELLOWPAGE_BANK_1.jpg". If
		// neither map has the code, the logo name stays null.
		PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(mTelNumber);
		String areaCode = phoneNumberInfo.getAreaCode();
		String callerIdName = null;

		if(CallerCacheUtil.callerIdMap != null && CallerCacheUtil.callerIdMap.containsKey(areaCode)){
			callerIdName = (String) CallerCacheUtil.callerIdMap.get(areaCode);
			mLogoName = "YELLOWPAGE_" + callerIdName + ".jpg";
		}else if(CallerCacheUtil.smsCallerIdMap != null && CallerCacheUtil.smsCallerIdMap.containsKey(areaCode)) {
			callerIdName = (String) CallerCacheUtil.smsCallerIdMap.get(areaCode);
			mLogoName = "YELLOWPAGE_" + callerIdName + ".jpg";
		}
	}

	protected SearchResult(Parcel in) {
		mId = in.readLong();
		mParentId = in.readLong();
		mMainName = in.readString();
		mTelNumber = in.readString();
		mExtraName = in.readString();
		mAliasLength = in.readInt();
		// When the alias count is zero no array is read, and mAliasName stays null even if the
		// source held an empty array.
		if (mAliasLength != 0) {
			mAliasName = new String[mAliasLength];
			in.readStringArray(mAliasName);
		}
		mIsParent = in.readByte() != 0;
		mChildrenCount = in.readInt();
		// mHitLength is read to keep later fields aligned; createIntArray takes the array's own
		// length, written by writeIntArray.
		mHitLength = in.readInt();
		mHitInfo = in.createIntArray();
		mLogoName = in.readString();
		MAX_CHILDREN_COUNT = in.readInt();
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

	public int getChildrenCount() {
		// Caps the reported count: 500 children report 230, while 12 report 12.
		if (mChildrenCount >= MAX_CHILDREN_COUNT) {
			return MAX_CHILDREN_COUNT;
		}
		return mChildrenCount;
	}

	public ArrayList getChildrenIds() {
		return mChildrenIds;
	}

	public String getLogoName() {
		return mLogoName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor field for field, including the cap and the child id
	 * list at the end.
	 */
	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeLong(mId);
		out.writeLong(mParentId);
		out.writeString(mMainName);
		out.writeString(mTelNumber);
		out.writeString(mExtraName);
		out.writeInt(mAliasLength);
		if (mAliasLength != 0) {
			out.writeStringArray(mAliasName);
		}
		out.writeByte((byte) (mIsParent ? 1 : 0));
		out.writeInt(mChildrenCount);
		out.writeInt(mHitLength);
		out.writeIntArray(mHitInfo);
		out.writeString(mLogoName);
		out.writeInt(MAX_CHILDREN_COUNT);
		out.writeList(mChildrenIds);
	}
}
