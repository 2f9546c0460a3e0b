/*
 * Downloads a file from a URL into a directory obtained from SDCardUtil. It checks the file
 * against an optional MD5 hex string and opens it with an ACTION_VIEW intent whose MIME type comes
 * from the file extension, so an .apk name gets the package-archive type. download derives the
 * local name from the URL and reuses an existing non-empty copy whose MD5 matches. Otherwise it
 * shows a toast and an ongoing notification and runs a DownloadFileTask, whose callback verifies
 * the file, opens it and reports to PhoneassistClient. The start and failure notifications share
 * NOTIFICATION_ID, so each replaces or cancels the other.
 */
package com.daltedex.touchlife.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.daltedex.net.android.DownloadFileTask;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

@SuppressWarnings("deprecation")
public final class ApkDownloader {

    /**
     * Used for both the progress and the failure notification, so posting one replaces the other
     * and cancelNotification removes whichever is showing.
     */
    public static int NOTIFICATION_ID = 20140623;
    /**
     * Folder substituted when the caller passes "default" as the directory.
     */
    private static final String TEMP_DIR = ".temp";

    /**
     * Holds the most recently started task; each download call replaces it.
     */
    private DownloadFileTask downloadTask;
    private Context context;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Title of the start notification; reassigned from the URL at the start of each download.
     */
    private String fileName = "Temp.apk";

    public ApkDownloader(Context context) {
        this.context = context;
    }

    /**
     * 下载apk，下载完成后总是安装
     *
     * @param url  apk的下载地址
     * @param dir  文件保存的路径，相对于SD卡根路径，例如"/data/app/"
     * @param md5  apk的md5校验码
     * @param auto 未使用
     */
    public void download(final String url, String dir, String md5, boolean auto) {
        // Fixed to true, so a download that passes the MD5 check is always opened, whatever auto
        // says.
        final boolean showInstall = true;

        // Any name stored earlier through setFileName is replaced here, so the notification title
        // always comes from the URL.
        fileName = buildFileName(url);

        // Null only when the storage directory cannot be obtained; that case posts the failure
        // notification without starting any download.
        File file2Download = resolveFile(dir, fileName);
        if (file2Download == null) {
            showDownloadFailed();
            return;
        }

        // A non-empty file from an earlier run is reused when its MD5 matches, or when no MD5 was
        // given. A mismatching file is deleted so the task writes a fresh copy, and an empty file
        // falls through and is downloaded over.
        if (file2Download.exists() && file2Download.length() > 0) {
            if (matchesMd5(file2Download, md5)) {
                installFile(file2Download);
                return;
            }
            file2Download.delete();
        }

        // When downloads are globally disabled, only a toast is shown and no notification is
        // posted.
        if (!DownloadFileTask.isEnable) {
            Toast.makeText(context, ResourceIdUtil.getStringText(context, "jssdk_download_disable"), Toast.LENGTH_LONG).show();
            return;
        }

        // Posted before the task starts so the ongoing notification exists for the callbacks to
        // cancel.
        showDownloadStart();

        downloadTask = new DownloadFileTask(file2Download, url, new DownloadFileTask.DownloadCallback() {

            @Override
            public void onDownloaded(String apkFile) {
                // 取消下载中的notification
                cancelNotification();
                // The hash is checked again after downloading; a wrong file is removed so the next
                // call does not find and reuse it.
                if (!matchesMd5(new File(apkFile), md5)) {
                    new File(apkFile).delete();
                    showDownloadFailed();
                    return;
                }
                if (showInstall) {
                    installApk(apkFile);
                }
                // 通知号码管家下载完成
                if (PhoneassistClient.isInitialized()) {
                    PhoneassistClient.getInstance().downloadFinished(url, apkFile);
                }
            }

            @Override
            public void onFailed() {
                // 取消下载中的notification
                cancelNotification();
                // Here the partially written file is left in place, unlike the failure path in
                // downloadToFile.
                showDownloadFailed();
            }
        });

        downloadTask.execute();
    }

    /**
     * 下载apk
     *
     * @param url    apk的下载地址
     * @param target 文件保存路径
     * @param md5    apk的md5校验码
     * @param auto   是否自动安装apk。true:自动安装
     */
    private void downloadToFile(final String url, File target, String md5, boolean auto) {
        // Unlike download, opening after verification follows the caller's auto flag, while reuse
        // of an existing matching file still opens it unconditionally.
        final boolean showInstall = auto;
        fileName = buildFileName(url);

        if (target.exists() && target.length() > 0) {
            if (matchesMd5(target, md5)) {
                installFile(target);
                return;
            }
            target.delete();
        }

        if (!DownloadFileTask.isEnable) {
            Toast.makeText(context, ResourceIdUtil.getStringText(context, "jssdk_download_disable"), Toast.LENGTH_LONG).show();
            return;
        }

        showDownloadStart();

        downloadTask = new DownloadFileTask(target, url, new DownloadFileTask.DownloadCallback() {

            @Override
            public void onDownloaded(String apkFile) {
                // 取消下载中的notification
                cancelNotification();
                if (!matchesMd5(new File(apkFile), md5)) {
                    new File(apkFile).delete();
                    showDownloadFailed();
                    return;
                }
                if (showInstall) {
                    installApk(apkFile);
                }
                // 通知号码管家下载完成
                if (PhoneassistClient.isInitialized()) {
                    PhoneassistClient.getInstance().downloadFinished(url, apkFile);
                }
            }

            @Override
            public void onFailed() {
                // 取消下载中的notification
                cancelNotification();
                showDownloadFailed();

                // On failure the target is removed so a partial file cannot be picked up by the
                // reuse check on a later call.
                File file = target;
                if (file.exists()) {
                    file.delete();
                }
            }
        });

        downloadTask.execute();
    }

