package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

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
