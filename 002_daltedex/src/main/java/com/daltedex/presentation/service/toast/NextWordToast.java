package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A hint offered with the next-word suggestions (tag "nextWordToast"); getDisplay() is its text.
 * No fields of its own.
 */
public class NextWordToast extends PresentToast {

    public NextWordToast(XmlPullParser xpp) {
        super(xpp);
    }

    public NextWordToast(Parcel in) {
        super(in);
    }

    @Override
    public void postParse(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    protected void onShown() {
    }

    @Override
    protected void onClicked() {
    }

    @Override
    protected void onCleared() {
    }

    @Override
    protected void onForbidden() {
    }

    @Override
    protected void dumpSpecial() {
    }

    /** Nothing of its own to read or write. */
    @Override
    protected void readFromParcelSpecial(Parcel in) {
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<NextWordToast> CREATOR = new Parcelable.Creator<NextWordToast>() {
        @Override
        public NextWordToast createFromParcel(Parcel source) {
            return new NextWordToast(source);
        }

        @Override
        public NextWordToast[] newArray(int size) {
            return new NextWordToast[size];
        }
    };
}
