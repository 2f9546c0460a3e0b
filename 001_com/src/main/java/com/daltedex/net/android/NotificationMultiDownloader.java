/*
 * A concrete downloader that passes false for both notification flags and builds its three
 * notification kinds with Notification.Builder. Each kind looks up the daltedex_notification_icon
 * drawable by name and falls back to a fixed system icon when the lookup gives no positive id. The
 * progress item shows the active display names and a percent value. The completed and failed items
 * cancel themselves when tapped and clear their group when dismissed or stopped.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.net.android.DownloadNotificationManager.NotificationItem;
import com.daltedex.utils.ResourceIdUtil;

import java.io.File;

public final class NotificationMultiDownloader extends MultiDownloader {
    
    public NotificationMultiDownloader(final Context context) {
        // With both flags false, the base class never shows notifications from register, progress,
        // completion, failure or retry handling.
        super(context, false, false);
    }

    @Override
    protected final int getMaxParallel() {
        return 2;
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
	protected final File getDownloadDir(String key) {
        // Defers to the base, so every download lands in the app's files directory.
        return super.getDownloadDir(key);
    }
    
    //inner class Notifications

    public final class  ProgressNotification extends NotificationItem {
        
        public   ProgressNotification() {
            // The builder is made once per item and reused by each buildNotification call.
            builder = new Notification.Builder(NotificationMultiDownloader.this.context);
        }

        @Override
        public final void buildNotification() {
			// The title appends the comma-joined names of the active downloads, and the text is
			// status followed by a percent sign.
			String title = "下载中..."+ NotificationMultiDownloader.this.getActiveNames(GROUP_ACTIVE);
			String text = status + "%";
			DownloadManager2 dm = DownloadManager2.getInstance();
			int icon = ResourceIdUtil.getResourceId(dm.getContext(),
					"daltedex_notification_icon", "drawable");
			if (icon <= 0) {
				// fall back to a built-in system icon
				icon = 17301514;
			}
			// Not auto-cancelled, so tapping it does not remove the notification.
			notification = builder
					.setTicker(text)
					.setContentTitle(title)
					.setContentText(text)
					.setAutoCancel(false)
					.setContentIntent(
							createPendingIntent(2, 0, 0))
					.setSmallIcon(icon)
					.build();
        }
    }
    
    public final class FailedNotification extends NotificationItem {
        
        public FailedNotification() {
            builder = new Notification.Builder(NotificationMultiDownloader.this.context);
        }
        
        @Override
        public final void buildNotification() {
			String title = "下载失败";
			String text = "";
			DownloadManager2 dm = DownloadManager2.getInstance();
			int icon = ResourceIdUtil.getResourceId(dm.getContext(),
					"daltedex_notification_icon", "drawable");
			if (icon <= 0) {
				// fall back to a built-in system icon
				icon = 17301514;
			}
            // The content intent fires on tap and the delete intent on dismissal; the two differ
            // only in their second argument.
            notification = builder.setTicker(text)
                    .setContentTitle(title).setContentText(text).setAutoCancel(
                            true)
                    .setContentIntent(
                            createPendingIntent(2, 0, 2))
                    .setDeleteIntent(
                            createPendingIntent(2, 1, 2))
					.setSmallIcon(icon)
                    .build();
        }

        @Override
        public final void onDismiss() {
            // Dismissing or stopping drops the stored data of every failed id and any downloaders
            // waiting for retry.
            clearGroup(GROUP_FAILED);
        }

        @Override
        public final void onStop() {
            clearGroup(GROUP_FAILED);
        }
    }

    public final class CompletedNotification extends NotificationItem {

		public CompletedNotification() {
			builder = new Notification.Builder(NotificationMultiDownloader.this.context);
		}

		@Override
		public final void buildNotification() {
			String title = "下载完成";
			String text = "";
			DownloadManager2 dm = DownloadManager2.getInstance();
			int icon = ResourceIdUtil.getResourceId(dm.getContext(),
					"daltedex_notification_icon", "drawable");
			if (icon <= 0) {
				// fall back to a built-in system icon
				icon = 17301514;
			}
			notification = builder
					.setTicker(text)
					.setContentTitle(title)
					.setContentText(text)
					.setAutoCancel(true)
					.setContentIntent(
							createPendingIntent(2, 0, 1))
					.setDeleteIntent(
							createPendingIntent(2, 1, 1))
					.setSmallIcon(icon)
					.build();
		}

		@Override
		public final void onDismiss() {
			// Dismissing or stopping drops the finished ids along with their stored files, keys
			// and descriptions.
			clearGroup(GROUP_FINISHED);

		}

		@Override
		public final void onStop() {
			clearGroup(GROUP_FINISHED);

		}
	}
}
