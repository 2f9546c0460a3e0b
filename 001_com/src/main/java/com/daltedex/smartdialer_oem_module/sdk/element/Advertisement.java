/*
 * Holds one call-related ad: a scenario bit mask, title and subtitle, two image URIs, a navigation
 * link and a tracking id. It can be built from raw strings, from the network-layer ad object, or
 * from a Parcel. The navigation link is kept twice, as a CTUrl and as its string, and only the
 * string crosses the Parcel, so the CTUrl is rebuilt on read. doAction reports the click for the
 * tracking id and then passes the title and link string to PermissionQueryDialog with the stored
 * Context.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.touchlife.view.PermissionQueryDialog;

/**
 * An ad shown around a call. The Context is never parcelled, so an instance rebuilt from a Parcel
 * takes the SDK's context.
 */
public class Advertisement implements android.os.Parcelable {
    private Context mContext;
    /**
     * Each scenario is a separate bit, so mScenarios can hold several at once; for example 0x01 |
     * 0x08 = 9 marks an ad for both before an incoming and before an outgoing call.
     */
    public static int SCENARIO_BEFORE_INCOMING_CALL = 0x01;
    public static int SCENARIO_DURING_INCOMING_CALL = 0x02;
    public static int SCENARIO_END_INCOMING_CALL = 0x04;
    public static int SCENARIO_BEFORE_OUTGOING_CALL = 0x08;
    public static int SCENARIO_DURING_OUTGOING_CALL = 0x10;
    public static int SCENARIO_END_OUTGOING_CALL = 0x20;

    private int mScenarios;
    private String mTitle;
    private String mSubTitle;
    private Uri mLargeImageUrl;
    private Uri mSmallImageUrl;
    private CTUrl mNavigationUrl;
    private String mNavigationUrlStr;
    private String mTrackingId;

    public Advertisement(Context context, String scenarioType, String title, String subTitle,
                         String largeImageUrl, String smallImageUrl, String navigationUrl, String trackingId) {
        mContext = context;

        // scenarioType must be a decimal number string such as "9"; Integer.parseInt throws
        // NumberFormatException on null or non-numeric text.
        mScenarios = Integer.parseInt(scenarioType);
        mTitle = title;
        mSubTitle = subTitle;
        mLargeImageUrl = Uri.parse(largeImageUrl);
        mSmallImageUrl = Uri.parse(smallImageUrl);
        mNavigationUrl = new CTUrl(navigationUrl);
        mNavigationUrlStr = navigationUrl;
        mTrackingId = trackingId;
    }

    public Advertisement(Context context, com.daltedex.phoneservice.netservice.Advertisement ad) {
        mContext = context;
        mScenarios = ad.getScenario();
        mTitle = ad.getTitle();
        mSubTitle = ad.getSubTitle();
        mLargeImageUrl = ad.getLargeImage();
        mSmallImageUrl = ad.getSmallImage();
        mNavigationUrl = ad.getNavigationUrl();
        // An absent navigation URL is stored as an empty string rather than null, so the string
        // field that is parcelled and opened in doAction is filled on this path too.
        mNavigationUrlStr = mNavigationUrl != null ? mNavigationUrl.toString() : "";
        mTrackingId = ad.getTrackingId();
    }

    protected Advertisement(Parcel in) {
        mContext = PhoneServiceManager.getContext();
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later value.
        mScenarios = in.readInt();
        mTitle = in.readString();
        mSubTitle = in.readString();
        mLargeImageUrl = in.readParcelable(Uri.class.getClassLoader());
        mSmallImageUrl = in.readParcelable(Uri.class.getClassLoader());
        mNavigationUrlStr = in.readString();
        mNavigationUrl = new CTUrl(mNavigationUrlStr);
        mTrackingId = in.readString();
    }

    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };

    public void doAction(int controlType) {
        PhoneServiceManager manager = DalteDexPhoneService.getInstance().getPhoneService();
        // Tracking runs only when the SDK currently has a phone service manager, but the URL is
        // opened in either case.
        if (manager != null)
            PhoneServiceManager.track(mTrackingId, controlType);

        PermissionQueryDialog.openUrlOrQuery(mContext, mTitle, mNavigationUrlStr, "callerid");
    }

    public int getScenarios() {
        return mScenarios;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public Uri getLargeImageUrl() {
        return mLargeImageUrl;
    }

    public Uri getSmallImageUrl() {
        return mSmallImageUrl;
    }

    protected CTUrl getNavigationUrl() {
        return mNavigationUrl;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order of Advertisement(Parcel). Neither the Context nor the
        // CTUrl object is written, only the navigation string.
        dest.writeInt(mScenarios);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeParcelable(mLargeImageUrl, flags);
        dest.writeParcelable(mSmallImageUrl, flags);
        dest.writeString(mNavigationUrlStr);
        dest.writeString(mTrackingId);
    }
}