    private void showDownloadStart() {
        Toast.makeText(context, ResourceIdUtil.getStringText(context, "jssdk_start_download"), Toast.LENGTH_LONG).show();

        // The builder is recreated on every call, so no settings such as auto-cancel carry over
        // from an earlier failure notification.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder
                .setContentTitle(fileName)
                .setContentText(ResourceIdUtil.getStringText(context, "jssdk_notification_downloading"))
                .setSmallIcon(ResourceIdUtil.getResourceId(context, "daltedex_shortcut_icon", "drawable"));

        // Ongoing stops the user from swiping it away, and progress (0, 0, true) shows an
        // indeterminate bar because no byte counts reach this class.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(0, 0, true);

        // The content intent wraps an empty Intent, which names no action or component.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(),
                        0);
        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void cancelNotification() {
        // Fetches the manager itself, so cancelling works even if showDownloadStart never set the
        // field on this path.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * 下载失败的调用，会在notification上显示下载失败信息，点击notification跳转系统设置
     */
    private void showDownloadFailed() {
        // Posts under the same id as the start notification, replacing it if it is still shown.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder
                .setContentTitle(ResourceIdUtil.getStringText(context, "jssdk_download_failed"))
                .setContentText(ResourceIdUtil.getStringText(context, "jssdk_download_failed_alt"))
                .setSmallIcon(android.R.drawable.stat_sys_warning);
        // 设置为true后，点击notification后，状态栏不会有图标
        notificationBuilder.setAutoCancel(true);

        // Tapping the failure notification opens the system Settings screen.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(Settings.ACTION_SETTINGS),
                        0);
        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * 用于设置下载后的文件名
     *
     * @param fileName 文件名，自定义
     */
    public void setFileName(String fileName) {
        // The name is stored only while downloads are enabled, and a later download call reassigns
        // fileName from its URL.
        if (DownloadFileTask.isEnable)
            this.fileName = fileName;
    }

    public static void doNothing() {
    }

    private static void noop() {
    }

    /**
     * Returns true without reading the file when md5 is null or blank, so a missing checksum
     * counts as a match. Otherwise it hashes the file in 8 KB chunks and turns the 16 digest bytes
     * into 32 lowercase hex digits. It then compares them case-insensitively with the trimmed md5;
     * any exception, such as a missing file, yields false.
     */
    private static boolean matchesMd5(File file, String md5) {
        if (md5 == null || md5.trim().length() == 0) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff instead
                // of a negative value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @param dir 文件对于SD卡根目录的相对路径
     */
    private static File resolveFile(String dir, String fileName) {
        if (dir.equals("default")) {
            dir = TEMP_DIR;
        }
        // Null here makes download post the failure notification.
        File downloadDir = SDCardUtil.getCustomDir(dir);
        if (downloadDir == null)
            return null;

        // Two paths are tried. The first is the directory string with fileName appended directly,
        // used only if such a file already exists; otherwise fileName inside the directory is
        // used. With a directory path /sdcard/.temp and app.apk, the first candidate is
        // /sdcard/.tempapp.apk and the fallback is /sdcard/.temp/app.apk.
        File file2Download = new File(downloadDir + fileName);
        if (file2Download.exists())
            return file2Download;
        else
            return new File(downloadDir, fileName);
    }

    private static String buildFileName(String url) {
        String suffix = "";
        String name = "temp";

        String[] parts = null;
        try {
            // A null url throws NullPointerException here, which is caught so the result falls
            // back to temp.
            parts = url.split("\\?")[0].split("\\.");
        } catch (NullPointerException e) {
        }

        if (parts != null) {
            if (parts.length > 2) {
                name = parts[parts.length - 2];
                name = name.substring(name.lastIndexOf("/") >= 0 ? name.lastIndexOf("/") + 1 : 0);
                suffix = "." + parts[parts.length - 1];
                suffix = suffix.contains("/") ? "" : suffix;
            } else if (parts.length > 1) {
                suffix = "." + parts[parts.length - 1];
                suffix = suffix.contains("/") ? "" : suffix;
            }
        }
        return name + suffix;
    }

    /**
     * Takes a path string, whereas installFile takes a File; both build the same ACTION_VIEW
     * intent and report the same way.
     */
    private void installApk(String file) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(file)),
                getMimeType(file));

        context.startActivity(intent);
        // PhoneassistClient is told only after startActivity returns, and only when it has been
        // initialized.
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().installStarted(file);
        }
    }

    private void installFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                getMimeType(file.getName()));
        context.startActivity(intent);
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().installStarted(file.getAbsolutePath());
        }
    }

    private static String getMimeType(String file) {
        String type = "*/*";

        if (file.endsWith(".m4a") || file.endsWith(".mp3") || file.endsWith(".mid")
                || file.endsWith(".xmf") || file.endsWith(".ogg") || file.endsWith(".wav")) {
            type = "audio/*";
        } else if (file.endsWith(".3gp") || file.endsWith(".mp4")) {
            type = "video/*";
        } else if (file.endsWith(".jpg") || file.endsWith(".gif") || file.endsWith(".png")
                || file.endsWith(".jpeg") || file.endsWith(".bmp")) {
            type = "image/*";
        } else if (file.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (file.endsWith(".ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (file.endsWith(".xls")) {
            type = "application/vnd.ms-excel";
        } else if (file.endsWith(".doc")) {
            type = "application/msword";
        } else if (file.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (file.endsWith(".chm")) {
            type = "application/x-chm";
        } else if (file.endsWith(".txt")) {
            type = "text/plain";
        }
        return type;
    }
}
