package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * A fixed entry placed in one of the host's extension points (tag "extensionStaticToast"; the
 * point and its conditions belong to its ExtensionPointFeature): text getDisplay(), picture
 * getImageUrl(). Its own attributes: type (null when absent) and extensionPosition, its place
 * among the point's entries (an int, 0 when absent; a bad number refuses the element).
 */
public class ExtensionStaticToast extends PresentToast {

    /** No initializers: both are parcelled (see PresentToast). */
    private String mType;
    private int mExtensionPosition;

    public ExtensionStaticToast(XmlPullParser xpp) {
        super(xpp);
        mType = xpp.getAttributeValue(null, PresentConfigXmlTag.TOAST_ATTR_TYPE);
        mExtensionPosition = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_EXTENSION_POSITION, 0);
    }

    public ExtensionStaticToast(Parcel in) {
        super(in);
    }

    public String getType() {
        return mType;
    }

    public int getExtensionPosition() {
        return mExtensionPosition;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.d("Noah", "type: " + mType + "\nextensionPosition: " + mExtensionPosition);
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mType = in.readString();
        mExtensionPosition = in.readInt();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mExtensionPosition);
    }

    public static final Parcelable.Creator<ExtensionStaticToast> CREATOR = new Parcelable.Creator<ExtensionStaticToast>() {
        @Override
        public ExtensionStaticToast createFromParcel(Parcel source) {
            return new ExtensionStaticToast(source);
        }

        @Override
        public ExtensionStaticToast[] newArray(int size) {
            return new ExtensionStaticToast[size];
        }
    };
}
