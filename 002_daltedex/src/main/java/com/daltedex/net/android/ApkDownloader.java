/*
 * Specializes MultiPackDownloader for APK downloads by supplying a downloader type of 2 and three
 * notification kinds: one shown while downloading, one when finished and one when failed. Each
 * notification builds its Android notification in updateTitle. Its tap and dismiss intents carry a
 * status code: 0 for updating, 1 for finished and 2 for failed. The finished and failed
 * notifications pass that same code to releaseStatus from their run and cancel methods.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.net.android.DownloadNotificationManager.DownloadNotification;
import com.daltedex.utils.ResUtil;

import java.io.File;

public class ApkDownloader extends MultiPackDownloader {

    public ApkDownloader(Context ctx) {
        super(ctx, false, true);
    }

    @Override
    protected int getDownloaderType() {
        // Sent as the TYPE extra of every notification intent built below. It equals
        // DownloadManager.TYPE_NORMAL, though DownloadManager.processPendingIntent does not pass
        // the type on.
        return 2;
    }

    @Override
    protected DownloadNotificationManager.DownloadNotification getUpdatingNotification() {
        return new UpdatingNotification();
    }

    @Override
    protected DownloadNotificationManager.DownloadNotification getFinishedNotification() {
        return new FinishNotification();
    }

    @Override
    protected DownloadNotificationManager.DownloadNotification getFailedNotification() {
        return new FailedNotification();
    }

    /**
     * Adds nothing to the base class lookup; the result is whatever the base class returns for
     * this appId.
     */
    @Override
    protected File getDownloadDirectory(String appId) {
        return super.getDownloadDirectory(appId);
    }

    /**
     * Status 1 ties this notification's intents to releaseStatus(1). Auto-cancel removes the
     * notification once it is tapped, and both tapping and swiping it away send broadcasts to
     * DownloadReceiver.
     */
    public class FinishNotification extends DownloadNotificationManager.DownloadNotification {
        public FinishNotification() {
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void updateTitle() {
            String title = "下载完成";
            String ticker = "";
            // The icon is looked up by name at run time. A non-positive result means it was not
            // found, so a fixed fallback resource id is used instead.
            int icon = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon");
            if(icon <= 0)
                icon = 17301514;
            // Both intents use this notification's own id as request code, and their different
            // actions keep them from replacing each other.
            notification = builder.setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(ticker)
                    .setAutoCancel(true)// delete after click.
                    .setContentIntent(getPendingIntent(getDownloaderType(), DownloadNotification.ACTION_RUN, 1)) //click
                    .setDeleteIntent(getPendingIntent(getDownloaderType(), DownloadNotification.ACTION_CANCEL, 1))
                    .setSmallIcon(icon)
                    .build();
        }

        @Override
        public void run() {
            // Tapping and dismissing end the same way for a finished download.
            releaseStatus(1);
        }

        @Override
        public void cancel() {
            releaseStatus(1);
        }
    }

    /**
     * Same shape as FinishNotification, but with a different fixed title and status 2 in its
     * intents and releaseStatus calls.
     */
    public class FailedNotification extends DownloadNotificationManager.DownloadNotification {
        public FailedNotification() {
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void updateTitle() {
            String title = "下载失败";
            String ticker = "";
            int icon = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon");
            if(icon <= 0)
                icon = 17301514;
            notification = builder.setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(ticker)
                    .setAutoCancel(true)// delete after click.
                    .setContentIntent(getPendingIntent(getDownloaderType(), DownloadNotification.ACTION_RUN, 2)) //click
                    .setDeleteIntent(getPendingIntent(getDownloaderType(), DownloadNotification.ACTION_CANCEL, 2))
                    .setSmallIcon(icon)
                    .build();
        }

        @Override
        public void run() {
            releaseStatus(2);
        }

        @Override
        public void cancel() {
            releaseStatus(2);
        }
    }

    /**
     * Shown while a download runs. It is not auto-cancelled and has no delete intent. It has no
     * run or cancel override, so the base no-op methods apply. Status 0 marks its tap intent.
     */
    public class UpdatingNotification extends DownloadNotificationManager.DownloadNotification {
        public UpdatingNotification() {
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void updateTitle() {
            // The title appends getFilenames(0), and the text shows mProgress as a percentage,
            // e.g. 45 gives "45%". updateTitle must run again for a new progress value to appear,
            // which DownloadNotificationManager.notify does.
            String title = "下载中..." + getFilenames(0);
            String ticker = mProgress + "%";
            int icon = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon");
            if(icon <= 0)
                icon = 17301514;
            notification = builder.setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(ticker)
                    .setAutoCancel(false)
                    .setContentIntent(getPendingIntent(getDownloaderType(), DownloadNotification.ACTION_RUN, 0)) //click
                    .setSmallIcon(icon)
                    .build();
        }
    }
}
