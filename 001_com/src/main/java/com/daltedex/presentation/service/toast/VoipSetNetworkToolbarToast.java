/*
 * ToolbarToast subclass with no extra fields, made from the voipSetNetworkToast tag; being a
 * ToolbarToast, it also matches the toolbarToast tag and shares the toolbar quiet period in
 * PresentToastFactory.needQuiet.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class VoipSetNetworkToolbarToast extends ToolbarToast {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public VoipSetNetworkToolbarToast createFromParcel(Parcel source) {
            return new VoipSetNetworkToolbarToast(source);
        }

        @Override
        public VoipSetNetworkToolbarToast[] newArray(int size) {
            return new VoipSetNetworkToolbarToast[size];
        }

    };

    public VoipSetNetworkToolbarToast(XmlPullParser parser) {
        super(parser);
    }

    public VoipSetNetworkToolbarToast(Parcel parcel) {
        super(parcel);

    }
}
