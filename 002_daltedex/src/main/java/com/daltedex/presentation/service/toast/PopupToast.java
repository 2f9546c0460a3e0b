package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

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
