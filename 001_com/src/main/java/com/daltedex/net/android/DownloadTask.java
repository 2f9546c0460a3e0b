/*
 * Download queue built on MultiDownloader that reports a parallel limit of 2 and supplies its own
 * notifications. Three NotificationItem kinds, for progress, completed and failed, each fill their
 * Notification.Builder with a title, text, icon and PendingIntents. The status extra in those
 * intents marks the group: 0 for progress, 1 for completed and 2 for failed. Completed and failed
 * items clear their own group through clearGroup when dismissed or stopped.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.net.android.DownloadNotificationManager.NotificationItem;
import com.daltedex.utils.ResourceIdUtil;

import java.io.File;

public final class DownloadTask extends MultiDownloader {
    /**
     * Reports 2 to MultiDownloader as this downloader's parallel limit.
     */
    @Override
    protected final int getMaxParallel() {
        return 2;
    }
    public DownloadTask(Context context) {
        super(context, false, true);
    }

    @Override
    protected final NotificationItem createProgressNotification() {
        return new ProgressNotification();
    }

    @Override
    protected final NotificationItem createCompletedNotification() {
        return new CompletedNotification();
    }

    @Override
    protected final NotificationItem createFailedNotification() {
        return new FailedNotification();
    }

    @Override
    protected final File getDownloadDir(String path) {
        return super.getDownloadDir(path);
    }

    /**
     * Inner class, so its builder is made from the enclosing downloader's context.
     */
    public final class ProgressNotification extends NotificationItem {
        public ProgressNotification() {
            builder = new Notification.Builder(context);
        }

        @Override
        public final void buildNotification() {
            // The title is a fixed prefix followed by getActiveNames for the progress group. The
            // text is the status as a percent, e.g. status 42 shows 42%.
            String title = "下载中..." + getActiveNames(TYPE_PROGRESS);
            String text = status + "%";
            Context appContext = DownloadManager2.getInstance().getContext();
            // A non-positive id from this lookup is treated as no icon found.
            int iconId = ResourceIdUtil.getResourceId(appContext, "daltedex_notification_icon", "drawable");
            // fall back to a system drawable when the app has no icon of its own
            if (iconId <= 0) {
                iconId = 17301514;
            }
            // Not auto-cancelled, so a tap leaves it in place. The content intent carries type 2,
            // ACTIONS[0] and status 0.
            notification = builder.setTicker(text)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setContentIntent(createPendingIntent(2, 0, TYPE_PROGRESS))
                    .setSmallIcon(iconId).build();
        }
    }

    public final class CompletedNotification extends NotificationItem {
        public CompletedNotification() {
            builder = new Notification.Builder(context);
        }

        @Override
        public final void buildNotification() {
            String title = "下载完成";
            String text = "";
            Context appContext = DownloadManager2.getInstance().getContext();
            int iconId = ResourceIdUtil.getResourceId(appContext, "daltedex_notification_icon", "drawable");
            // fall back to a system drawable when the app has no icon of its own
            if (iconId <= 0) {
                iconId = 17301514;
            }
            // Auto-cancelled on tap. A tap sends ACTIONS[0] and swiping it away sends ACTIONS[1],
            // both with status 1 to mark the completed group.
            notification = builder.setTicker(text)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(createPendingIntent(2, 0, TYPE_RESULT))
                    .setDeleteIntent(createPendingIntent(2, 1, TYPE_RESULT))
                    .setSmallIcon(iconId).build();
        }

        @Override
        public final void onDismiss() {
            // Clears group 1, the completed group, through clearGroup.
            clearGroup(NotificationItem.TYPE_RESULT);
        }

        @Override
        public final void onStop() {
            // A stop clears the same completed group as a dismissal.
            clearGroup(NotificationItem.TYPE_RESULT);
        }
    }

    public final class FailedNotification extends NotificationItem {
        public FailedNotification() {
            builder = new Notification.Builder(context);
        }

        @Override
        public final void buildNotification() {
            String title = "下载失败";
            String text = "";
            Context appContext = DownloadManager2.getInstance().getContext();
            int iconId = ResourceIdUtil.getResourceId(appContext, "daltedex_notification_icon", "drawable");
            // fall back to a system drawable when the app has no icon of its own
            if (iconId <= 0) {
                iconId = 17301514;
            }
            // TYPE_RESULT + TYPE_RESULT is 1 + 1 = 2, which puts failed items in a group apart
            // from completed (1) and progress (0). The run and cancel actions are wired the same
            // way as for completed items.
            notification = builder.setTicker(text)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(createPendingIntent(2, 0, NotificationItem.TYPE_RESULT + NotificationItem.TYPE_RESULT))
                    .setDeleteIntent(createPendingIntent(2, 1, NotificationItem.TYPE_RESULT + NotificationItem.TYPE_RESULT))
                    .setSmallIcon(iconId).build();
        }

        @Override
        public final void onDismiss() {
            // Clears group 2 rather than the completed group 1.
            clearGroup(NotificationItem.TYPE_RESULT + NotificationItem.TYPE_RESULT);
        }

        @Override
        public final void onStop() {
            clearGroup(NotificationItem.TYPE_RESULT + NotificationItem.TYPE_RESULT);
        }
    }
}
