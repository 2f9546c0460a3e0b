/*
 * A toast with one optional integer limit, maxShowTime, read from XML and carried through a Parcel
 * as a single int. The lifecycle and dump hooks do nothing, and postParse reads no child elements.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolbarAdsToast extends PresentToast {

    /**
     * Stays 0 when maxShowTime is absent or is not a valid integer. No initializer: it would run
     * after PresentToast(Parcel) has read the value and reset it.
     */
    private int mMaxShowTime;

    /**
     * Examples: "5" gives 5, and "-3" gives -3, since there is no range check. "5.0", "" and "abc"
     * throw NumberFormatException, which is swallowed, so the field keeps its zero default. A bad
     * value never makes generate return null.
     */
    public ToolbarAdsToast(XmlPullParser xpp) {
        super(xpp);
        String value = xpp.getAttributeValue(null, "maxShowTime");
        if(value != null) {
            try {
                mMaxShowTime = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
    }

    public ToolbarAdsToast(Parcel in) {
        super(in);
    }

    @Override
    public void postParse(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // do nothing
    }

    /**
     * Exactly one int is read, matching the single writeInt in writeToParcelSpecial.
     */
    @Override
    protected void readFromParcelSpecial(Parcel in) {
        this.mMaxShowTime = in.readInt();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeInt(this.mMaxShowTime);
    }

    @Override
    protected void onShown() {

    }

    @Override
    protected void onClicked() {

    }

    @Override
    protected void onCleared() {

    }

    @Override
    protected void dumpSpecial() {

    }

    @Override
    protected void onForbidden() {

    }

    /**
     * An explicit "0" gives the same result as a missing or invalid attribute, so callers cannot
     * tell these cases apart.
     */
    public int getMaxShowTime() {
        return this.mMaxShowTime;
    }

    public static final Parcelable.Creator<ToolbarAdsToast> CREATOR = new Parcelable.Creator<ToolbarAdsToast>() {
        @Override
        public ToolbarAdsToast createFromParcel(Parcel source) {
            return new ToolbarAdsToast(source);
        }

        @Override
        public ToolbarAdsToast[] newArray(int size) {
            return new ToolbarAdsToast[size];
        }
    };
}
