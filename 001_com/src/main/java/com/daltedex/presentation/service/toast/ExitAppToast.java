/*
 * A toast variant that adds no state of its own: both constructors pass straight to PresentToast,
 * each hook has an empty body, and it writes nothing extra to a Parcel.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExitAppToast extends PresentToast {

    public ExitAppToast(XmlPullParser xpp) {
        super(xpp);
    }

    public ExitAppToast(Parcel in) {
        super(in);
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

    /**
     * Reads nothing, matching writeToParcelSpecial, which writes nothing; the two must stay in
     * step if fields are added.
     */
    @Override
    protected void readFromParcelSpecial(Parcel in) {
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
    }

    /**
     * Android looks up this static field by name when unparceling, and each instance is rebuilt
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ExitAppToast createFromParcel(Parcel source) {
            return new ExitAppToast(source);
        }

        @Override
        public ExitAppToast[] newArray(int size) {
            return new ExitAppToast[size];
        }};


}
