package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;

import org.xmlpull.v1.XmlPullParser;

/**
 * A full-screen web page (tag "fullscreenToast"). filePath (required) is the page's source: a
 * package ending in ".zip" or a single page ending in ".htm"; anything else is refused
 * (IllegalArgumentException, so the factory skips the element). showPath is the page to open:
 * inside the unpacked package for a ".zip" (FULLSCREEN_URL_NAME, "index.htm", when absent), the
 * file itself for a ".htm" (filePath when absent); a given showPath must end in ".htm".
 */
public class FullscreenToast extends PresentToast {

    /** No initializers: both are parcelled (see PresentToast). */
    private String mFilePath;
    private String mShowPath;

    public FullscreenToast(XmlPullParser xpp) {
        super(xpp);
        mFilePath = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_FULLSCREEN_FILE_PATH);
        boolean zip = mFilePath.endsWith(PresentConfigXmlTag.POSTFIX_FILE_PATH_ZIP);
        if (!zip && !mFilePath.endsWith(PresentConfigXmlTag.POSTFIX_FILE_PATH_HTML)) {
            throw new IllegalArgumentException(PresentConfigXmlTag.TOAST_ATTR_FULLSCREEN_FILE_PATH);
        }
        mShowPath = PresentConfigParser.getAttr(xpp, PresentConfigXmlTag.TOAST_ATTR_FULLSCREEN_SHOW_PATH,
                zip ? PresentConfigXmlTag.FULLSCREEN_URL_NAME : mFilePath);
        if (!mShowPath.endsWith(PresentConfigXmlTag.POSTFIX_FILE_PATH_HTML)) {
            throw new IllegalArgumentException(PresentConfigXmlTag.TOAST_ATTR_FULLSCREEN_SHOW_PATH);
        }
    }

    public FullscreenToast(Parcel in) {
        super(in);
    }

    /** The package (".zip") or page (".htm") to fetch. */
    public String getFilePath() {
        return mFilePath;
    }

    /** The page to open: in the unpacked package for a ".zip", the page itself for a ".htm". */
    public String getShowPath() {
        return mShowPath;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.d("Noah", "filePath: " + mFilePath + "\nshowPath: " + mShowPath);
        }
    }

    @Override
    protected void readFromParcelSpecial(Parcel in) {
        mFilePath = in.readString();
        mShowPath = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeString(mShowPath);
    }

    public static final Parcelable.Creator<FullscreenToast> CREATOR = new Parcelable.Creator<FullscreenToast>() {
        @Override
        public FullscreenToast createFromParcel(Parcel source) {
            return new FullscreenToast(source);
        }

        @Override
        public FullscreenToast[] newArray(int size) {
            return new FullscreenToast[size];
        }
    };
}
