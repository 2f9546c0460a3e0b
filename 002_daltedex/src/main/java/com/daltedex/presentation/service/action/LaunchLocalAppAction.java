package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="launchLocalApp": starts an app of the device through the host (driver.launchApp) by
 * packageName and/or intent (an intent action) with optional data (a URI). When packageName is
 * given but not installed, the page fallbackUrl is opened instead (driver.openUrl, titled by title
 * or the toast's display); without a fallback the toast is not shown (meetCondition). requestToken
 * is passed as the driver's needWait. It waits for no host event.
 */
public class LaunchLocalAppAction extends PresentAction {

    private static final String TAG = "LaunchLocalAppAction";

    private final String mPackageName;
    private final String mIntent;
    private final String mData;
    private final String mFallbackUrl;
    private final String mTitle;
    private final boolean mNeedWait;

    /** packageName or intent is required. */
    public LaunchLocalAppAction(XmlPullParser parser) {
        super(parser);
        mPackageName = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_PACKAGE_NAME);
        mIntent = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_INTENT);
        if (TextUtils.isEmpty(mPackageName) && TextUtils.isEmpty(mIntent)) {
            throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_PACKAGE_NAME);
        }
        mData = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_DATA);
        mFallbackUrl = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_FALLBACK_URL);
        mTitle = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_TITLE);
        mNeedWait = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_REQUEST_TOKEN, false);
    }

    private boolean isAppMissing() {
        return !TextUtils.isEmpty(mPackageName)
                && PresentationSystem.getInstance().getPackageInfo(mPackageName) == null;
    }

    /** The app is there, or there is a page to fall back to. */
    @Override
    public boolean meetCondition() {
        return !isAppMissing() || !TextUtils.isEmpty(mFallbackUrl);
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        IActionDriver driver = getDriver();
        if (driver == null) {
            return;
        }
        if (askConfirmFirst(pt, confirmed)) {
            return;
        }
        boolean done = false;
        try {
            if (!isAppMissing()) {
                done = driver.launchApp(mPackageName, mIntent, mData, null, null, mNeedWait) > 0;
            } else if (!TextUtils.isEmpty(mFallbackUrl)) {
                String title = TextUtils.isEmpty(mTitle) ? pt.getDisplay() : mTitle;
                done = driver.openUrl(mFallbackUrl, title, mNeedWait);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!done) {
            PresentationSystem.getInstance().clickException(pt);
        }
        finishClick(pt);
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "packageName: " + mPackageName + " intent: " + mIntent + " data: " + mData
                    + " fallbackUrl: " + mFallbackUrl);
        }
    }
}
