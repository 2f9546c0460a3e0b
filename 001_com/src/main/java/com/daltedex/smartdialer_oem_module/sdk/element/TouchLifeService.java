/*
 * Describes one service entry (title, identifier, url, parent flag and optional sub-services) that
 * SmsInfo builds from its JSON array. doAction opens the entry by sending an explicit intent to
 * another package. The title, identifier and url are written to a Parcel in that order.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.utils.IntentUtil;

public class TouchLifeService implements Parcelable {

    private String mTitle;
    private String mIdentifier;
    private String mUrl;
    private boolean mIsParent;
    /**
     * May be null; SmsInfo always passes null here.
     */
    private TouchLifeService[] mSubServices;
    public static final Creator CREATOR = new Creator() {
        @Override
        public TouchLifeService createFromParcel(Parcel in) {
            return new TouchLifeService(in);
        }

        @Override
        public TouchLifeService[] newArray(int size) {
            return new TouchLifeService[size];
        }
    };

    public TouchLifeService(String title, String identifier, String url, boolean parent, TouchLifeService[] subServices) {
        mTitle = title;
        mIdentifier = identifier;
        mUrl = url;
        mIsParent = parent;
        mSubServices = subServices;
    }

    /**
     * The read order must match writeToParcel: title, identifier, url.
     */
    protected TouchLifeService(Parcel in) {
        mTitle = in.readString();
        mIdentifier = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mIdentifier);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isParent() {
        return mIsParent;
    }

    public String getTitle() {
        return mTitle;
    }

    public TouchLifeService[] getSubServices() {
        return mSubServices;
    }

    /**
     * Builds an explicit intent for a fixed class inside packageName. It carries the retry
     * activity's class name, this entry's url, identifier and title, and flags for a direct launch
     * from SMS; IntentUtil.launchIntent then starts it with 0. The target package must contain
     * that class.
     */
    public void doAction(Context context, String packageName) {
        Intent i = new Intent();
        i.setClassName(packageName, "com.daltedex.touchlife.view.PermissionQueryDialog");
        i.putExtra("com.daltedex.smartdialer.yellowpage.retry_classname",
                "com.daltedex.touchlife.TouchLifePageActivity");
        i.putExtra("EXTRA_URL_STRING", mUrl);
        i.putExtra("EXTRA_IDENTIFIER", mIdentifier);
        i.putExtra("EXTRA_TITLE", mTitle);
        i.putExtra("EXTRA_DIRECT_LAUNCH", true);
        i.putExtra("EXTRA_FROM", "sms");
        i.putExtra("called_from_other", true);

        IntentUtil.launchIntent(context, i, 0);
    }
}
