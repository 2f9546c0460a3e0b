package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * A toast shown while the host starts (tag "startupToast"): picture getImageUrl(), shown for
 * getDuration() seconds. Shown under the startup quiet days. Its own attribute: showLogo (false
 * when absent), whether the host's logo is shown with it.
 */
public class StartupToast extends PresentToast {

    /** No initializer: it is parcelled (see PresentToast). */
    private boolean mShowLogo;

    public StartupToast(XmlPullParser xpp) {
        super(xpp);
        mShowLogo = PresentConfigParser.getBoolAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_SHOW_LOGO, false);
    }

    public StartupToast(Parcel in) {
        super(in);
    }

    public boolean isShowLogo() {
        return mShowLogo;
    }

    /** Startup quiet days. */
    @Override
    public int getQuietKind() {
        return QUIET_KIND_STARTUP;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.d("Noah", "showLogo: " + mShowLogo);
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mShowLogo = in.readInt() != 0;
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeInt(mShowLogo ? 1 : 0);
    }

    public static final Parcelable.Creator<StartupToast> CREATOR = new Parcelable.Creator<StartupToast>() {
        @Override
        public StartupToast createFromParcel(Parcel source) {
            return new StartupToast(source);
        }

        @Override
        public StartupToast[] newArray(int size) {
            return new StartupToast[size];
        }
    };
}
