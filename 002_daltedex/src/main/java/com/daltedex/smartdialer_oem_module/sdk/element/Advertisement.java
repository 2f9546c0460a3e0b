/*
 * Wraps one advertisement shown around phone calls and carries it between processes as a
 * Parcelable. It is built either from a network AdvertisementEntity or from raw strings.
 * mScenarios is a bit mask of the SCENARIO_ flags that says at which call stages the ad applies.
 * The navigation URL travels through the parcel as a string, and the CTUrl is rebuilt from that
 * string on read. doAction records a tracking event and then opens the navigation URL.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.netservice.AdvertisementEntity;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.touchlife.view.PermissionQueryDialog;

public class Advertisement implements Parcelable {

    /**
     * Each flag is a distinct power of two, so stages combine by addition or bitwise OR. For
     * example, 8 + 16 = 24 selects before and during an outgoing call, and (24 &
     * SCENARIO_DURING_OUTGOING_CALL) != 0 tests for a single stage.
     */
    public static int SCENARIO_BEFORE_INCOMING_CALL = 1;
    public static int SCENARIO_DURING_INCOMING_CALL = 2;
    public static int SCENARIO_END_INCOMING_CALL = 4;
    public static int SCENARIO_BEFORE_OUTGOING_CALL = 8;
    public static int SCENARIO_DURING_OUTGOING_CALL = 16;
    public static int SCENARIO_END_OUTGOING_CALL = 32;

    private Context mContext;
    private int mScenarios;
    private String mTitle;
    private String mSubTitle;
    private Uri mLargeImageUrl;
    private Uri mSmallImageUrl;
    private CTUrl mNavigationUrl;
    private String mNavigationUrlStr;
    private String mTrackingId;

    public Advertisement(Context ctx, AdvertisementEntity advertisement) {
        mContext = ctx;
        mScenarios = advertisement.getScenarios();
        mTitle = advertisement.getTitle();
        mSubTitle = advertisement.getSubTitle();
        mLargeImageUrl = advertisement.getLargeImageUrl();
        mSmallImageUrl = advertisement.getSmallImageUrl();
        mNavigationUrl = advertisement.getNavigationUrl();
        // A missing navigation URL stays null in mNavigationUrl but is stored here as an empty
        // string. This means an ad built from an entity always has a non-null string for doAction
        // and for the parcel.
        mNavigationUrlStr = mNavigationUrl != null
                ? mNavigationUrl.toString() : "";
        mTrackingId = advertisement.getTrackingId();
    }

    /**
     * @param scenarios      一个int的值，样例：1 表示来电前，1+2 表示来电前和接听时，32+16 表示去电接听时和去电挂断时；
     * @param title          标题
     * @param subtitle       副标题
     * @param largeImageUrl  大图 url
     * @param smallImageUrl  小图 url
     * @param navigationUrl  用于打开浏览器的 url
     */
    public Advertisement(Context ctx, String scenarios, String title, String subtitle, String largeImageUrl, String smallImageUrl, String navigationUrl, String trackingId) {
        mContext = ctx;
        // scenarios must be a decimal integer string such as "3". Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, so no object is created in that case.
        mScenarios = Integer.parseInt(scenarios);
        mTitle = title;
        mSubTitle = subtitle;
        mLargeImageUrl = Uri.parse(largeImageUrl);
        mSmallImageUrl = Uri.parse(smallImageUrl);
        mNavigationUrl = new CTUrl(navigationUrl);
        mNavigationUrlStr = navigationUrl;
        mTrackingId = trackingId;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. mContext is not written,
     * so an instance rebuilt from a parcel takes the SDK's context.
     */
    protected Advertisement(Parcel in) {
        mContext = PhoneService.getContext();
        mScenarios = in.readInt();
        mTitle = in.readString();
        mSubTitle = in.readString();
        mLargeImageUrl = in.readParcelable(Uri.class.getClassLoader());
        mSmallImageUrl = in.readParcelable(Uri.class.getClassLoader());
        mNavigationUrlStr = in.readString();
        // The CTUrl is always rebuilt from the string. An ad built from an entity that had no URL
        // therefore comes back from a parcel holding a CTUrl made from the empty string, not null.
        mNavigationUrl = new CTUrl(mNavigationUrlStr);
        mTrackingId = in.readString();
    }

    /**
     * The tracking event is sent only when the SDK has a PhoneService, but the URL is opened
     * either way. when is passed unchanged along with the tracking id. After a parcel round trip,
     * mContext is the SDK context rather than the caller's.
     */
    public void doAction(int when) {
        PhoneService ps = DalteDexPhoneService.getInstance().getPhoneService();
        if (ps != null) {
            ps.trackUserBehavior(mTrackingId, when);
        }
        PermissionQueryDialog.startUrlWithNetQuery(mContext, mTitle, mNavigationUrlStr, "callerid");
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

    public String getTrackingId() {
        return mTrackingId;
    }

    protected CTUrl getNavigationUrl() {
        return mNavigationUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mScenarios);
        dest.writeString(mTitle);
        dest.writeString(mSubTitle);
        dest.writeParcelable(mLargeImageUrl, flags);
        dest.writeParcelable(mSmallImageUrl, flags);
        // The navigation URL is written in string form at this position, which is where the Parcel
        // constructor reads it back before rebuilding the CTUrl.
        dest.writeString(mNavigationUrlStr);
        dest.writeString(mTrackingId);
    }

    /**
     * Android's Parcel uses CREATOR to rebuild instances, and it delegates to the protected Parcel
     * constructor.
     */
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

}
