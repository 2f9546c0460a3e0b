/*
 * Toast holding one integer limit read from the maxShowTime attribute and carried through a
 * Parcel; all of its display callbacks are empty.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolbarAdsToast extends PresentToast {

    /**
     * Stays 0 when the attribute is missing or not a valid integer, because the parse failure is
     * swallowed.
     */
    private int mMaxShowTime;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ToolbarAdsToast createFromParcel(Parcel source) {
            return new ToolbarAdsToast(source);
        }

        @Override
        public ToolbarAdsToast[] newArray(int size) {
            return new ToolbarAdsToast[size];
        }

    };

    public ToolbarAdsToast(Parcel parcel) {
        super(parcel);
    }

    public ToolbarAdsToast(XmlPullParser parser) {
        super(parser);
        String maxShowTime = parser.getAttributeValue(null, "maxShowTime");
        if (maxShowTime != null) {
            try {
                mMaxShowTime = Integer.parseInt(maxShowTime);
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel parcel) {
        // Read as an int to match the writeInt in writeToParcelSpecial.
        mMaxShowTime = parcel.readInt();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeInt(mMaxShowTime);
    }

    @Override
    public void postParse(XmlPullParser parser) throws XmlPullParserException, IOException {
    }

    @Override
    protected void onClicked() {
    }

    @Override
    protected void onCleared() {
    }

    @Override
    protected void onShown() {
    }

    @Override
    protected void onForbidden() {

    }

    @Override
    protected void dumpSpecial() {
    }

    public int getMaxShowTime() {
        return mMaxShowTime;
    }
}
