package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pop-up dialog (tag "popupToast"): title getDisplay(), text getDescription(), picture
 * getImageUrl(). No fields of its own.
 */
public class PopupToast extends PresentToast {

    public PopupToast(XmlPullParser xpp) {
        super(xpp);
    }

    public PopupToast(Parcel in) {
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

    public static final Parcelable.Creator<PopupToast> CREATOR = new Parcelable.Creator<PopupToast>() {
        @Override
        public PopupToast createFromParcel(Parcel source) {
            return new PopupToast(source);
        }

        @Override
        public PopupToast[] newArray(int size) {
            return new PopupToast[size];
        }
    };
}
