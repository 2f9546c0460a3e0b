package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * A toast shown when a free call hangs up (tag "freecallHangupToast"): text getDisplay(),
 * picture getImageUrl(). Its own attribute adsType, the kind of promotion it carries (null when
 * absent).
 */
public class FreecallHangupToast extends PresentToast {

    /** No initializer: it is parcelled (see PresentToast). */
    private String mAdsType;

    public FreecallHangupToast(XmlPullParser xpp) {
        super(xpp);
        mAdsType = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_ADS_TYPE);
    }

    public FreecallHangupToast(Parcel in) {
        super(in);
    }

    public String getAdsType() {
        return mAdsType;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.d("Noah", "adsType: " + mAdsType);
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mAdsType = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mAdsType);
    }

    public static final Parcelable.Creator<FreecallHangupToast> CREATOR = new Parcelable.Creator<FreecallHangupToast>() {
        @Override
        public FreecallHangupToast createFromParcel(Parcel source) {
            return new FreecallHangupToast(source);
        }

        @Override
        public FreecallHangupToast[] newArray(int size) {
            return new FreecallHangupToast[size];
        }
    };
}
