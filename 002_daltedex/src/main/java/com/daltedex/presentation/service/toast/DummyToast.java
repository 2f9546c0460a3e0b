package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

/**
 * A toast with nothing to show (tag "dummyToast"): the host performs it, which runs its action
 * (performDummyToast). No fields of its own. VisualKeyboardDummyToast is not a subclass.
 */
public class DummyToast extends PresentToast {

    public DummyToast(XmlPullParser xpp) {
        super(xpp);
    }

    public DummyToast(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DummyToast> CREATOR = new Parcelable.Creator<DummyToast>() {
        @Override
        public DummyToast createFromParcel(Parcel source) {
            return new DummyToast(source);
        }

        @Override
        public DummyToast[] newArray(int size) {
            return new DummyToast[size];
        }
    };
}
