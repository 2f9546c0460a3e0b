/*
 * Handles the two notification actions defined by DownloadNotificationManager.NotificationItem by
 * forwarding each to DownloadManager2.updateProgress. The first action passes 0 and the second
 * passes 1, together with the intent's STATUS and APPID extras. Nothing is forwarded when the
 * action is null or unmatched, or when DownloadManager2 is not initialized.
 */
package com.daltedex.net.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.utils.debug.DebugLog;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "SkinDownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (DebugLog.enabled) {
            DebugLog.info(TAG, intent.getAction());
        }

        if (action == null) {
            return;
        }

        if (action.equals(DownloadNotificationManager.NotificationItem.ACTIONS[0])) {
            @SuppressWarnings("unused")
            int dm_type = intent.getIntExtra("TYPE", 0);
            // A missing STATUS extra becomes 0; a missing APPID stays null and is passed on as is.
            int notifyId = intent.getIntExtra("STATUS", 0);
            String appId = intent.getStringExtra("APPID");
            if (DownloadManager2.isInitialized()) {
                DownloadManager2.getInstance().updateProgress(0, notifyId, appId);
            }
        } else if (action.equals(DownloadNotificationManager.NotificationItem.ACTIONS[1])) {
            @SuppressWarnings("unused")
            int dm_type = intent.getIntExtra("TYPE", 0);
            int notifyId = intent.getIntExtra("STATUS", 0);
            String appId = intent.getStringExtra("APPID");
            if (DownloadManager2.isInitialized()) {
                DownloadManager2.getInstance().updateProgress(1, notifyId, appId);
            }
        }
    }
}
