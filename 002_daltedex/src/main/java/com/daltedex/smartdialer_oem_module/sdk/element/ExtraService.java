/*
 * Turns a network entity, or raw strings, into one action slot of a caller detail and carries it
 * between processes as a Parcelable. When doAction is called, the slot first reports its tracking
 * id and then dispatches on the type string to a URL page, an app intent, the dialer, an SMS
 * composer or a map. The same type strings also choose the icon file in getIconName. Instances
 * hold a Context, so doAction needs a live one from the constructor or from PhoneService.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.netservice.ExtraServiceEntity;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.touchlife.view.PermissionQueryDialog;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.TelephonyUtil;

/**
 * One action slot of a caller detail, carried across processes as a Parcelable. The Context is not
 * written to the parcel, so an instance rebuilt from a Parcel takes the SDK's context.
 */
public class ExtraService implements Parcelable {

    /**
     * Slot types are compared with equals in doAction and getIconName. Introduction and hours
     * start no action in doAction, and only hours gets an icon.
     */
    public static final String SLOT_TYPE_PHONE = "phone"; // link to phonedialer
    public static final String SLOT_TYPE_ADDRESS = "address";
    public static final String SLOT_TYPE_INTRODUCTION = "introduction";
    public static final String SLOT_TYPE_HOURS = "hours";
    public static final String SLOT_TYPE_COUPON = "coupon"; // coupon & deal share the same jump logic
    public static final String SLOT_TYPE_DEAL = "deal"; // link to url
    public static final String SLOT_TYPE_SMS = "sms";
    public static final String SLOT_TYPE_OFFICIALSITE = "officialsite";
    public static final String SLOT_TYPE_WEBSITE = "website";
    public static final String SLOT_TYPE_INTENT = "intent";

    private String mType;
    private String mTitle;
    private Uri mIconUrl;
    private CTUrl mNavigationUrl;
    /**
     * The URL is kept as a string beside the CTUrl because the string is what gets parcelled and
     * what doAction passes on. It is "" when the entity has no URL.
     */
    private String mNavigationUrlStr;

    /**
     * Only the entity constructor sets this. Slots built from strings keep it null, so an intent
     * slot built that way does nothing.
     */
    private Intent mLauchAppIntent;
    private String mTrackingId;

    private Context mContext;
    private String mPhoneNumber;
    /**
     * This is the number being looked up. SMS slots fall back to it when the slot has no number of
     * its own.
     */
    private String mQueryNumber;
    private String mSmsContent;

    /**
     * extra must be non-null. A null navigation URL leaves mNavigationUrl null and
     * mNavigationUrlStr "".
     */
    public ExtraService(Context ctx, final String querynumber, final ExtraServiceEntity extra) {
        mContext = ctx;
        this.mType = extra.getType();
        this.mTitle = extra.getTitle();
        this.mIconUrl = extra.getIconUrl();
        this.mNavigationUrl = extra.getNavigationUrl();
        this.mNavigationUrlStr = (mNavigationUrl != null) ? mNavigationUrl.toString() : "";
        this.mLauchAppIntent = extra.getLaunchAppIntent();
        this.mTrackingId = extra.getTrackingId();
        this.mPhoneNumber = extra.getPhoneNumber();
        this.mQueryNumber = querynumber;
        this.mSmsContent = extra.getSmsContent();
    }

