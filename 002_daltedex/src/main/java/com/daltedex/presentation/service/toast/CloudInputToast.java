package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A hint offered with the cloud input results (tag "cloudInputToast"); getDisplay() is its text.
 * No fields of its own.
 */
public class CloudInputToast extends PresentToast {

    public CloudInputToast(XmlPullParser xpp) {
        super(xpp);
    }

    public CloudInputToast(Parcel in) {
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

    public static final Parcelable.Creator<CloudInputToast> CREATOR = new Parcelable.Creator<CloudInputToast>() {
        @Override
        public CloudInputToast createFromParcel(Parcel source) {
            return new CloudInputToast(source);
        }

        @Override
        public CloudInputToast[] newArray(int size) {
            return new CloudInputToast[size];
        }
    };
}
