/*
 * A ToolbarToast variant that also carries four optional string attributes: rom, skinPackageName,
 * minSdkVersion and maxSdkVersion. They are read from XML without parsing or validation, and
 * travel through a Parcel in a fixed order. An absent attribute leaves its field null.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class SkinToolbarToast extends ToolbarToast {

    /**
     * None of these fields has an initializer. An initializer would run after the superclass
     * constructor returns and would overwrite any value set during it.
     */
    private String mRom;
    private String mSkinPackageName;
    private String mMinSdkVerson;
    private String mMaxSdkVerson;

    /**
     * super(xpp) runs the base parsing first. These attributes never make this constructor throw,
     * so generate does not reject a skin toast over them.
     */
    public SkinToolbarToast(XmlPullParser xpp) {
        super(xpp);

        String value = null;
        value = xpp.getAttributeValue(null, "rom");
        if (value != null) {
            this.mRom = value;
        }
        value = xpp.getAttributeValue(null, "skinPackageName");
        if (value != null) {
            this.mSkinPackageName = value;
        }
        value = xpp.getAttributeValue(null, "minSdkVersion");
        if (value != null) {
            this.mMinSdkVerson = value;
        }
        value = xpp.getAttributeValue(null, "maxSdkVersion");
        if (value != null) {
            this.mMaxSdkVerson = value;
        }

    }

    public SkinToolbarToast(Parcel in) {
        super(in);

    }

    /**
     * The read order must match writeToParcelSpecial exactly: rom, package name, min, then max.
     * readString gives back null for a null that was written.
     */
    @Override
    protected void readFromParcelSpecial(Parcel in) {
        this.mRom = in.readString();
        this.mSkinPackageName = in.readString();
        this.mMinSdkVerson = in.readString();
        this.mMaxSdkVerson = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(this.mRom);
        dest.writeString(this.mSkinPackageName);
        dest.writeString(this.mMinSdkVerson);
        dest.writeString(this.mMaxSdkVerson);
    }

    public void setRom(String rom) {
        this.mRom = rom;
    }

    public String getRom() {
        return mRom;
    }

    /**
     * This accessor pair wraps mSkinPackageName, the field filled from the skinPackageName
     * attribute, despite the different name.
     */
    public void setExtraPackageName(String extraPackageName) {
        mSkinPackageName = extraPackageName;
    }

    public String getExtraPackageName() {
        return mSkinPackageName;
    }

    public void setMinSdkVersion(String minSdkVerson) {
        this.mMinSdkVerson = minSdkVerson;
    }

    public String getMinSdkVersion() {
        return mMinSdkVerson;
    }

    public static final Parcelable.Creator<SkinToolbarToast> CREATOR = new Parcelable.Creator<SkinToolbarToast>() {

        @Override
        public SkinToolbarToast createFromParcel(Parcel source) {
            return new SkinToolbarToast(source);
        }

        @Override
        public SkinToolbarToast[] newArray(int size) {
            return new SkinToolbarToast[size];
        }
    };

}
