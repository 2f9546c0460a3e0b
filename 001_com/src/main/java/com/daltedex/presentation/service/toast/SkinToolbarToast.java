/*
 * Toolbar toast that adds four optional string settings from the XML attributes rom,
 * skinPackageName, minSdkVersion and maxSdkVersion, and carries them through a Parcel beside the
 * ToolbarToast data. A missing attribute leaves its field null, because the constructor assigns
 * only non-null values.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class SkinToolbarToast extends ToolbarToast {

    private String mRom;
    private String mSkinPackageName;
    private String mMinSdkVerson;
    private String mMaxSdkVerson;
    
    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public SkinToolbarToast createFromParcel(Parcel source) {
            return new SkinToolbarToast(source);
        }

        @Override
        public SkinToolbarToast[] newArray(int size) {
            return new SkinToolbarToast[size];
        }

    };

    public SkinToolbarToast(XmlPullParser parser) {
        super(parser);
        String rom = parser.getAttributeValue(null, "rom");
        if(rom != null) {
            mRom = rom;
        }
        String skinPackageName = parser.getAttributeValue(null, "skinPackageName");
        if(skinPackageName != null) {
            mSkinPackageName = skinPackageName;
        }
        String minSdkVerson = parser.getAttributeValue(null, "minSdkVersion");
        if(minSdkVerson != null) {
            mMinSdkVerson = minSdkVerson;
        }
        String maxSdkVerson = parser.getAttributeValue(null, "maxSdkVersion");
        if(maxSdkVerson != null) {
            mMaxSdkVerson = maxSdkVerson;
        }
    }

    public SkinToolbarToast(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected void readFromParcelSpecial(Parcel parcel) {
        // Reads the four strings in the exact order writeToParcelSpecial writes them; Parcel
        // values are positional, so adding a field means changing both methods in step.
        mRom = parcel.readString();
        mSkinPackageName = parcel.readString();
        mMinSdkVerson = parcel.readString();
        mMaxSdkVerson = parcel.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mRom);
        dest.writeString(mSkinPackageName);
        dest.writeString(mMinSdkVerson);
        dest.writeString(mMaxSdkVerson);
    }
    
    public void setRom(String rom) {
        mRom = rom;
    }

    public String getRom() {
        return mRom;
    }
    
    /**
     * The extra package name accessors read and write the field filled from the skinPackageName
     * attribute.
     */
    public void setExtraPackageName(String extra) {
        mSkinPackageName = extra;
    }

    public String getExtraPackageName() {
        return mSkinPackageName;
    }
    
    /**
     * The SDK version is kept as the raw attribute string and is never parsed to a number here.
     */
    public void setMinSdkVersion(String sdkVersion) {
        mMinSdkVerson = sdkVersion;
    }

    public String getMinSdkVersion() {
        return mMinSdkVerson;
    }

}
