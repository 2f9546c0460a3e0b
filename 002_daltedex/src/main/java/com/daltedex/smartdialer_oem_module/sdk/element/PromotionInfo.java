/*
 * Holds a short and a long promotion tip, a display color as an ARGB int and a tracking id, and
 * carries them as a Parcelable. The color comes either directly as an int or parsed from a color
 * string. Only the int travels in the parcel.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class PromotionInfo implements Parcelable {

    private String mShortTip;
    private String mLongTip;
    private int mColor;
    private String mTrackingId;

    public PromotionInfo(final String shortTip, final String longTip, final int color, final String trackingId) {
        this.mShortTip = shortTip;
        this.mLongTip = longTip;
        this.mColor = color;
        this.mTrackingId = trackingId;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
     * 0xFFFF0000. On an IllegalArgumentException the trace is printed and mColor keeps its default
     * 0, which is fully transparent black.
     */
    public PromotionInfo(final String shortTip, final String longTip, final String color, final String trackingId) {
        this.mShortTip = shortTip;
        this.mLongTip = longTip;
        try {
            mColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        this.mTrackingId = trackingId;
    }

    /**
     * The read order matches writeToParcel: short tip, long tip, color, tracking id.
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShortTip);
        dest.writeString(mLongTip);
        dest.writeInt(mColor);
        dest.writeString(mTrackingId);
    }
}
