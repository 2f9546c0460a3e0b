package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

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
