package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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
