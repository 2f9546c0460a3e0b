/*
 * A toast variant that carries two extra strings, a balloon type and a balloon present value. It
 * reads them from XML attributes or from a Parcel, and otherwise relies on PresentToast for its
 * state and behaviour.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BalloonToast extends PresentToast {
    private String mType;
    private String mPresent;

    public String getType() {
        return mType;
    }
    
    public String getPresentType() {
        return mPresent;
    }
    
    /**
     * Sets neither extra field here; they are filled only by readFromParcelSpecial.
     */
    public BalloonToast(Parcel in) {
        super(in);
    }

    public BalloonToast(XmlPullParser xpp) {
        super(xpp);
        // Both reads run after super(xpp). getAttributeValue returns null for a missing attribute,
        // so either field may be null.
        mType = xpp.getAttributeValue(null, "balloonType");
        mPresent = xpp.getAttributeValue(null, "balloonPresent");
    }

    @Override
    public void postParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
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

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        // Reads in the same order writeToParcelSpecial writes, type before present. Changing one
        // order without the other swaps the two values.
        mType = in.readString();
        mPresent = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mPresent);
    }

    /**
     * Android finds this static field by its name when unparceling, and each instance is rebuilt
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BalloonToast createFromParcel(Parcel source) {
            return new BalloonToast(source);
        }

        @Override
        public BalloonToast[] newArray(int size) {
            return new BalloonToast[size];
        }};

}
