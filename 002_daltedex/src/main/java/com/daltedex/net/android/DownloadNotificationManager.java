/*
 * Tracks and posts download notifications through the system NotificationManager, using one static
 * instance set up by DownloadManager.init and torn down by destory. A DownloadNotification
 * subclass builds its Notification in updateTitle. notify calls that method before posting under
 * the object's id, then records the id so removeAllNotification can cancel whatever is still
 * tracked. The nested class also builds the broadcast PendingIntents aimed at DownloadReceiver.
 * These read the static instance's context, so they can only be built after init.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltedex.utils.debug.TLog;

import java.util.HashSet;

public class DownloadNotificationManager {
    private static final String TAG = "DownloadNotification";
    private static DownloadNotificationManager sInst;
    /**
     * Shared counter starting at 0, so each DownloadNotification gets a new id. It is not reset by
     * init or destory.
     */
    private static int sId = 0;
    private static int generateId() {
        return sId++;
    }

    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Ids posted by notify and not yet removed through cancel.
     */
    private HashSet<Integer> mIds;

    public DownloadNotificationManager(Context ctx) {
        mContext = ctx;
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mIds = new HashSet<Integer>();
    }

    static void init(Context ctx) {
        sInst = new DownloadNotificationManager(ctx);
    }

    public static DownloadNotificationManager getInst() {
        return sInst;
    }

    /**
     * Needs a prior init. Notifications are removed before the reference is dropped.
     */
    static void destory() {
        sInst.removeAllNotification();
        sInst = null;
    }

    public void notify(DownloadNotification download) {
        if (download == null) return ;
        // updateTitle must run first because it fills the notification field that is posted next,
        // reflecting the current progress.
        download.updateTitle();
        mNotificationManager.notify(download.id, download.notification);
        // Re-posting the same object leaves one entry, since the set ignores duplicate ids.
        mIds.add(download.id);
    }

    public void cancel(DownloadNotification download) {
        if (download == null) return ;
        if (TLog.DBG)
            TLog.i(TAG, "cancel: " + download.id);
        mNotificationManager.cancel(download.id);
        mIds.remove(download.id);
    }

    public void removeAllNotification() {
        // The set is not emptied here, so a later call cancels the same ids again.
        for(int id : mIds) {
            mNotificationManager.cancel(id);
        }
    }

    public static class DownloadNotification {
        /**
         * Index this array with ACTION_RUN or ACTION_CANCEL. DownloadReceiver matches incoming
         * actions against these same entries.
         */
        public static final String[] ACTION_NOTIFICATION = {
                "com.daltedex.smartdialer.action.download_notification.run", // 点击notification事件
                "com.daltedex.smartdialer.action.download_notification.cancel" // 删除事件
        };
        public static final int ACTION_RUN = 0;
        public static final int ACTION_CANCEL = 1;
        /**
         * DownloadReceiver reads these extras by the literal strings "TYPE", "STATUS" and "APPID",
         * so the values here must stay equal to them.
         */
        private static final String TYPE = "TYPE";
        private static final String STATUS = "STATUS";
        /**
         * 一个appId标识
         */
        private static final String APPID = "APPID";


        public int getId() {
            return id;
        }

        public Notification getNotification() {
            return notification;
        }

        public void setNotification(Notification notification) {
            this.notification = notification;
        }

        public Notification.Builder getBuilder() {
            return builder;
        }

        public void setBuilder(Notification.Builder builder) {
            this.builder = builder;
        }

        public int getProgress() {
            return mProgress;
        }

        public void setProgress(int progress) {
            this.mProgress = progress;
        }

        protected final int id;
        protected Notification notification;
        protected Notification.Builder builder;
        protected int mProgress;

        public DownloadNotification() {
            // The id is fixed at construction, so each instance posts, updates and cancels under
            // one id.
            id = DownloadNotificationManager.generateId();
        }

        /**
         * The base versions do nothing. Subclasses fill in the notification and react to tap or
         * dismiss.
         */
        public void updateTitle(){
        }

        public void run(){
        }

        public void cancel(){
        }

        protected PendingIntent getPendingIntent(int type, int action, int status) {
            Intent intent = new Intent(sInst.mContext, DownloadReceiver.class);
            intent.setAction(ACTION_NOTIFICATION[action]);
            intent.putExtra(TYPE, type);
            intent.putExtra(STATUS, status);
            // The request code is this notification's id, and FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching intent. Each notification therefore has its own intents, and
            // re-posting updates them instead of keeping a stale status.
            return PendingIntent.getBroadcast(sInst.mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Same as the method above, plus an APPID extra that the receiver reads back. The
         * three-argument form leaves it absent, so the receiver sees null.
         */
        protected PendingIntent getPendingIntent(int type, int action, int status, String appId){
            Intent intent = new Intent(sInst.mContext, DownloadReceiver.class);
            intent.setAction(ACTION_NOTIFICATION[action]);
            intent.putExtra(TYPE, type);
            intent.putExtra(STATUS, status);
            intent.putExtra(APPID, appId);
            return PendingIntent.getBroadcast(sInst.mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

}