    protected ExtraService(final Context ctx, final String type, final String title, final String icon,
                           final String url, final String sms, final String querynumber, final String tel, final String trackingId) {
        mContext = ctx;
        this.mType = type;
        this.mTitle = title;
        this.mIconUrl = Uri.parse(icon);
        this.mNavigationUrl = new CTUrl(url);
        this.mNavigationUrlStr = url;
        this.mTrackingId = trackingId;
        this.mPhoneNumber = tel;
        this.mQueryNumber = querynumber;
        this.mSmsContent = sms;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. mNavigationUrl is rebuilt
     * from the string, so a slot whose entity had no URL comes back holding a CTUrl of "" rather
     * than null.
     */
    protected ExtraService(Parcel in) {
        mContext = PhoneService.getContext();
        mType = in.readString();
        mTitle = in.readString();
        mIconUrl = in.readParcelable(Uri.class.getClassLoader());
        mNavigationUrlStr = in.readString();
        mNavigationUrl = new CTUrl(mNavigationUrlStr);
        mLauchAppIntent = in.readParcelable(Intent.class.getClassLoader());
        mTrackingId = in.readString();
        mPhoneNumber = in.readString();
        mQueryNumber = in.readString();
        mSmsContent = in.readString();
    }

    public static final Creator<ExtraService> CREATOR = new Creator<ExtraService>() {
        @Override
        public ExtraService createFromParcel(Parcel in) {
            return new ExtraService(in);
        }

        @Override
        public ExtraService[] newArray(int size) {
            return new ExtraService[size];
        }
    };

    /**
     * mType must be non-null, or the first equals throws. Tracking is skipped when no PhoneService
     * is available, but the action still runs. position is passed only to tracking. An intent slot
     * with a null intent, or an unknown type, fails every branch and does nothing.
     */
    public void doAction(int position) {
        PhoneService ps = DalteDexPhoneService.getInstance().getPhoneService();
        if (ps != null)
            ps.trackUserBehavior(mTrackingId, position);
        if (mType.equals(SLOT_TYPE_WEBSITE) || mType.equals(SLOT_TYPE_OFFICIALSITE)
                || mType.equals(SLOT_TYPE_COUPON) || mType.equals(SLOT_TYPE_DEAL)) {
            // All four URL-based types share this path and pass the title and the string form of
            // the URL.
            PermissionQueryDialog.startUrlWithNetQuery(mContext, mTitle, mNavigationUrlStr, "callerid");
        } else if (mType.equals(SLOT_TYPE_INTENT) && mLauchAppIntent != null) {
            IntentUtil.startIntent(mContext, mLauchAppIntent);
        } else if (mType.equals(SLOT_TYPE_PHONE)) {
            TelephonyUtil.callPhone(mContext, mPhoneNumber);
        } else if (mType.equals(SLOT_TYPE_SMS)) {
            // The slot's own number wins. The queried number is used only when the slot has none
            // (null, or "" once the slot has been read back from the cache).
            final String defaultNumber = !TextUtils.isEmpty(mPhoneNumber) ? mPhoneNumber : mQueryNumber;
            IntentUtil.sendMessage(mContext, defaultNumber, mSmsContent);
        } else if (mType.equals(SLOT_TYPE_ADDRESS)) {
            // The title, not a URL or a number, is what the map is opened with.
            IntentUtil.openMap(mContext, mTitle);
        }
    }

    public CTUrl getUrl() {
        return mNavigationUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public Uri getIconUrl() {
        return mIconUrl;
    }

    /**
     * Returns null for sms, intent, introduction and unknown types, so callers must handle null.
     */
    public String getIconName() {
        if (mType.equals(SLOT_TYPE_DEAL))
            return "detail_deal.png";
        if (mType.equals(SLOT_TYPE_COUPON))
            return "detail_coupon.png";
        if (mType.equals(SLOT_TYPE_ADDRESS))
            return "detail_address.png";
        if (mType.equals(SLOT_TYPE_OFFICIALSITE) || mType.equals(SLOT_TYPE_WEBSITE))
            return "detail_website.png";
        if (mType.equals(SLOT_TYPE_PHONE))
            return "detail_phone.png";
        if (mType.equals(SLOT_TYPE_HOURS))
            return "detail_hours.png";
        return null;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getType() {
        return mType;
    }

    protected String getSmsContent() {
        return mSmsContent;
    }

    protected String getPhoneNumber() {
        return mPhoneNumber;
    }

    protected String getQueryNumber() {
        return mQueryNumber;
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
        // The order must stay in step with the Parcel constructor field by field. The Context is
        // not written.
        dest.writeString(mType);
        dest.writeString(mTitle);
        dest.writeParcelable(mIconUrl, flags);
        dest.writeString(mNavigationUrlStr);
        dest.writeParcelable(mLauchAppIntent, flags);
        dest.writeString(mTrackingId);
        dest.writeString(mPhoneNumber);
        dest.writeString(mQueryNumber);
        dest.writeString(mSmsContent);
    }

}
