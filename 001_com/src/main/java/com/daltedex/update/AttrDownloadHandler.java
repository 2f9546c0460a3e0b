/*
 * Reacts on the main thread to the result of downloading the primary attribution zip. On success a
 * background task unzips the archive inside the owner's attrDir. Back on the main thread, the
 * owner's replacePhoneAttr installs the extracted image, the staging directory is cleared, and the
 * Google-data download starts next if the owner flagged it. On failure only the staging directory
 * is cleared. The handler reads the owner's package-visible fields, so downloadAttr must set them
 * before a message arrives.
 */
package com.daltedex.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daltedex.utils.ZipCompressor;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;

final class AttrDownloadHandler extends Handler {
    final PhoneAttrUpdater owner;
    AttrDownloadHandler(PhoneAttrUpdater phoneAttrUpdater, Looper mainLooper) {
        super(mainLooper);
        owner = phoneAttrUpdater;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        final int what = msg.what;
        // 200 marks a finished download and -1 a failed one; any other code is ignored.
        if (what == 200) {
            DebugLog.error("PhoneAttrUpdater", "download attr img success");
            (new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    File zipFile = new File(owner.attrDir, "PhoneNumberAttr.zip");
                    // Extraction writes into the same directory that holds the zip, which is where
                    // replacePhoneAttr expects to find PhoneNumberAttr.img.
                    boolean result = ZipCompressor.extractZip(zipFile, owner.attrDir);
                    if (!result) {
                        Log.e("PhoneAttrUpdater", "extract attr data failed!");
                        return Boolean.valueOf(false);
                    } else {
                        return Boolean.valueOf(true);
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    Log.e("PhoneAttrUpdater", "extract attr zip :" + result);
                    // A failed unzip keeps the current attribution file.
                    if (result) {
                        owner.replacePhoneAttr();
                    }
                    // The staging directory is removed only after the replacement step, because
                    // replacePhoneAttr copies from the extracted image inside it.
                    PhoneAttrUpdater.deleteRecursively(owner.attrDir);
                    if (owner.needGoogleUpdate) {
                        owner.downloadGoogleAttr(owner.googleUrl);
                    } else {
                        if (owner.listener != null) {
                            int result_ = PhoneAttrUpdater.UpdateListener.UpdateResult.SUCCESS;
                        }
                    }
                }

            }).execute(new Void[0]);
        } else if (what == -1) {
            DebugLog.error("PhoneAttrUpdater", "download failed");
            PhoneAttrUpdater.deleteRecursively(owner.attrDir);
            if (owner.listener != null) {
                int result = PhoneAttrUpdater.UpdateListener.UpdateResult.FAIL;
            }
        }

    }
}
