/*
 * Configures the multi-pack downloader for plain files: type 2, both notification flags off, and
 * the default directory and file name. It supplies three notification classes that build Android
 * notifications from a builder field. With both flags off, the base class creates these
 * notifications but posts none of them through its own notify calls. The finished and failed
 * notifications release their status on both tap and dismiss, which frees that status's table
 * entries and may release the downloader.
 */
package com.daltedex.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.utils.ResUtil;

import java.io.File;

public class NonApkDownloader extends MultiPackDownloader {

    public NonApkDownloader(Context context) {
        super(context, false, false);
    }

    @Override
    protected int getDownloaderType() {
        // Type 2 is the key passed to DownloadManager.releaseDownloader and into each pending
        // intent below.
        return 2;
    }

    @Override
    protected File getDownloadDirectory(String appId) {
        // Only delegates, so files go to the context's files directory.
        return super.getDownloadDirectory(appId);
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

    public class UpdatingNotification extends DownloadNotificationManager.DownloadNotification
    {
        public UpdatingNotification()
        {
            // The builder is made once per notification object and reused by every updateTitle
            // call.
            builder = new Notification.Builder(NonApkDownloader.this.mContext);
        }

        @Override
        public void updateTitle() {
            String title, summary;
            // The title is a fixed prefix followed by the comma-joined display names of all
            // updating ids.
            title = "下载中..." + NonApkDownloader.this.getFilenames(STATUS_UPDATING);
            summary = mProgress + "%";
            int iconId;
            // Looks the icon up by resource name and falls back to a fixed id when the lookup
            // returns 0 or less.
            if ((iconId = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon")) <= 0) {
                iconId = 17301514;
            }
            // Not auto-cancelled, and only a tap intent is set, so dismissing it sends no cancel
            // action for the updating status.
            notification = builder.setTicker(summary)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setAutoCancel(false)
                    .setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_UPDATING))
                    .setSmallIcon(iconId)
                    .build();
        }
    }

    public class FinishNotification extends DownloadNotificationManager.DownloadNotification
    {
        public FinishNotification()
        {
            builder = new Notification.Builder(NonApkDownloader.this.mContext);
        }

        @Override
        public void updateTitle() {
            String title, summary;
            title = "下载完成";
            summary = "";
            int iconId;
            if ((iconId = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon")) <= 0) {
                iconId = 17301514;
            }
            // The tap intent is built with 0 and the delete intent with 1, the run and cancel
            // codes that processPendingIntent handles.
            notification = builder.setTicker(summary)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setAutoCancel(true)
                    .setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_FINISHED))
                    .setDeleteIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 1, STATUS_FINISHED))
                    .setSmallIcon(iconId)
                    .build();
        }

        @Override
        public void run() {
            // Tap and dismiss both release the finished status, which drops the finished ids'
            // names, files and callbacks.
            NonApkDownloader.this.releaseStatus(STATUS_FINISHED);
        }

        @Override
        public void cancel() {
            NonApkDownloader.this.releaseStatus(STATUS_FINISHED);
        }
    }

    public class FailedNotification extends DownloadNotificationManager.DownloadNotification
    {
        public FailedNotification()
        {
            builder = new Notification.Builder(NonApkDownloader.this.mContext);
        }

        @Override
        public void updateTitle() {
            String title, summary;
            title = "下载失败";
            summary = "";
            int iconId;
            if ((iconId = ResUtil.getDrawableId(DownloadManager.getInstance().getContext(), "daltedex_notification_icon")) <= 0) {
                iconId = 17301514;
            }
            notification = builder.setTicker(summary)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setAutoCancel(true)
                    .setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_FAILED))
                    .setDeleteIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 1, STATUS_FAILED))
                    .setSmallIcon(iconId)
                    .build();
        }

        @Override
        public void run() {
            // Releasing STATUS_FAILED also empties the failed-downloader list, so retry has
            // nothing left to requeue afterwards.
            NonApkDownloader.this.releaseStatus(STATUS_FAILED);
        }

        @Override
        public void cancel() {
            NonApkDownloader.this.releaseStatus(STATUS_FAILED);
        }
    }

}
