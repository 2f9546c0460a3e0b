/*
 * Receives the tap and dismiss broadcasts from download notifications. It hands them to
 * DownloadManager.processPendingIntent as ACTION_RUN or ACTION_CANCEL, together with the type,
 * status and appId extras.
 */
package com.daltedex.net.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.utils.debug.TLog;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "SkinDownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TLog.DBG)
            TLog.i(TAG, intent.getAction());
        // A broadcast with no action, or with any action other than the two notification ones, is
        // ignored.
        if (action == null){
            return ;
        }
        if (action.equals(DownloadNotificationManager.DownloadNotification.ACTION_NOTIFICATION[DownloadNotificationManager.DownloadNotification.ACTION_RUN])) {
            // Missing extras fall back to 0 for type and status and to null for appId.
            int type = intent.getIntExtra("TYPE", 0);
            int status = intent.getIntExtra("STATUS", 0);
            String appId = intent.getStringExtra("APPID");
            // Guards against broadcasts that arrive before DownloadManager.init or after destroy,
            // when getInstance would fail its assertion.
            if (DownloadManager.isInitialized()) {
                DownloadManager.getInstance().processPendingIntent(type, DownloadNotificationManager.DownloadNotification.ACTION_RUN, status, appId);
            }
        } else if (action.equals(DownloadNotificationManager.DownloadNotification.ACTION_NOTIFICATION[DownloadNotificationManager.DownloadNotification.ACTION_CANCEL])) {
            int type = intent.getIntExtra("TYPE", 0);
            int status = intent.getIntExtra("STATUS", 0);
            String appId = intent.getStringExtra("APPID");
            if (DownloadManager.isInitialized()) {
                DownloadManager.getInstance().processPendingIntent(type, DownloadNotificationManager.DownloadNotification.ACTION_CANCEL, status, appId);
            }
        }
    }
}
