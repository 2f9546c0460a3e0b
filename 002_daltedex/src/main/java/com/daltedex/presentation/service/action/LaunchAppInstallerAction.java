package com.daltedex.presentation.service.action;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.toast.PresentToast;

import java.io.File;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="launchAppInstaller": starts the installer (driver.autoInstall) for the package at url.
 * url is a local file (a path or file: URI) or a download address. For a download address the
 * file is the one the host reported for it ({url, path} download finished); when none has arrived
 * yet, a click has the host download it (driver.download, titled by title, else appName, else the
 * toast's display) and the installer starts when that download is reported. With autoInstall the
 * installer starts on every reported download of url, clicked or not.
 *
 * Host events: the download of url finished {url, path}, the install of the file started {path},
 * package packageName was added {packageName}. cleanAcknowledge "downloadFinished",
 * "installStarted" or "packageAdded" clears the toast on that event.
 */
public class LaunchAppInstallerAction extends PresentAction {

    private static final String TAG = "LaunchAppInstallerAction";

    private final String mUrl;
    private final String mLocalPath;
    private final String mTitle;
    private final String mPackageName;
    private final boolean mAutoInstall;
    /** The file the host reported for mUrl. */
    private volatile String mDownloadedPath;
    /** A click asked for the download: install once it is reported. */
    private volatile boolean mInstallWhenDownloaded;

    /** url is required; cleanAcknowledge must be one of the three events above. */
    public LaunchAppInstallerAction(XmlPullParser parser) {
        super(parser);
        mUrl = PresentConfigParser.requireAttr(parser, PresentConfigXmlTag.ACTION_ATTR_URL);
        if (mUrl.startsWith("/")) {
            mLocalPath = mUrl;
        } else if (mUrl.startsWith("file:")) {
            mLocalPath = Uri.parse(mUrl).getPath();
        } else {
            mLocalPath = null;
        }
        String title = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_TITLE);
        mTitle = title != null ? title : parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_APP_NAME);
        mPackageName = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_PACKAGE_NAME);
        mAutoInstall = PresentConfigParser.getBoolAttr(parser, PresentConfigXmlTag.ACTION_ATTR_AUTO_INSTALL, false);
        String clean = parser.getAttributeValue(null, PresentConfigXmlTag.ACTION_ATTR_CLEAN_ACKNOWLEDGE);
        if (clean != null) {
            if (clean.equalsIgnoreCase("downloadFinished") && mLocalPath == null) {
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

    /** The package file to install: the local url, else the reported download; null when absent. */
    private String getPackagePath() {
        String path = mLocalPath != null ? mLocalPath : mDownloadedPath;
        return path != null && new File(path).isFile() ? path : null;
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
        String path = getPackagePath();
        try {
            if (path != null) {
                driver.autoInstall(path);
            } else if (mLocalPath == null) {
                mInstallWhenDownloaded = true;
                String title = !TextUtils.isEmpty(mTitle) ? mTitle : pt.getDisplay();
                driver.download(mUrl.hashCode(), mUrl, title, pt.getDescription(), false);
            } else {
                PresentationSystem.getInstance().clickException(pt);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finishClick(pt);
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        if (args == null || args.length == 0) {
            return false;
        }
        switch (actionType) {
            case ACTION_DOWNLOAD_FINISHED:
                if (mLocalPath != null || !mUrl.equals(args[0]) || args.length < 2) {
                    return false;
                }
                mDownloadedPath = args[1];
                if (mAutoInstall || mInstallWhenDownloaded) {
                    mInstallWhenDownloaded = false;
                    IActionDriver driver = getDriver();
                    if (driver != null) {
                        try {
                            driver.autoInstall(args[1]);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            case ACTION_INSTALL_STARTED:
                String path = mLocalPath != null ? mLocalPath : mDownloadedPath;
                return path != null && path.equals(args[0]);
            case ACTION_PACKAGE_ADDED:
                return !TextUtils.isEmpty(mPackageName) && mPackageName.equals(args[0]);
            default:
                return false;
        }
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "url: " + mUrl + " packageName: " + mPackageName + " autoInstall: " + mAutoInstall
                    + " downloaded: " + mDownloadedPath);
        }
    }
}
