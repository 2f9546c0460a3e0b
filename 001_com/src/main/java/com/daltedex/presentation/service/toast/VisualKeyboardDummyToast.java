/*
 * Toast with no fields of its own, built from the visualKeyboardDummyToast tag; it keeps only the
 * base PresentToast state, and its parcel hooks and callbacks do nothing.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisualKeyboardDummyToast extends PresentToast {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public VisualKeyboardDummyToast createFromParcel(Parcel source) {
            return new VisualKeyboardDummyToast(source);
        }

        @Override
        public VisualKeyboardDummyToast[] newArray(int size) {
            return new VisualKeyboardDummyToast[size];
        }

    };

    /**
     * Declares IllegalArgumentException, which PresentToastFactory.generate catches and turns into
     * null; this class reads no attributes itself.
     */
    public VisualKeyboardDummyToast(XmlPullParser parser) throws IllegalArgumentException {
        super(parser);
    }

    public VisualKeyboardDummyToast(Parcel parcel) {
        super(parcel);
    }

    /**
     * With no extra fields, nothing is read or written beyond the base class data.
     */
    @Override
    protected void readFromParcelSpecial(Parcel parcel) {
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
    }

    @Override
    public void postParse(XmlPullParser parser) throws XmlPullParserException, IOException {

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
   
}
