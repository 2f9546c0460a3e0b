package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

/**
 * A status-bar notification (tag "statusbarToast"), shown by the host: title getDisplay(), text
 * getDescription(), picture getImageUrl(); isAllowClean() tells whether the user may swipe it away.
 * Shown under the status-bar quiet days. No fields of its own.
 */
public class StatusbarToast extends PresentToast {

    public StatusbarToast(XmlPullParser xpp) {
        super(xpp);
    }

    public StatusbarToast(Parcel in) {
        super(in);
    }

    /** Status-bar quiet days. */
    @Override
    public int getQuietKind() {
        return QUIET_KIND_STATUSBAR;
    }

    public static final Parcelable.Creator<StatusbarToast> CREATOR = new Parcelable.Creator<StatusbarToast>() {
        @Override
        public StatusbarToast createFromParcel(Parcel source) {
            return new StatusbarToast(source);
        }

        @Override
        public StatusbarToast[] newArray(int size) {
            return new StatusbarToast[size];
        }
    };
}
