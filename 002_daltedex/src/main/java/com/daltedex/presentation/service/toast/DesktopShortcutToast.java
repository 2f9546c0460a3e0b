package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

/**
 * A launcher shortcut (tag "desktopShortcutToast"), made by the host: its name getDisplay(), its
 * picture getImageUrl(); a tap opens ShortcutActionHandler with the toast's id, which runs the
 * action. No fields of its own.
 */
public class DesktopShortcutToast extends PresentToast {

    public DesktopShortcutToast(XmlPullParser xpp) {
        super(xpp);
    }

    public DesktopShortcutToast(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DesktopShortcutToast> CREATOR = new Parcelable.Creator<DesktopShortcutToast>() {
        @Override
        public DesktopShortcutToast createFromParcel(Parcel source) {
            return new DesktopShortcutToast(source);
        }

        @Override
        public DesktopShortcutToast[] newArray(int size) {
            return new DesktopShortcutToast[size];
        }
    };
}
