/*
 * A toast that names the page it switches from and the page it switches to. Both names are
 * required in XML. A missing one makes the constructor throw IllegalArgumentException, and
 * PresentToastFactory.generate turns that into a null result. The lifecycle hooks do nothing.
 * dumpSpecial logs both names when PresentationSystem.DUMPINFO is set.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SwitchPageToast extends PresentToast{

    private String fromPageName;
    private String toPageName;

    /**
     * Only null is rejected, so an empty string is accepted as a page name. fromPageName is
     * checked first, so when both are missing the message says "fromPageName".
     */
    public SwitchPageToast(XmlPullParser xpp) {
        super(xpp);
        String value = xpp.getAttributeValue(null,"fromPageName");
        if (value!=null){
            fromPageName = value;
        }else{
            throw new IllegalArgumentException("fromPageName");
        }
        value = xpp.getAttributeValue(null,"toPageName");
        if (value!=null){
            toPageName = value;
        }else{
            throw new IllegalArgumentException("toPageName");
        }
    }

    /**
     * The parcel path runs no null checks. The names are whatever readFromParcelSpecial reads.
     */
    public SwitchPageToast(Parcel in) {
        super(in);
    }

    /**
     * This toast has no child elements, so nothing is parsed after the start tag.
     */
    @Override
    public void postParse(XmlPullParser xpp) throws XmlPullParserException, IOException {

    }

    /**
     * The read order must mirror writeToParcelSpecial: fromPageName, then toPageName.
     */
    @Override
    protected void readFromParcelSpecial(Parcel in) {
        this.fromPageName = in.readString();
        this.toPageName = in.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(this.fromPageName);
        dest.writeString(this.toPageName);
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
    protected void onForbidden() {

    }

    @Override
    protected void dumpSpecial() {
        // Output is built and logged only when DUMPINFO is on, so nothing is formatted otherwise.
        if(PresentationSystem.DUMPINFO) {
            StringBuilder sb = new StringBuilder();
            sb.append("fromPageName: ").append(fromPageName).append("\n");
            sb.append("toPageName: ").append(toPageName).append("\n");
            Log.d("Noah", sb.toString());
        }
    }

    public String getFromPageName(){return fromPageName;}
    public String getToPageName(){return toPageName;}

    public static final Parcelable.Creator<SwitchPageToast> CREATOR
            = new Parcelable.Creator<SwitchPageToast>() {
        @Override
        public SwitchPageToast createFromParcel(Parcel in) {
            return new SwitchPageToast(in);
        }

        @Override
        public SwitchPageToast[] newArray(int size) {
            return new SwitchPageToast[size];
        }
    };
}
