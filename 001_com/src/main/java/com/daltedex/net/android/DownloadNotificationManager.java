/*
 * Tracks download notifications posted through the system NotificationManager. init creates the
 * single instance. show builds an item's notification, posts it under the item's id and records
 * the id, so release can cancel each one still recorded. NotificationItem is the base for concrete
 * notifications: it takes its id from the shared counter and builds broadcast PendingIntents aimed
 * at DownloadReceiver. Those intent builders read the static instance, so init must run before any
 * intent is created.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltedex.utils.debug.DebugLog;

import java.util.HashSet;
import java.util.Iterator;

public final class DownloadNotificationManager {
    private static final String TAG = "DownloadNotification";
    private static DownloadNotificationManager instance;
    /**
     * Shared by generateId and each NotificationItem's id, so ids rise from 0 in creation order.
     */
    private static int idCounter = 0;

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Ids posted through show and not yet removed by cancel; release cancels each one still here.
     */
    private HashSet<Integer> activeIds;

    private static int generateId() {
        return idCounter++;
    }

    private DownloadNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.activeIds = new HashSet();
    }

    /**
     * Replaces any earlier instance; DownloadManager2.init calls it when it first creates its own
     * instance.
     */
    static void init(Context context) {
        instance = new DownloadNotificationManager(context);
    }

    /**
     * Requires init to have run. Cancels each tracked notification, then drops the instance that
     * NotificationItem's intent builders read.
     */
    static void release() {
        // cancel active notifications

        Iterator it = instance.activeIds.iterator();

        while (it.hasNext()) {
            int id = (Integer) it.next();
            instance.notificationManager.cancel(id);
        }

        instance = null;
    }

    /**
     * Returns null before init and after release.
     */
    public static DownloadNotificationManager getInstance() {
        return instance;
    }

    /**
     * Builds first so item.notification is current, then posts it, replacing any earlier
     * notification under the same item id, and records that id.
     */
    public final void show(NotificationItem item) {
        if (item == null) {
            return;
        }

        item.buildNotification();
        notificationManager.notify(item.id, item.notification);
        activeIds.add(item.id);
    }

    /**
     * Removes the notification from the status bar and stops tracking its id; a null item is
     * ignored.
     */
    public final void cancel(NotificationItem item) {
        if (item == null) {
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.info(TAG, "cancel: " + item.id);
        }
        notificationManager.cancel(item.id);
        activeIds.remove(item.id);
    }

    /**
     * Cancels each tracked notification but leaves the ids in activeIds.
     */
    private void cancelAll() {
        Iterator it = activeIds.iterator();
        while (it.hasNext()) {
            int id = (Integer) it.next();
            notificationManager.cancel(id);
        }
    }

    /**
     * Subclasses set builder in their constructor and assign notification in buildNotification,
     * which show calls before posting.
     */
    public static class NotificationItem {
        public static final int TYPE_PROGRESS = 0;
        public static final int TYPE_RESULT = 1;
        /**
         * Indexed by the action argument of the intent builders: 0 selects the run action and 1
         * the cancel action.
         */
        public static final String[] ACTIONS = new String[] {
                "com.daltedex.smartdialer.action.download_notification.run",
                "com.daltedex.smartdialer.action.download_notification.cancel"
        };

        private static final String TYPE_KEY = "TYPE";
        private static final String STATUS_KEY = "STATUS";
        private static final String APPID_KEY = "APPID";
        /**
         * Taken from the shared counter at construction; serves as both the notification id and
         * the PendingIntent request code.
         */
        protected final int id = idCounter++;
        protected Notification.Builder builder;
        protected Notification notification;
        protected int status;

        private int getId() {
            return id;
        }

        public final Notification getNotification() {
            return notification;
        }

        private void setNotification(Notification notification) {
            this.notification = notification;
        }

        private Notification.Builder getBuilder() {
            return builder;
        }

        private void setBuilder(Notification.Builder builder) {
            this.builder = builder;
        }

        private int getStatus() {
            return status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        /**
         * The base leaves notification untouched; subclasses override this to build one.
         */
        public void buildNotification() {
        }

        /**
         * Uses id as the request code, so each item gets its own PendingIntent.
         * FLAG_UPDATE_CURRENT refreshes the type and status extras when the same item asks again.
         */
        protected final PendingIntent createPendingIntent(int type, int action, int status) {
            Intent intent = new Intent(instance.context, DownloadReceiver.class);
            intent.setAction(ACTIONS[action]);
            intent.putExtra(TYPE_KEY, type);
            intent.putExtra(STATUS_KEY, status);
            return PendingIntent.getBroadcast(instance.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Same as createPendingIntent, plus an APPID extra.
         */
        private PendingIntent createPendingIntentWithAppId(int type, int action, int status, String appId) {
            Intent intent = new Intent(instance.context, DownloadReceiver.class);
            intent.setAction(ACTIONS[action]);
            intent.putExtra(TYPE_KEY, type);
            intent.putExtra(STATUS_KEY, status);
            intent.putExtra(APPID_KEY, appId);
            return PendingIntent.getBroadcast(instance.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        public void onDismiss() {
        }

        public void onStop() {
        }
    }
}
