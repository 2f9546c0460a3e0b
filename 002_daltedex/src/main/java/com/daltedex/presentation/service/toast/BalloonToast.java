/*
 * A toast that adds two string attributes, read from the XML attributes "balloonType" and
 * "balloonPresent", and carries them through a Parcel. Its parse, click, clear, show, forbid and
 * dump hooks do nothing.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BalloonToast extends PresentToast {
    /**
     * Lets Android rebuild a BalloonToast from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<BalloonToast> CREATOR = new Parcelable.Creator<BalloonToast>() {
        @Override public BalloonToast createFromParcel(Parcel in) {
            return new BalloonToast(in);
        }

        @Override public BalloonToast[] newArray(int size) {
            return new BalloonToast[size];
        }
    };
    private String mType;
    private String mPresent;

    public BalloonToast(Parcel in) {
        super(in);
    }

    public BalloonToast(XmlPullParser parser) {
        super(parser);
        // With a null namespace, a missing attribute gives null, so either field may be null.
        mType = parser.getAttributeValue(null, "balloonType");
        mPresent = parser.getAttributeValue(null, "balloonPresent");
    }

    public String getType() {
        return mType;
    }

    public String getPresentType() {
        return mPresent;
    }

    @Override public void postParse(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {

    }

    @Override protected void onClicked() {

    }

    @Override protected void onCleared() {

    }

    @Override protected void onShown() {

    }

    @Override protected void onForbidden() {

    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        // Reads in the same order writeToParcelSpecial writes, so type comes before present.
        mType = in.readString();
        mPresent = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        // Null values are written as-is and read back as null.
        dest.writeString(mType);
        dest.writeString(mPresent);
    }

    @Override
    protected void dumpSpecial() {

    }
}
