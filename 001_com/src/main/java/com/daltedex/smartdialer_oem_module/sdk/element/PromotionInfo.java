/*
 * Carries a promotion label for an entry: a short and a long tip text, a display color as an int,
 * and a tracking id, passed through a Parcel field by field in a fixed order.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class PromotionInfo implements Parcelable {
	private String mShortTip;//e.g.'在线点餐'/'选座购票'
	private String mLongTip;//e.g.'在线点餐（优惠9折）'
	private int mColor;
	private String mTrackingId;

	public PromotionInfo(String shortTip, String longTip, int preferredColor, String tid) {
		mShortTip = shortTip;
		mLongTip = longTip;
		mColor = preferredColor;
		mTrackingId = tid;
	}

	/**
	 * Color.parseColor accepts forms such as "#FF0000", giving 0xFFFF0000. If the text is
	 * rejected, the error is only printed and the color stays 0, the int default, which is fully
	 * transparent.
	 */
	public PromotionInfo(String shortTip, String longTip, String preferredColor, String tid) {
		mShortTip = shortTip;
		mLongTip = longTip;
		try {
			mColor = Color.parseColor(preferredColor);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		mTrackingId = tid;
	}

	/**
	 * Must read the fields in the same order as writeToParcel writes them.
	 */
	protected PromotionInfo(Parcel in) {
		mShortTip = in.readString();
		mLongTip = in.readString();
		mColor = in.readInt();
		mTrackingId = in.readString();
	}

	public static final Creator<PromotionInfo> CREATOR = new Creator<PromotionInfo>() {
		@Override
		public PromotionInfo createFromParcel(Parcel in) {
			return new PromotionInfo(in);
		}

		@Override
		public PromotionInfo[] newArray(int size) {
			return new PromotionInfo[size];
		}
	};

	public String getShortTip() {
		return mShortTip;
	}

	public String getLongTip() {
		return mLongTip;
	}

	public int preferredColor() {
		return mColor;
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(mShortTip);
		out.writeString(mLongTip);
		out.writeInt(mColor);
		out.writeString(mTrackingId);
	}
}
