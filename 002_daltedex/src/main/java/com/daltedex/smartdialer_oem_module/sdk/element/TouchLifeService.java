/*
 * Describes one service entry (title, identifier, URL, parent flag and optional children) and
 * launches it. doAction sends an explicit intent to a fixed activity class in the given package,
 * with the URL, identifier and title as extras plus flags marking a direct launch from SMS. Only
 * the title, identifier and URL go through a Parcel, so a rebuilt instance reports isParent false
 * and has null sub-services.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltedex.utils.IntentUtil;

public class TouchLifeService implements Parcelable
{

    private String mTitle;
    private String mIdentifier;
    private String mUrl;
    private boolean mIsParent;
    /**
     * May be null; SmsInfo always passes null.
     */
    private TouchLifeService[] mSubServices;

    public TouchLifeService(String title, String identifier, String url, boolean isParent, TouchLifeService[] subServices)
    {
        this.mTitle = title;
        this.mIdentifier = identifier;
        this.mUrl = url;
        this.mIsParent = isParent;
        this.mSubServices = subServices;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; the parent flag and
     * sub-services keep their defaults.
     */
    protected TouchLifeService(Parcel in)
    {
        mTitle = in.readString();
        mIdentifier = in.readString();
        mUrl = in.readString();
    }

    public boolean isParent()
    {
        return mIsParent;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public TouchLifeService[] getSubServices()
    {
        return mSubServices;
    }

    /**
     * 启动子服务
     *
     * @param context       context
     * @param targetPkgName 拨号器内部或OEM自己的target包名
     */
    public void doAction(Context context, String targetPkgName)
    {
        // The target is named by package plus class name, so it resolves only if that class exists
        // in targetPkgName; the retry_classname extra names a second activity class for the target
        // to use.
        Intent intent = new Intent();
        intent.setClassName(targetPkgName, "com.daltedex.touchlife.view.PermissionQueryDialog");
        intent.putExtra("com.daltedex.smartdialer.yellowpage.retry_classname",
                "com.daltedex.touchlife.TouchLifePageActivity");
        intent.putExtra("EXTRA_URL_STRING", mUrl);
        intent.putExtra("EXTRA_IDENTIFIER", mIdentifier);
        intent.putExtra("EXTRA_TITLE", mTitle);
        // Besides the service data, these extras tell the receiver to launch directly, that the
        // source is "sms" and that the call comes from another component.
        intent.putExtra("EXTRA_DIRECT_LAUNCH", true);
        intent.putExtra("EXTRA_FROM", "sms");
        intent.putExtra("called_from_other", true);
        IntentUtil.startIntent(context, intent);
    }

    public static final Creator<TouchLifeService> CREATOR = new Creator<TouchLifeService>()
    {
        @Override
        public TouchLifeService createFromParcel(Parcel in)
        {
            return new TouchLifeService(in);
        }

        @Override
        public TouchLifeService[] newArray(int size)
        {
            return new TouchLifeService[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the Parcel constructor; adding a field means changing both places
        // in the same order.
        dest.writeString(mTitle);
        dest.writeString(mIdentifier);
        dest.writeString(mUrl);
    }
}
