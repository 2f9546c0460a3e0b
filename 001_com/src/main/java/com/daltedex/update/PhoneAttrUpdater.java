/*
 * Checks on a timer for new phone-number attribution data and downloads it. onAlarm runs the check
 * only when preferences are ready, network access is allowed, the Wi-Fi-or-any strategy permits it
 * and the configured interval has passed. checkAndUpdate then fetches a JSON version descriptor,
 * trying a channel-specific path before a default one, and decides which of two packages to
 * download. The primary package is fetched first, and its handler chains into the Google package;
 * when only the Google package is newer, it is fetched directly. The package-visible fields
 * (directories, versions, URLs, flags) are the state shared with the two download handlers, which
 * finish the work on the main looper.
 */
package com.daltedex.update;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneAttrUpdater implements TimerCallback {
    private final static String ATTR_DIR_NAME = "phoneAttrUpdate";
    private final static String GOOGLE_ATTR_DIR_NAME = "googlePhoneAttrUpdate";
    private final static String GOOGLE_ZIP_NAME = "google_attr_update.zip";
    private final static String ATTR_IMG_NAME = "PhoneNumberAttr.img";

    private final static String ATTR_IMG_FILE_NAME = "PhoneNumberAttr.img";
    private final static String ATTR_ZIP_NAME = "PhoneNumberAttr.zip";
    private final static String JSON_KEY_VERSION = "version";
    private final static String JSON_KEY_GOOGLE_VERSION = "google_version";
    private final static String JSON_KEY_URL = "url";
    private final static String JSON_KEY_GOOGLE_URL = "google_url";
    private final static String TAG = "PhoneAttrUpdater";
    /**
     * Set by fetchVersionInfo; AttrDownloadHandler also reads needGoogleUpdate to decide whether
     * to chain the second download.
     */
    private boolean needUpdate = false;
    boolean needGoogleUpdate = false;
    private String url;
    String googleUrl;
    private int attrVersion;
    int googleVersion;
    Context context;
    UpdateListener listener;
    private Handler downloadHandler;
    private Handler googleDownloadHandler;
    /**
     * Staging directories are assigned when a download starts and deleted by the handlers when it
     * ends, so they hold valid paths only during one download cycle.
     */
    File attrDir;
    File googleDir;
    private File zipFile;
    private File googleZipFile;
    private File imgFile;

    /**
     * Both handlers bind to the main looper, so their result callbacks and the AsyncTasks they
     * start run on the UI thread.
     */
    public PhoneAttrUpdater(Context context) {
        this.context = context;
        this.downloadHandler = new AttrDownloadHandler(this, this.context.getMainLooper());
        this.googleDownloadHandler =
            new GoogleAttrDownloadHandler(this, this.context.getMainLooper());
    }

    // Deletes the direct children of the directory, then the directory itself.
    static void deleteRecursively(File file) {
        // File.list returns null when the path is not a readable directory, so in that case only
        // the final delete runs.
        String[] children = file.list();
        if(children != null) {
            for(String child : children) {
                File child_file = new File(file, child);
                child_file.delete();
                if (TimerReceiver.DEBUG_MODE)
                    Log.e(TAG, "delete: " + child);
            }
        }
        file.delete();
    }

    private boolean fetchVersionInfo() {
        if(TimerReceiver.DEBUG_MODE)
            DebugLog.error(TAG, "checkUpdate phone attr");
            int sdk_data_version_code = PrefUtil.readInt("sdk_data_version_code");
            String channelCode = PrefUtil.readString("CHANNEL_CODE");
            // The channel code becomes a path segment of the request URL, so spaces are escaped,
            // for example "A B" becomes "A%20B".
            channelCode = channelCode.replace(" ", "%20");
            String baseUrl = "http://oem.cdn.example/data/android/default";
            final String testUrlDefault = baseUrl
                + "/phoneattr/v"
                + sdk_data_version_code + "/zip/";
            String testUrlChannelCode = baseUrl
                + "/phoneattr/v"
                + sdk_data_version_code + "/"
                + channelCode + "/";
            // The channel-specific descriptor is tried first, and on a null response the default
            // zip path is tried. If both are null, parsing below fails, the catch blocks absorb
            // the error and the method returns false.
            String response = HttpChannel2.getText(testUrlChannelCode + "phone_attr.ver", null, false);
            if (response == null) {
                response = HttpChannel2.getText(testUrlDefault + "phone_attr.ver", null, false);
                if(DebugLog.DBG)
                    DebugLog.error(TAG, "response(channelCode) null");
                if (response == null)
                    Log.e(TAG, "response null");
            }
            try {
                String url_JSONObject = null;
                JSONObject jsonObject = new JSONObject(response);
                // getInt and getString throw when a key is missing, so a descriptor without all
                // four keys fails the whole check and nothing is downloaded.
                this.attrVersion = jsonObject.getInt(JSON_KEY_VERSION);
                url_JSONObject = jsonObject.getString(JSON_KEY_URL);
                this.url = url_JSONObject;
                // An update needs a strictly greater version: with stored version 5, a descriptor
                // version 5 gives no update and version 6 gives one.
                if (this.attrVersion <= PrefUtil.readInt("phone_attr_version_code")
                    || TextUtils.isEmpty(this.url)) {
                    this.needUpdate = false;
                } else {
                    this.needUpdate = true;
                }
                this.googleVersion = jsonObject.getInt(JSON_KEY_GOOGLE_VERSION);
                this.googleUrl = jsonObject.getString(JSON_KEY_GOOGLE_URL);
                // Besides a newer version and a non-empty URL, the Google package requires the
                // GET_ATTR_BY_GOOGLE preference to be on.
                if (this.googleVersion > PrefUtil.readInt("phone_google_attr_version_code")
                    && !TextUtils.isEmpty(this.googleUrl)
                    && PrefUtil.readBoolean("GET_ATTR_BY_GOOGLE")) {
                    this.needGoogleUpdate = true;
                } else {
                    this.needGoogleUpdate = false;
                }
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
    }

    private void checkAndUpdate(UpdateListener listener) {
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.error(TAG, "check phone attr");
        }
        this.listener = null;

        if (!fetchVersionInfo()) {
            return;
        }

        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.error(TAG, "check phone attr needUpdate: " + this.needUpdate);
        }

        // Only one download starts here; when both packages are newer, the Google download follows
        // from AttrDownloadHandler after the primary one is handled.
        if (this.needUpdate) {
            this.downloadAttr(this.url);
        } else if(this.needGoogleUpdate) {
            this.downloadGoogleAttr(this.googleUrl);
        } else if (this.listener != null) {
            int result = UpdateListener.UpdateResult.NO_UPDATE;
        }
        // The timestamp is written once version info is fetched and before any download finishes,
        // so the next interval counts from this check even if a download fails.
        PrefUtil.putLong2("LAST_SUCCESS_UPDATE_PHONE_ATTR", System.currentTimeMillis());
    }

    private void downloadAttr(String url) {
        DebugLog.error(TAG, "start download: " + url);
        this.attrDir = FileUtil.getInternalDir(this.context, "CTassets/phoneAttr/" + ATTR_DIR_NAME);
        imgFile = new File(this.attrDir, ATTR_IMG_FILE_NAME);
        zipFile = new File(this.attrDir, ATTR_ZIP_NAME);
        // Leftover image and zip files from an earlier run are deleted before the new download
        // writes the zip.
        if (imgFile.exists()) {
            imgFile.delete();
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        if(!DownloadManager.isInitialized()) {
            DownloadManager.init(this.context);
        }
        // Completion goes to downloadHandler, where AttrDownloadHandler acts on message codes 200
        // and -1.
        SingleFileDownloader singleFileDownloader = new SingleFileDownloader(url, zipFile, 0, downloadHandler);
        singleFileDownloader.download();
    }

    final void downloadGoogleAttr(String url) {
        DebugLog.error(TAG, "start download google attr: " + url);
        this.googleDir = FileUtil.getInternalDir(this.context, "CTassets/phoneAttr/google/"+GOOGLE_ATTR_DIR_NAME);
        // Only the zip needs clearing here, because the Google archive is extracted into a
        // separate asset directory rather than beside it.
        googleZipFile = new File(this.googleDir, GOOGLE_ZIP_NAME);

        if (googleZipFile.exists()) {
            googleZipFile.delete();
        }

        if(!DownloadManager.isInitialized()) {
            DownloadManager.init(this.context);
        }

        SingleFileDownloader singleFileDownloader = new SingleFileDownloader(url, googleZipFile, 0, googleDownloadHandler);
        singleFileDownloader.download();
    }

    /**
     * Installs the extracted image in three steps: copy it to a .tmp file next to the live one,
     * delete the live file, then rename the copy into place. The stored version advances only when
     * both the copy and the rename succeed; otherwise the version stays unchanged and the next
     * check retries.
     */
    final void replacePhoneAttr() {
        DebugLog.error(TAG, "replacePhoneAttr");
            File phoneAttrDir = FileUtil.getInternalDir(context, "CTassets/phoneAttr");
            File oldImg = new File(phoneAttrDir, ATTR_IMG_NAME);
            File tmpImg = new File(phoneAttrDir, ATTR_IMG_NAME + ".tmp");
            boolean result = FileUtil.copyFile(imgFile, tmpImg);
            if(result && oldImg.exists()) {
                boolean delete_result = oldImg.delete();
                if (TimerReceiver.DEBUG_MODE)
                    Log.e(TAG, "delete: " + oldImg.getAbsolutePath() + " " + delete_result);
            }
            if (result) {
                result = tmpImg.renameTo(oldImg);
            }
            if (!result) {
                tmpImg.delete();
                Log.e(TAG, "copy failed");
            } else {
                PrefUtil.putInt2("phone_attr_version_code", this.attrVersion);
                if (TimerReceiver.DEBUG_MODE)
                    DebugLog.error(TAG, "all done");
            }
    }

    public interface UpdateListener {
        /**
         * Result codes 1 to 3 are int constants, and values returns a clone so callers cannot
         * change the shared array.
         */
        final class UpdateResult {
            public final static int NO_UPDATE = 1;
            public final static int SUCCESS = 2;
            public final static int FAIL = 3;
            private final static int[] VALUES = new int[]{NO_UPDATE, SUCCESS, FAIL};

            public static int[] values() {
                return VALUES.clone();
            }
        }

        void start();
    }

    @Override
    public final void onAlarm() {
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.error(TAG, "start");
        }

        if(!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if(!NetworkAccessUtil.enableNetworkAccess()){
            Log.e(TAG, "net access is not qualified");
            return;
        }

        // A strategy value other than 0 or 1 blocks every check.
        int strategy = PrefUtil.readInt("PHONE_ATTR_CHECK_STRATEGY");
        // 0: check only on Wi-Fi, 1: check on any network
        boolean isAllowdByStrategy = (strategy == 0 && NetUtil.isWifi(context)) || strategy == 1;
        if (isAllowdByStrategy) {
            long now = System.currentTimeMillis();
            long latest = PrefUtil.readLong("LAST_SUCCESS_UPDATE_PHONE_ATTR");
            long interval = PrefUtil.readLong("PHONE_ATTR_CHECK_INTERVAL");
            if (TimerReceiver.DEBUG_MODE) {
                DebugLog.error(TAG, "currenttime: " + new Date(now));
                DebugLog.error(TAG, "lastCheckTime: " + new Date(latest));
                DebugLog.error(TAG, "pastTime: " + (now - latest) + " " + ((now-latest)/(60*60*1000)) + "h");
                DebugLog.error(TAG, "checkInterval: " + interval + " " + (interval/(60*60*1000)) + "h");
            }
            // Example: with an interval of 86400000 ms (24 h) and the last check 90000000 ms ago,
            // 90000000 >= 86400000, so a check runs; at 80000000 ms it only logs.
            boolean isExceedThreshold = now - latest >= interval;
            if (isExceedThreshold) {
                checkAndUpdate(null);
            } else {
                Log.e(TAG, "time is not qualified");
            }
        } else {
            Log.e(TAG, "net strategy is not qualified");
        }
    }

}
