/*
 * Checks a remote version file for newer phone-number attribution data and, when it is newer,
 * downloads and installs it, followed where needed by a second Google data package.
 * updateWithCallback runs checkUpdate synchronously, which fills the version, URL and need-update
 * fields that the rest of the flow reads. downloadPhoneAttr and downloadGooglePhoneAttr then start
 * downloads whose completion arrives on the two main-looper handlers. Those handlers extract each
 * zip in an AsyncTask, install the data, store the new version in PrefUtil and report one result
 * to the callback at the end of the chain. update puts preference, network, strategy and interval
 * gates in front of that flow, and execute lets the timer call it.
 */
package com.daltedex.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpHelper;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAttrUpdater implements ITimerObserver{
    private static final String TAG = "PhoneAttrUpdater";
    private static final String VERSION_KEY = "version";
    private static final String GOOLGE_VERSION_KEY = "google_version";
    private static final String URL_KEY = "url";
    private static final String GOOGLE_URL_KEY = "google_url";
    private static final String UPDATE_DIR = "phoneAttrUpdate";
    private static final String UPDATE_GOOGLE_DIR = "googlePhoneAttrUpdate";

    /**
     * Receives the outcome of one updateWithCallback call; when both packages are needed, the
     * result is reported once, after the Google step.
     */
    public interface IPhoneAttrUpdateCallback
    {
        enum UpdateResult
        {
            NoUpdate,
            Success,
            Fail
        }

        void onUpdateFinished(UpdateResult result);
    }

    private Context mContext;
    /**
     * These stay null until downloadPhoneAttr or downloadGooglePhoneAttr runs; the handlers and
     * replacePhoneAttr read them, so they rely on a download having been started first.
     */
    private File mUpdateFileDir;
    private File mUpdateFile;
    private File mUpdateZipFile;
    private File mUpdateGoogleFileDir;
    private File mUpdateGoogleFile;

    /**
     * Both handlers are bound to the main looper, so handleMessage, onPostExecute and every
     * callback invocation from them run on the main thread.
     */
    private Handler mProgressHandler;
    private Handler mGoogleProgressHandler;
    private static final String PHONE_ATTR_UPDATE_NAME = "PhoneNumberAttr.img";
    private static final String PHONE_ATTR_GOOGLE_UPDATE_NAME = "google_attr_update.zip";
    private static final String PHONE_ATTR_NAME = "PhoneNumberAttr.img";
    private static final String PHONE_ATTR_UPDATE_ZIP_NAME = "PhoneNumberAttr.zip";

    /**
     * Filled by checkUpdate and written to PrefUtil only after a successful install, so a failed
     * install leaves the stored version older and the next check offers the same update again.
     */
    private int mNewVersion;
    private int mNewGoogleVersion;

    private boolean needUpdate = false;
    private boolean needUpdataGoogleAttr = false;
    /**
     * Set to true only after every JSON field in the version response has been read;
     * updateWithCallback stops with Fail when it is false.
     */
    private boolean mCheckSucceeded = false;
    private String mUpdateUrl;
    private String mUpdateGoogleUrl;

    private IPhoneAttrUpdateCallback mCallback;

    public PhoneAttrUpdater(Context ctx)
    {
        mContext = ctx;
        mProgressHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // here we should check downloading state of SingleFileDownloader
                // since the handler we passed to it is based on main thread, the handling work will in main thread too
                super.handleMessage(msg);
                // msg.what carries the downloader's state: 200 means the zip is complete and -1
                // means failure; any other value falls through both branches and is ignored.
                int progress = msg.what;
                // 200: download finished, -1: download failed
                if (progress == 200) {
                TLog.e(TAG, "download attr img success");
                    new AsyncTask<Void, Void, Boolean>()
                    {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // The downloader wrote the zip into mUpdateFileDir; extracting it in
                            // place produces the image file that replacePhoneAttr later copies out
                            // through mUpdateFile.
                            File imgFile = new File(mUpdateFileDir,PHONE_ATTR_UPDATE_ZIP_NAME);
                            boolean result = ZipCompressor.extract(imgFile, mUpdateFileDir);
                            if (!result) {
                                Log.e(TAG, "extract attr data failed!");
                                return false;
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            Log.e(TAG, "extract attr zip :" + aBoolean);
                            // On extraction failure the temporary directory is removed, the Google
                            // step is skipped and Fail is reported.
                            if (!aBoolean) {
                                deleteUpdateDir(mUpdateFileDir);
                                if (mCallback != null){
                                    mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Fail);
                                }
                                return;
                            }
                            // The Google package is started only after the primary data is
                            // installed, so the callback fires once, with the outcome of the last
                            // step.
                            replacePhoneAttr();
                            deleteUpdateDir(mUpdateFileDir);
                            if (needUpdataGoogleAttr){
                                downloadGooglePhoneAttr(mUpdateGoogleUrl);
                            } else {
                                if (mCallback != null){
                                    mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Success);
                                }
                            }
                        }
                    }.execute();
                }
                else if (progress == -1) {
                    // A failed download removes the partly written directory and ends the chain
                    // without trying the Google package.
                    TLog.e(TAG, "download failed");
                    deleteUpdateDir(mUpdateFileDir);
                    if (mCallback != null){
                        mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Fail);
                    }
                }
            }

        };

        mGoogleProgressHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // here we should check downloading state of SingleFileDownloader
                // since the handler we passed to it is based on main thread, the handling work will in main thread too
                super.handleMessage(msg);
                int progress = msg.what;
                // 200: download finished, -1: download failed
                if (progress == 200) {
                    TLog.e(TAG, "download google attr data  success");
                    new AsyncTask<Void, Void, Boolean>()
                    {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            File imgFile = new File(mUpdateGoogleFileDir,PHONE_ATTR_GOOGLE_UPDATE_NAME);
                            // The Google package is unpacked straight into its live directory,
                            // unlike the primary data, which goes through the temporary copy in
                            // replacePhoneAttr; the download directory is a subdirectory of this
                            // one.
                            File googleAttrDir = FileUtil.getInternalDir(mContext, "CTassets/phoneAttr/google");
                            boolean result = ZipCompressor.extract(imgFile, googleAttrDir);
                            // Deleting before the result check cleans up the download directory
                            // whether or not extraction worked.
                            deleteUpdateDir(mUpdateGoogleFileDir);
                            if (!result) {
                                Log.e(TAG, "extract google attr data failed!");
                                return false;
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            Log.e(TAG, "extract google zip :" + aBoolean);
                            if (aBoolean) {
                                // The Google version is stored only on success, so a failed
                                // extraction is offered again at the next check.
                                PrefUtil.setKey("phone_google_attr_version_code", mNewGoogleVersion);
                            }
                            if (mCallback != null){
                                if (aBoolean){
                                    mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Success);
                                } else {
                                    mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Fail);
                                }
                            }
                        }
                    }.execute();
                }
                else if (progress == -1) {
                    TLog.e(TAG, "download google attr data  failed");
                    deleteUpdateDir(mUpdateGoogleFileDir);
                    if (mCallback != null){
                        mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Fail);
                    }
                }
            }

        };

    }

    /**
     * Removes the direct children of dir and then dir itself, without descending into
     * subdirectories; when dir does not exist, list returns null and only the final delete runs.
     */
    private void deleteUpdateDir(File dir) {
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                File child = new File(dir, name);
                child.delete();
                if (TimerReceiver.DEBUG_MODE) {
                    Log.e(TAG, "delete: " + name);
                }
            }
        }
        dir.delete();
    }

    /**
     * Both HttpHelper.send calls return the response body, so this method blocks the calling
     * thread for the network round trip.
     */
    private void checkUpdate() {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "checkUpdate phone attr");
        }

        mCheckSucceeded = false;
        // The stored SDK data version selects the path segment; for example, 3 gives
        // .../phoneattr/v3/... in both URLs.
        int verisonCode = PrefUtil.getKeyInt("sdk_data_version_code");
        //add channel code
        String channelCode =  "OEM 342 B50 100";
        // Spaces are percent-encoded for the URL path, so for version 3 the channel URL ends in
        // /v3/OEM%20342%20B50%20100/phone_attr.ver.
        channelCode = channelCode.replace(" ", "%20");
        final String ROOT = "http://attr-cdn.example/data/android/default";
        String urlstringnew =ROOT+"/phoneattr/v"+verisonCode+"/zip"+"/phone_attr.ver";
        String urlStringnew_channel =ROOT+"/phoneattr/v"+verisonCode+"/"+channelCode+"/phone_attr.ver";
        // The channel-specific version file is tried first; only a null response falls back to the
        // generic zip path.
        String response = HttpHelper.send(urlStringnew_channel);
        if (response == null)
        {
            response =  HttpHelper.send(urlstringnew);
            if (TLog.DBG){
                TLog.e(TAG, "response(channelCode) null");
            }
            if (response == null){
                Log.e(TAG, "response null");
            }
        }
        try
        {
            // When both requests returned null or the JSON lacks any of the four keys, an
            // exception lands in a catch and mCheckSucceeded stays false. Because the Google keys
            // are read after needUpdate is set, a response without them fails the whole check.
            JSONObject json = new JSONObject(response);
            mNewVersion = json.getInt(VERSION_KEY);
            mUpdateUrl = json.getString(URL_KEY);
            // An update is needed only when the remote version is strictly greater than the
            // installed one and the URL is non-empty; for example, a remote 5 against a stored 5
            // gives false.
            if (mNewVersion > PrefUtil.getKeyInt("phone_attr_version_code") &&
                    !TextUtils.isEmpty(mUpdateUrl)){
                needUpdate = true;
            } else {
                needUpdate = false;
            }

            mNewGoogleVersion = json.getInt(GOOLGE_VERSION_KEY);
            mUpdateGoogleUrl = json.getString(GOOGLE_URL_KEY);
            // The Google package also requires the GET_ATTR_BY_GOOGLE preference to be set.
            if (mNewGoogleVersion > PrefUtil.getKeyInt("phone_google_attr_version_code") &&
                    !TextUtils.isEmpty(mUpdateGoogleUrl) && PrefUtil.getKeyBoolean("GET_ATTR_BY_GOOGLE")){
                needUpdataGoogleAttr = true;
            } else {
                needUpdataGoogleAttr = false;
            }

            mCheckSucceeded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips every gate in update; the check blocks the caller, while any download and install
     * finish later through the handlers.
     */
    public void updateWithCallback(IPhoneAttrUpdateCallback callback)
    {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check phone attr");
        }
        mCallback = callback;
        // check version
        checkUpdate();
        // A failed check leaves LAST_SUCCESS_UPDATE_PHONE_ATTR unchanged, so update tries again at
        // the next timer call without waiting out the interval.
        if (!mCheckSucceeded) {
            if (mCallback != null){
                mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.Fail);
            }
            return;
        }
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check phone attr needUpdate: " + needUpdate);
        }
        // The primary data goes first, and the Google download is chained from its handler; the
        // Google package is downloaded directly only when the primary data is already current.
        if (needUpdate){
            downloadPhoneAttr(mUpdateUrl);
        } else if (needUpdataGoogleAttr){
            downloadGooglePhoneAttr(mUpdateGoogleUrl);
        } else {
            if (mCallback != null){
                mCallback.onUpdateFinished(IPhoneAttrUpdateCallback.UpdateResult.NoUpdate);
            }
        }

        // Recorded as soon as the check succeeds, before any started download finishes, so the
        // interval in update counts from the check.
        PrefUtil.setKey("LAST_SUCCESS_UPDATE_PHONE_ATTR", System.currentTimeMillis());
    }

    /**
     * The timer-driven entry point returns silently at the first gate that fails and passes a null
     * callback, so no result is reported.
     */
    public void update() {
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "start");
        }
        // check prefutil first
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        // check network
        if (!NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        // check network strategy
        int strategy = PrefUtil.getKeyInt("PHONE_ATTR_CHECK_STRATEGY");
        // && binds tighter than ||, so strategy 0 allows Wi-Fi only, strategy 1 allows any
        // network, and any other value never goes online.
        boolean canOnline = strategy == 0 && NetUtil.isWifi(mContext) || strategy == 1;
        if (!canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_UPDATE_PHONE_ATTR");
        long checkInterval = PrefUtil.getKeyLong("PHONE_ATTR_CHECK_INTERVAL");
        long pastTime = currenttime - lastCheckTime;

        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / 3600000 + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / 3600000 + "h");
        }

        // For example, a check made 10 hours ago with a 24-hour interval gives pastTime 36,000,000
        // < 86,400,000 ms, so this run is skipped.
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }
        updateWithCallback(null);
    }

    private void downloadPhoneAttr(String url) {
        TLog.e(TAG, "start download: " + url);
        mUpdateFileDir = FileUtil.getInternalDir(mContext, "CTassets/phoneAttr/" + UPDATE_DIR);
        mUpdateFile = new File(mUpdateFileDir, PHONE_ATTR_UPDATE_NAME );
        mUpdateZipFile = new File(mUpdateFileDir,PHONE_ATTR_UPDATE_ZIP_NAME);
        // Removing the image and zip left by a previous run ensures extraction and install read
        // only the new download.
        if (mUpdateFile.exists())
            mUpdateFile.delete();
        if (mUpdateZipFile.exists())
            mUpdateZipFile.delete();
        // DownloadManager is initialized on first use, so the downloader works whether or not
        // another caller has set it up.
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(mContext);
        }
        // The download lands in the zip file, and its state messages go to mProgressHandler on the
        // main thread.
        SingleFileDownloader downloader = new SingleFileDownloader(url, mUpdateZipFile, 0, mProgressHandler);
        downloader.download();
    }
    private void downloadGooglePhoneAttr(String url) {
        TLog.e(TAG, "start download google attr: " + url);
        mUpdateGoogleFileDir = FileUtil.getInternalDir(mContext, "CTassets/phoneAttr/google/" + UPDATE_GOOGLE_DIR);
        mUpdateGoogleFile = new File(mUpdateGoogleFileDir, PHONE_ATTR_GOOGLE_UPDATE_NAME);
        // Only the zip is cleared here, because the extracted files go to the live Google
        // directory and not to this download directory.
        if (mUpdateGoogleFile.exists())
            mUpdateGoogleFile.delete();
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(mContext);
        }
        SingleFileDownloader downloader = new SingleFileDownloader(url, mUpdateGoogleFile, 0, mGoogleProgressHandler);
        downloader.download();
    }
    /**
     * Copies the new file to a .tmp beside the live file, so the live file is untouched until a
     * full copy exists, and then deletes the live file and renames the copy. A copy or rename
     * failure returns early without storing the new version.
     */
    void replacePhoneAttr() {
        TLog.e(TAG, "replacePhoneAttr");
        File phoneAttrDir = FileUtil.getInternalDir(mContext, "CTassets/phoneAttr");
        File oldPhoneAttr = new File(phoneAttrDir, PHONE_ATTR_NAME);
        File newPhoneAttr = mUpdateFile;
        File tmpPhoneAttr = new File(phoneAttrDir, PHONE_ATTR_NAME + ".tmp");
        tmpPhoneAttr.delete();
        boolean success = FileUtil.copyFile(newPhoneAttr, tmpPhoneAttr);
        if (!success) {
            tmpPhoneAttr.delete();
            Log.e(TAG, "copy failed");
            return;
        }
        if (oldPhoneAttr.exists()) {
            boolean result = oldPhoneAttr.delete();
            if (TimerReceiver.DEBUG_MODE) {
                Log.e(TAG, "delete: " + oldPhoneAttr.getAbsolutePath() +  " " + result);
            }
        }
        if (!tmpPhoneAttr.renameTo(oldPhoneAttr)) {
            Log.e(TAG, "rename failed");
            return;
        }
        PrefUtil.setKey("phone_attr_version_code", mNewVersion);
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "all done");
        }
    }

    @Override
    public void execute() {
        update();
    }
}
