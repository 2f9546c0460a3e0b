package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * A background picture for the host (tag "backgroundImageToast"). The picture is getImageUrl(),
 * required here (IllegalArgumentException("imageUrl") when absent, so the factory skips the
 * element); its own attribute imageType says what the picture is for (null when absent).
 */
public class BackgroundImageToast extends PresentToast {

    /** No initializer: it is parcelled (see PresentToast). */
    private String mImageType;

    public BackgroundImageToast(XmlPullParser xpp) {
        super(xpp);
        if (imageUrl == null) {
            throw new IllegalArgumentException(PresentConfigXmlTag.TOAST_ATTR_IMAGE_URL);
        }
        mImageType = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_IMAGE_TYPE);
    }

    public BackgroundImageToast(Parcel in) {
        super(in);
    }

    public String getImageType() {
        return mImageType;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.d("Noah", "imageType: " + mImageType);
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mImageType = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mImageType);
    }

    public static final Parcelable.Creator<BackgroundImageToast> CREATOR = new Parcelable.Creator<BackgroundImageToast>() {
        @Override
        public BackgroundImageToast createFromParcel(Parcel source) {
            return new BackgroundImageToast(source);
        }

        @Override
        public BackgroundImageToast[] newArray(int size) {
            return new BackgroundImageToast[size];
        }
    };
}
