/*
 * Handles, on the main thread, the result of downloading the Google attribution zip. This download
 * runs after the primary package or on its own when only the Google data is out of date. On
 * success a background task unzips the archive from googleDir into the google asset directory and
 * then removes the staging directory, whether or not extraction worked. Back on the main thread,
 * the new version is saved to preferences only if extraction succeeded. On failure the staging
 * directory is removed and nothing else changes.
 */
package com.daltedex.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;

final class GoogleAttrDownloadHandler extends Handler {
    final PhoneAttrUpdater owner;

    GoogleAttrDownloadHandler(PhoneAttrUpdater phoneAttrUpdater, Looper mainLooper) {
        super(mainLooper);
        this.owner = phoneAttrUpdater;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == 200) {
            DebugLog.error("PhoneAttrUpdater", "download google attr data  success");
            (new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    File zipFile = new File(owner.googleDir, "google_attr_update.zip");
                    // By its path, googleDir sits inside this extraction target, so deleting it
                    // right after extraction keeps the downloaded zip out of the installed data.
                    boolean extracted =
                        ZipCompressor.extractZip(zipFile, FileUtil.getInternalDir(owner.context, "CTassets/phoneAttr/google"));
                    PhoneAttrUpdater.deleteRecursively(owner.googleDir);
                    if (!extracted) {
                        Log.e("PhoneAttrUpdater", "extract google attr data failed!");
                        return Boolean.valueOf(false);
                    } else {
                        return Boolean.valueOf(true);
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    Log.e("PhoneAttrUpdater", "extract google zip :" + result);
                    // The version is saved only on success, so after a failed extraction
                    // fetchVersionInfo still sees a newer google_version on the next check and
                    // retries.
                    if (result) PrefUtil.putInt2("phone_google_attr_version_code", owner.googleVersion);
                    if (owner.listener != null) {
                        if (result) {
                            int updateResult = PhoneAttrUpdater.UpdateListener.UpdateResult.SUCCESS;
                        } else {
                            int updateResult = PhoneAttrUpdater.UpdateListener.UpdateResult.FAIL;
                        }
                    }
                }
            }).execute(new Void[0]);
        } else if (what == -1) {
            DebugLog.error("PhoneAttrUpdater", "download google attr data  failed");
            PhoneAttrUpdater.deleteRecursively(owner.googleDir);
            if (owner.listener != null) {
                int updateResult = PhoneAttrUpdater.UpdateListener.UpdateResult.FAIL;
            }
        }
    }
}
