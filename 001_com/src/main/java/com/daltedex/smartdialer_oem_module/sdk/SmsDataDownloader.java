/*
 * Downloads the SMS data package into app-internal storage, unzips it and reloads SmsManager.
 * checkUpdate must run first: it parses the server's JSON, stores the URL and version in fields
 * and says whether that version is newer than the saved one. startDownload then fetches that URL.
 * Only after a successful unzip is the new version saved to preferences and success reported to
 * the caller's IDownloadCallback.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.daltedex.net.android.DownloadListener2;
import com.daltedex.net.android.DownloadManager2;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsDataDownloader {

    private static final String TAG = "SmsDataDownloader";

    private static final String VERSION_KEY = "version";
    private static final String URL_KEY = "url";

    private final Context mContext;
    /**
     * Set by checkUpdate even when it returns false; startDownload reads it.
     */
    private String mUpdateUrl;
    /**
     * Read when the download task finishes, so a call to checkUpdate during a download changes the
     * version that gets saved.
     */
    private int mNewVersion;

    public SmsDataDownloader(Context context) {
        this.mContext = context;
    }
    /**
     * start download sms data package
     * @param callback receives download progress and result
     * @return download id, or -1 if the download could not be started
     */
    public int startDownload(final IDownloadCallback callback) {
        // Without an earlier checkUpdate, or after one that found no url, nothing is downloaded.
        if(TextUtils.isEmpty(mUpdateUrl)) {
            Log.e("nick", "url invalid");
            return -1;
        }
        if(DebugLog.enabled) {
            DebugLog.error(TAG, "start download: " + mUpdateUrl);
        }
        int index = mUpdateUrl.lastIndexOf('/');
        String fileName = mUpdateUrl.substring(index + 1, mUpdateUrl.length());

        File dir = FileUtil2.getInternalDir(mContext, "CTassets/sms");
        if(dir == null) {
            Log.e("nick", "dir invalid");
            return -1;
        }
        final File target = new File(dir, fileName);
        if(target.exists()) {
            target.delete();
        }
        if(DebugLog.enabled) {
            DebugLog.error("nick", "target: " + target.getAbsolutePath());
        }
        if(!DownloadManager2.isInitialized()) {
            DownloadManager2.init(mContext);
        }
        // The key is the file name without its last extension, so "sms_v3.zip" gives "sms_v3".
        final String key = fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        Pair<Integer, String> ret = DownloadManager2.getInstance().resumeDownload(mUpdateUrl, target.getAbsolutePath(), key, new DownloadListener2() {
            @Override
            public void onDownloading(int progress) {
                if(DebugLog.enabled) {
                    Log.e("nick", "onDownloading: " + progress);
                }
                if(callback != null) {
                    callback.onDownloading(progress);
                }
            }

            @Override
            public void onDownloadFinished(final String key, final String filePath, final DownloadResult result) {
                if(DebugLog.enabled) {
                    Log.e("nick", "onDownloadFinished: " + key + " " + filePath + " " + result);
                }
                // Unzipping runs in the background; the SmsManager reload, the preference write
                // and the callback run in onPostExecute on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if(result == DownloadResult.DownloadSuccess) {
                            return unZipPkg(target);
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result1) {
                        if(result == DownloadResult.DownloadSuccess) {
                            if(result1) {
                                // reload SmsManager
                                if(SmsManager.isInitialized()) {
                                    SmsManager.getInstance().load();
                                }
                                // Because the version is saved only here, a failed download or
                                // unzip keeps the old version and the next checkUpdate still
                                // reports the update.
                                PrefUtil.putInt2("sms_model_version_code", mNewVersion);
                                if(callback != null) {
                                    callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.DownloadSuccess);
                                }
                            } else {
                                if(callback != null) {
                                    callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.IOError);
                                }
                            }
                        } else {
                            if(callback != null) {
                                // Relies on both DownloadResult enums declaring matching constants
                                // in the same order.
                                callback.onDownloadFinished(key, filePath, IDownloadCallback.DownloadResult.values()[result.ordinal()]);
                            }
                        }
                    }
                }.execute();
            }
        });
        if(ret == null) {
            Log.e(TAG, "download id = -1");
            return -1;
        }
        return ret.first;
    }

    public void cancelDownload(int id) {
        if(id >= 0) {
            DownloadManager2.getInstance().cancelDownload(id);
        }
    }

    public boolean checkUpdate(String content) {
        if(DebugLog.enabled) {
            DebugLog.error(TAG, "checkUpdate sms");
        }
        try {
            // Expects an object such as {"version": 5, "url": "..."}; a missing key or a wrong
            // type throws, and the method returns false.
            JSONObject jobj = new JSONObject(content);
            // The fields are written in order, so a missing url leaves mNewVersion already
            // updated.
            mNewVersion = jobj.getInt(VERSION_KEY);
            mUpdateUrl = jobj.getString(URL_KEY);
            // True only for a strictly greater version, so 5 over a stored 4 returns true and an
            // equal version returns false.
            if(mNewVersion > PrefUtil.readInt("sms_model_version_code")
                    && !TextUtils.isEmpty(mUpdateUrl)) {
                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts the archive into its own directory and deletes it whatever the outcome; returns
     * false when the file has no parent.
     */
    private Boolean unZipPkg(File target) {
        File parentFile = target.getParentFile();
        if(parentFile == null) {
            return false;
        }
        boolean result = ZipCompressor.extractZip(target, parentFile);
        target.delete();
        return result;
    }
}
