package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

/**
 * A hint on the host's toolbar (tag "toolbarToast"). Shown under the toolbar quiet days. It has no
 * fields of its own and its parcel hooks stay empty: SkinToolbarToast and VoipSetNetworkToolbarToast
 * inherit its hooks, and SkinToolbarToast's own parcel hooks do not call these.
 */
public class ToolbarToast extends PresentToast {

    public ToolbarToast(XmlPullParser xpp) {
        super(xpp);
    }

    public ToolbarToast(Parcel in) {
        super(in);
    }

    /** Toolbar quiet days (PresentToastFactory.needQuiet tests ToolbarToast first). */
    @Override
    public int getQuietKind() {
        return QUIET_KIND_TOOLBAR;
    }

    public static final Parcelable.Creator<ToolbarToast> CREATOR = new Parcelable.Creator<ToolbarToast>() {
        @Override
        public ToolbarToast createFromParcel(Parcel source) {
            return new ToolbarToast(source);
        }

        @Override
        public ToolbarToast[] newArray(int size) {
            return new ToolbarToast[size];
        }
    };
}
