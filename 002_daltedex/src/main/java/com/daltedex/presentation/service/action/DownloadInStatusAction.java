package com.daltedex.presentation.service.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * action="downloadInStatus": the host downloads url with its progress in the status bar
 * (driver.download), named by title, else appName, else the toast's display, and installs it when
 * done if needInstall. Before the download it asks the host's confirm dialog with the toast's
 * actionConfirm text, else (nonWiFiReminder, off WLAN) the host's non-WLAN message, else
 * (downloadConfirm) the host's download message; the download runs on the confirmed call.
 *
 * Host events: the download of url finished {url, path} (the path is kept), the install of that
 * path started {path}, and package packageName was added {packageName}. cleanAcknowledge
 * "downloadFinished", "installStarted" or "packageAdded" clears the toast on that event.
 */
public class DownloadInStatusAction extends PresentAction {

    private static final String TAG = "DownloadInStatusAction";

    private final String mUrl;
    private final String mTitle;
    private final String mPackageName;
    private final boolean mNeedInstall;
    private final boolean mDownloadConfirm;
    private final boolean mNonWifiReminder;
    /** Where the download of mUrl was saved, once the host reported it. */
    private volatile String mDownloadedPath;

    /** url is required; cleanAcknowledge must be one of the three events above. */
    public DownloadInStatusAction(XmlPullParser parser) {
        super(parser);
        mUrl = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_URL);
        String title = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_TITLE);
        mTitle = title != null ? title : parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_APP_NAME);
        mPackageName = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_PACKAGE_NAME);
        mNeedInstall = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_NEED_INSTALL, false);
        mDownloadConfirm = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_DOWNLOAD_CONFIRM, false);
        mNonWifiReminder = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_NON_WIFI_REMINDER, false);
        String clean = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
        if (clean != null) {
            if (clean.equalsIgnoreCase("downloadFinished")) {
                cleanAcknowledge = ACTION_DOWNLOAD_FINISHED;
            } else if (clean.equalsIgnoreCase("installStarted")) {
                cleanAcknowledge = ACTION_INSTALL_STARTED;
            } else if (clean.equalsIgnoreCase("packageAdded") && !TextUtils.isEmpty(mPackageName)) {
                cleanAcknowledge = ACTION_PACKAGE_ADDED;
            } else {
                throw new IllegalArgumentException(PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
            }
        }
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        IActionDriver driver = getDriver();
        if (driver == null) {
            return;
        }
        try {
            if (!confirmed) {
                String question = pt.getActionConfirm();
                if (TextUtils.isEmpty(question) && mNonWifiReminder && !isWifiConnected()) {
                    question = driver.getNonWifiMessage();
                }
                if (TextUtils.isEmpty(question) && mDownloadConfirm) {
                    question = driver.getDownloadConfirmMessage();
                }
                if (!TextUtils.isEmpty(question)) {
                    driver.showActionConfirmDialog(pt.getId(), question);
                    return;
                }
            }
            String title = !TextUtils.isEmpty(mTitle) ? mTitle : pt.getDisplay();
            driver.download(mUrl.hashCode(), mUrl, title, pt.getDescription(), mNeedInstall);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finishClick(pt);
    }

    private static boolean isWifiConnected() {
        Context context = PresentationSystem.getInstance().getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        if (args == null || args.length == 0) {
            return false;
        }
        switch (actionType) {
            case ACTION_DOWNLOAD_FINISHED:
                if (mUrl.equals(args[0])) {
                    if (args.length > 1) {
                        mDownloadedPath = args[1];
                    }
                    return true;
                }
                return false;
            case ACTION_INSTALL_STARTED:
                return mDownloadedPath != null && mDownloadedPath.equals(args[0]);
            case ACTION_PACKAGE_ADDED:
                return !TextUtils.isEmpty(mPackageName) && mPackageName.equals(args[0]);
            default:
                return false;
        }
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "url: " + mUrl + " title: " + mTitle + " needInstall: " + mNeedInstall
                    + " downloadConfirm: " + mDownloadConfirm + " nonWiFiReminder: " + mNonWifiReminder);
        }
    }
}
