/*
 * Checks on a schedule for a newer web page package, downloads it as a zip and stages it for
 * replacement. update gates on preference readiness, network access and a per-connection interval,
 * then builds a query from the local version and channel and hands it to startDownload, unless a
 * staged package is already waiting. startDownload fetches into a temporary directory, and its
 * main-thread handler unzips the result. When the result holds a webpages entry, the handler sets
 * NEED_REPLACE_WEBPAGE and its path in preferences, which then stops update from downloading
 * again. The local version comes from an installed version.txt or, failing that, the bundled
 * asset.
 */
package com.daltedex.touchlife.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daltedex.alarm.TimerReceiver;
import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public final class WebPageUpdater {
    /**
     * The local version is appended to this prefix, so version 12 gives the file name webpage_12.
     */
    private static final String FILE_PREFIX = "webpage_";
    private static final String TAG = "UpdateWebPage";
    private static final String TMP_DIR = "downloadTmp";
    private static final String UPDATE_URL = "http://search.oem.service.example/static/yellowpage/zh-cn/update";

    /**
     * Returns the installed package version, preferring a non-empty version.txt in internal
     * storage and otherwise the copy in app assets. Every line is parsed, so the last line wins;
     * any read or parse error yields 0, which the server then receives as ver=0.
     */
    private static long readLocalVersion(Context context) {
        long version = 0;
        BufferedReader br = null;
        try {
            File file = new File(FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online"), "version.txt");
            InputStream is = (!file.exists() || file.length() <= 0) ? null : new FileInputStream(file);
            if (is == null) is = context.getAssets().open("CTassets/yellowpage/webpages_online/version.txt");
            if (is == null) return 0;
            br = new BufferedReader(new InputStreamReader(is));
            String versionStr;
            while ((versionStr = br.readLine()) != null) {
                version = Long.parseLong(versionStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            version = 0;
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return version;
    }

    public static void update(final Context context) {
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "start");
        }

        // Intervals, timestamps and flags are all read from preferences below, so nothing can
        // proceed before PrefUtil is set up.
        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (!NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_WEBPAGE");
        long checkInterval = PrefUtil.readLong("WEBPAGE_CHECK_INTERVAL");
        long checkIntervalWifi = PrefUtil.readLong("WEBPAGE_CHECK_INTERVAL_WIFI");
        long pastTime = currenttime - lastCheckTime;

        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "currenttime: " + new Date(currenttime));
            DebugLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            DebugLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / (3600 * 1000) + "h");
            DebugLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (3600 * 1000) + "h");
            DebugLog.e(TAG, "checkIntervalWifi: " + checkIntervalWifi + " " + checkIntervalWifi / (3600 * 1000) + "h");
        }

        // Wi-Fi and other networks use separate intervals: with checkIntervalWifi at 6h and
        // checkInterval at 24h, a run 10h after the last check proceeds on Wi-Fi but returns on
        // mobile data.
        if (NetUtil.isWifi(context)) {
            if (pastTime < checkIntervalWifi) {
                Log.e(TAG, "wifi time is not qualified");
                return;
            }
        } else {
            if (pastTime < checkInterval) {
                Log.e(TAG, "time is not qualified");
                return;
            }
        }

        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "update packagelist:past day=" + (currenttime - lastCheckTime) / (24 * 3600 * 1000) +
                    ";checkInterval days=" + checkInterval / (24 * 3600 * 1000) +
                    ";checkIntervalWifi days=" + checkIntervalWifi / (24 * 3600 * 1000));
        }

        // A package already unzipped and waiting for replacement suppresses new downloads, but the
        // timestamp below is still refreshed.
        if (!PrefUtil.readBoolean("NEED_REPLACE_WEBPAGE")) {
            String version = String.valueOf(readLocalVersion(context));
            // The URL is built without encoding, so spaces are replaced, e.g. "ab cd" becomes
            // "ab_cd"; the master flag then overrides the channel entirely.
            String channel_code = PrefUtil.readString("CHANNEL_CODE").replace(" ", "_");
            boolean master = PrefUtil.readBoolean("ENABLE_ZIP_UPDATE_MASTER");
            if (master) channel_code = "master";

            String url = String.format("%s?ver=%s&channel_code=%s", UPDATE_URL, version, channel_code);
            if (DebugLog.DBG) DebugLog.e(TAG, "url: " + url);
            String fileName = FILE_PREFIX + version;
            startDownload(context, url, fileName);
        }
        // Written as soon as the asynchronous download is started rather than when it finishes, so
        // a failed download still waits a full interval before the next attempt.
        PrefUtil.putLong2("LAST_SUCCESS_UPDATE_WEBPAGE", System.currentTimeMillis());
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.e(TAG, "all done");
        }
    }

    private static void startDownload(final Context context, String url, String fileName) {
        DebugLog.e(TAG, "need update");
        File parent = FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online/" + TMP_DIR);
        final File file = new File(parent, fileName);
        // A leftover file with the same name is removed so the downloader writes a fresh copy.
        if (file.exists()) file.delete();
        // The downloader depends on DownloadManager, so it is initialized here on first use.
        if (!DownloadManager.isInitialized()) DownloadManager.init(context);
        // Unzips the downloaded package and flags it for replacement when it contains a "webpages" entry
        SingleFileDownloader downloader = new SingleFileDownloader(url, file, 0, new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // 200 marks success and -1 failure; any other what value is ignored and the file
                // is left in place.
                if (what == 200) {
                    if (DebugLog.DBG) DebugLog.e(TAG, "download success");
                    // Extracts next to the zip, e.g. downloadTmp/unzip_webpage_12, reusing that
                    // directory when it already exists.
                    File unzipDestination = new File(file.getParentFile(), "unzip_" + file.getName());
                    if (!unzipDestination.exists()) unzipDestination.mkdir();
                    boolean zipDeploy = ZipCompressor.extractZip(file, unzipDestination);
                    if (DebugLog.DBG) DebugLog.e(TAG, "zipDeploy: " + zipDeploy);
                    if (zipDeploy) {
                        File[] webpagesDir = unzipDestination.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.getName().equals("webpages");
                            }
                        });
                        if (webpagesDir != null && webpagesDir.length > 0) {
                            if (DebugLog.DBG) DebugLog.e(TAG, "NEED_REPLACE_WEBPAGE");
                            // PrefUtil readiness is checked again because this runs later, outside
                            // update's own check, before storing the flag and the unzip path.
                            if (PrefUtil.isReady()) {
                                PrefUtil.putBoolean2("NEED_REPLACE_WEBPAGE", true);
                                PrefUtil.putString2("NEED_REPLACE_WEBPAGE_PATH", unzipDestination.getAbsolutePath());
                            }
                        }
                    }
                    // The zip is deleted whether or not extraction succeeded; the unzip directory
                    // stays on disk.
                    file.delete();
                } else if (what == -1) {
                    DebugLog.e(TAG, "download failed");
                    file.delete();
                }
            }
        });
        downloader.download();
    }
}
