/*
 * Downloads the SMS model package. `checkUpdate` parses a JSON response and keeps its version and
 * URL in fields. `startDownload` then fetches that URL into the internal "CTassets/sms" directory,
 * so `checkUpdate` must run first, or it returns -1. After a successful unzip on an `AsyncTask`,
 * `SmsManager` is reloaded and the new version is saved to `sms_model_version_code`. That saved
 * version is the value later `checkUpdate` calls compare against.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.net.android.DownloadManager;
import com.daltedex.net.android.IInnerDownloadCallback;
import com.daltedex.net.android.SingleFileDownloader;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.TLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsDataDownloader {
    private static final String TAG = "SmsDataDownloader";
    private static final String VERSION_KEY = "version";
    private static final String URL_KEY = "url";
    private final Context mContext;
    /**
     * Both fields are overwritten by every parse in `checkUpdate`, including ones that return
     * false.
     */
    private int mNewVersion;
    private String mUpdateUrl;

    public SmsDataDownloader(Context context) {
        this.mContext = context;
    }

    public int startDownload(final IDownloadCallback callback) {
        // Returns -1 without notifying the callback; this is the case when `checkUpdate` has never
        // parsed a URL.
        if (TextUtils.isEmpty(mUpdateUrl)) {
            Log.e("ypdebug", "url invalid");
            return -1;
        }

        if (TLog.DBG) TLog.e(TAG, "start download: " + mUpdateUrl);

        // The file name is the text after the last '/' of the URL.
        String fileName = mUpdateUrl.substring(mUpdateUrl.lastIndexOf('/') + 1, mUpdateUrl.length());
        File dir = FileUtil.getInternalDir(mContext, "CTassets/sms");
        if (dir == null) {
            Log.e("ypdebug", "dir invalid");
            return -1;
        }
        final File target = new File(dir, fileName);
        // Removes a leftover archive so the new download starts from an empty path.
        if (target.exists()) {
            target.delete();
        }
        if (TLog.DBG) TLog.e("ypdebug", "target: " + target.getAbsolutePath());
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(mContext);
        }
        // The key is the file name without its extension, or the whole name if it has no dot.
        Pair<Integer, SingleFileDownloader> downloader = DownloadManager.getInstance().downloadYP(mUpdateUrl, target.getAbsolutePath(), fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName, new IInnerDownloadCallback() {
            @Override
            public void onDownloading(int progress) {
                if (TLog.DBG) Log.e("ypdebug", "onDownloading: " +  progress);
                if (callback != null) callback.onDownloading(progress);
            }

            @Override
            public void onDownloadFinished(final String key, final String path, final InnerDownloadResult result) {
                if (TLog.DBG) Log.e("ypdebug", "onDownloadFinished: " +  key + " " + path + " " +  result);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if (result == InnerDownloadResult.DownloadSuccess) {
                            // Extraction runs in the background; success is reported in
                            // `onPostExecute`.
                            return unZipPkg(target);
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean unZipSuccess) {
                        if (result == InnerDownloadResult.DownloadSuccess) {
                            if (unZipSuccess) {
                                // The model reload and the saved version happen only after a
                                // successful unzip. After a failure the old version stays stored,
                                // so the next `checkUpdate` with the same response still returns
                                // true.
                                if (SmsManager.isInitialized()) {
                                    SmsManager.getInstance().load();
                                }
                                PrefUtil.setKey("sms_model_version_code", mNewVersion);
                                if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.DownloadSuccess);
                            } else {
                                if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.IOError);
                            }
                        } else {
                            // Maps the inner result to the public one by ordinal; the two enums
                            // must list their constants in matching order.
                            if (callback != null) callback.onDownloadFinished(key, path, IDownloadCallback.DownloadResult.values()[result.ordinal()]);
                        }
                    }
                }.execute();
            }
        });
        if (downloader == null) {
            Log.e(TAG, "download id = -1");
            return -1;
        }
        return downloader.first;
    }

    /**
     * Negative ids such as -1 are ignored.
     */
    public void cancelDownload(int id) {
        if (id >= 0) DownloadManager.getInstance().cancelDownload(id);
    }

    /**
     * Returns true only when the response parses and offers a newer version with a non-empty URL.
     * If "version" parses but "url" is missing, the exception leaves the new version in
     * `mNewVersion` but keeps the previous URL.
     */
    public boolean checkUpdate(String respons) {
        if (TLog.DBG) {
            TLog.e(TAG, "checkUpdate sms");
        }
        try {
            JSONObject json = new JSONObject(respons);
            mNewVersion = json.getInt(VERSION_KEY);
            mUpdateUrl = json.getString(URL_KEY);
            // The test is strictly greater: a response with version 5 against stored 3 returns
            // true, and against stored 5 returns false.
            if (mNewVersion > PrefUtil.getKeyInt("sms_model_version_code") && !TextUtils.isEmpty(mUpdateUrl)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extracts beside the archive and always deletes the archive afterwards; returns false if the
     * file has no parent directory.
     */
    private Boolean unZipPkg(File file) {
        File targetDir = file.getParentFile();
        if (targetDir == null) return false;
        boolean ret = ZipCompressor.extract(file, targetDir);
        file.delete();
        return ret;
    }
}
