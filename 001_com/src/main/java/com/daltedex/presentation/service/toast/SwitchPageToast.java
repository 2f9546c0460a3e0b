/*
 * Toast naming a source page and a destination page, both required in the XML. A missing attribute
 * throws IllegalArgumentException, which PresentToastFactory.generate turns into a null result, so
 * such an element yields no toast. The two names travel through a Parcel and can be logged by
 * dumpSpecial, while the display callbacks do nothing.
 */
package com.daltedex.presentation.service.toast;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SwitchPageToast extends PresentToast {
    private String fromPageName;
    private String toPageName;


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public SwitchPageToast createFromParcel(Parcel source) {
            return new SwitchPageToast(source);
        }

        @Override
        public SwitchPageToast[] newArray(int size) {
            return new SwitchPageToast[size];
        }

    };

    public SwitchPageToast(XmlPullParser parser) {
        super(parser);

        // fromPageName is checked first, so when both attributes are missing the exception message
        // names fromPageName.
        String fromPageName = parser.getAttributeValue(null, "fromPageName");
        if (fromPageName != null) {
            this.fromPageName = fromPageName;
        } else {
            throw new IllegalArgumentException("fromPageName");
        }

        String toPageName = parser.getAttributeValue(null, "toPageName");
        if (toPageName != null) {
            this.toPageName = toPageName;
        } else {
            throw new IllegalArgumentException("toPageName");
        }
    }

    public SwitchPageToast(Parcel parcel) {
        super(parcel);

    }

    @Override
    protected void readFromParcelSpecial(Parcel parcel) {
        // Read order matches writeToParcelSpecial: the source page first, then the destination.
        fromPageName = parcel.readString();
        toPageName = parcel.readString();
    }

    @Override
    protected void writeToParcelSpecial(Parcel dest, int flags) {
        dest.writeString(fromPageName);
        dest.writeString(toPageName);
    }

    @Override
    public void postParse(XmlPullParser parser) throws XmlPullParserException, IOException {

    }

    @Override
    protected void onClicked() {

    }

    @Override
    protected void onCleared() {

    }

    @Override
    protected void onShown() {

    }

    @Override
    protected void onForbidden() {

    }


    @Override
    protected void dumpSpecial() {
        // Logs only when the PresentationSystem.DUMPINFO flag is set, writing both page names on
        // separate lines at debug level.
        if (PresentationSystem.DUMPINFO) {
            StringBuilder sb = new StringBuilder();
            sb.append("fromPageName: ");
            sb.append(fromPageName);
            sb.append("\n");

            sb.append("toPageName: ");
            sb.append(toPageName);
            sb.append("\n");

            Log.d("Noah", sb.toString());
        }

    }

    public String getFromPageName() {
        return fromPageName;
    }

    public String getToPageName() {
        return toPageName;
    }
}
