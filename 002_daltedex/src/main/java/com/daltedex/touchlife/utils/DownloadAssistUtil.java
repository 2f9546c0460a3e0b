/*
 * Downloads a file from a URL into local storage, shows progress and failure notifications, and
 * opens the result with a viewer picked from its extension. Each downloadFile call first derives a
 * display name from the URL and resolves the target file. If a non-empty copy already exists it is
 * opened at once; otherwise a DownloadFileTask runs, and its callback clears the progress
 * notification and either opens the file or posts a failure notice. The notification manager,
 * builder and display name are instance fields that each call overwrites, so concurrent downloads
 * on one instance share them.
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
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.SDCardUtil;

import java.io.File;

public class DownloadAssistUtil {
	
	/**
	 * Replaced by the URL-derived name at the start of each downloadFile call and used as the
	 * progress notification title.
	 */
	private String mFileShowName = "Temp.apk";
	private static final String DIR_TEMP = ".temp";
	private Context mContext;
	private DownloadFileTask mDownloadTask;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
    /**
     * The progress and failure notifications share this ID, so each new one replaces the last and
     * a single cancel clears whichever is showing.
     */
    public static int TOUCHPAL_NOTIFICATION_ID = 20140623;
	
	public DownloadAssistUtil(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The "default" path resolves to the hidden temp directory. A null result from getTempFile
	 * means no directory is available, and the call then does nothing.
	 */
	public void downloadFile(final String url, String path, final String tagName, final boolean isNeedOpen) {
		mFileShowName = getUrlFileName(url);
		File downloadFile = getTempFile(path, mFileShowName);
		if (downloadFile == null) {
			return;
		}
		
		// A file of non-zero length counts as already downloaded, so it is opened or skipped and
		// no task starts.
		if (downloadFile.exists() && downloadFile.length() > 0) {
			if (isNeedOpen) openFile(downloadFile);
			return;
		}
		
		// When downloads are globally disabled, the user gets a toast and neither a notification
		// nor a task is created.
		if (!DownloadFileTask.isEnable) {
			Toast.makeText(mContext, ResUtil.getString(mContext, "jssdk_download_disable"), Toast.LENGTH_LONG).show();
			return;
		}
		
		showDownloadNotification();
		
		mDownloadTask = new DownloadFileTask(downloadFile, url, new DownloadFileTask.DownloadFileTaskCallback() {

            @Override
            public void onSuccess(String filePath) {
                clearDownloadNotification();
                if (isNeedOpen) openFile(filePath);
                if (tagName != null) recordDownloadResult(tagName, "succeed");
                if (PhoneassistClient.isInitialized()) {
                    PhoneassistClient.getInstance().downloadFinished(url, filePath);
                }
            }

            @Override
            public void onFailed() {
                clearDownloadNotification();
                showDownloadFailedNotification();
                if (tagName != null) recordDownloadResult(tagName, "failed");
            }
        });
		mDownloadTask.execute();
	}
	
	/**
	 * Same flow as the path overload, but the caller supplies the exact target file, and on
	 * failure any partial file is deleted so the next call downloads again instead of treating it
	 * as complete.
	 */
	public void downloadFile(final String url, final File file, final String tagName, final boolean isNeedOpen) {
		mFileShowName = getUrlFileName(url);
		File downloadFile = file;
		
		if (downloadFile.exists() && downloadFile.length() > 0) {
			if (isNeedOpen) openFile(downloadFile);
			return;
		}
		
		if (!DownloadFileTask.isEnable) {
			Toast.makeText(mContext, ResUtil.getString(mContext, "jssdk_download_disable"), Toast.LENGTH_LONG).show();
			return;
		}
		
		showDownloadNotification();
		
		mDownloadTask = new DownloadFileTask(downloadFile, url, new DownloadFileTask.DownloadFileTaskCallback() {

			@Override
			public void onSuccess(String filePath) {
				clearDownloadNotification();
				if (isNeedOpen) openFile(filePath);
                if (tagName != null) recordDownloadResult(tagName, "succeed");
                if (PhoneassistClient.isInitialized()) {
                    PhoneassistClient.getInstance().downloadFinished(url, filePath);
                }
            }

            @Override
            public void onFailed() {
                clearDownloadNotification();
                showDownloadFailedNotification();
                if (file.exists()) file.delete();
                if (tagName != null) recordDownloadResult(tagName, "failed");
            }
        });
		mDownloadTask.execute();
	}
	
	/**
	 * Posts an ongoing notification, which the user cannot swipe away, with an indeterminate
	 * progress bar; it stays until clearDownloadNotification cancels it.
	 */
	private void showDownloadNotification() {
		Toast.makeText(mContext, ResUtil.getString(mContext, "jssdk_start_download"), 
				Toast.LENGTH_LONG).show();
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(mFileShowName).setContentText(
				ResUtil.getString(mContext, "jssdk_notification_downloading"))
				.setSmallIcon(ResUtil.getDrawableId(mContext, "daltedex_shortcut_icon"));
		mBuilder.setOngoing(true);
		mBuilder.setProgress(0, 0, true);
		// An empty Intent gives the notification a content intent without opening any specific
		// screen.
		PendingIntent nullPendingIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(), 0);
		mBuilder.setContentIntent(nullPendingIntent);
		mNotifyManager.notify(TOUCHPAL_NOTIFICATION_ID, mBuilder.build());
	}
	
	private void clearDownloadNotification() {
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.cancel(TOUCHPAL_NOTIFICATION_ID);
	}
	
	/**
	 * The failure notice auto-cancels when tapped and opens the system Settings screen.
	 */
	private void showDownloadFailedNotification() {
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(ResUtil.getString(mContext, "jssdk_download_failed")).setContentText(
				ResUtil.getString(mContext, "jssdk_download_failed_alt")).setSmallIcon(17301642);
		mBuilder.setAutoCancel(true);
		Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
		PendingIntent settingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
				0);
		mBuilder.setContentIntent(settingIntent);
		mNotifyManager.notify(TOUCHPAL_NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * The name is stored only while downloads are enabled, and downloadFile overwrites it with the
	 * URL-derived name before the notification is built.
	 */
	public void setDownloadFileShowName(String showName) {
		if (DownloadFileTask.isEnable) {
			this.mFileShowName = showName;
		}
	}
	
	public void recordData(String tagName) {
	}
	
	private void recordDownloadResult(String filePath, String result) {
	}
	
	/**
	 * Returns an existing file at the directory's string joined directly with the name if one is
	 * there, otherwise a File for the name inside the directory, or null if SDCardUtil yields no
	 * directory.
	 */
	private File getTempFile(String dirPath, String fileName) {
		String storageDir = dirPath;
		if (storageDir.equals("default")) {
			storageDir = DIR_TEMP;
		}
		File dirTemp = SDCardUtil.getCustomDir(storageDir);
		if (dirTemp == null) {
			return null;
		}
		File myTempFile = new File(dirTemp + fileName);
		if (myTempFile.exists()) {
			return myTempFile;
		}
		return new File(dirTemp, fileName);
	}
	
	private String getUrlFileName(String url) {
		String post = "";
		String pre = "temp";
		String[] findName = null;
		// A null url throws inside split; the catch leaves findName null so the "temp" default is
		// kept.
		try {
			findName = url.split("\\?")[0].split("\\.");
		} catch (NullPointerException e) {
		}
		if (findName != null) {
			if (findName.length > 2) {
				pre = findName[findName.length - 2];
				int index = pre.lastIndexOf("/");
				pre = pre.substring(index > -1 ? index + 1 : 0);
				post = "." + findName[findName.length - 1];
				if (post.contains("/")) {
					post = "";
				}
			} else if (findName.length > 1){
				post = "." + findName[findName.length - 1];
				if (post.contains("/")) {
					post = "";
				}
			}
		}
		
		return pre.concat(post);
	}
	
	private void openFile(String filePath) {
		Intent intent = new Intent();
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(new File(filePath));
		intent.setDataAndType(data, getFileMimeType(filePath));
		mContext.startActivity(intent);
        if (PhoneassistClient.isInitialized()) PhoneassistClient.getInstance().installStarted(filePath);
	}
	
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(file);
		intent.setDataAndType(data, getFileMimeType(file.getName()));
		mContext.startActivity(intent);
        if (PhoneassistClient.isInitialized()) PhoneassistClient.getInstance().installStarted(file.getAbsolutePath());
	}
	
	private String getFileMimeType(String filePath) {
		String type = "*/*";
		if (filePath.endsWith(".m4a") || 
				filePath.endsWith(".mp3") ||
				filePath.endsWith(".mid") ||
				filePath.endsWith(".xmf") ||
				filePath.endsWith(".ogg") ||
				filePath.endsWith(".wav")) {
			type = "audio/*";
		} else if (filePath.endsWith(".3gp") || 
				filePath.endsWith(".mp4")) {
			type = "video/*";
		} else if (filePath.endsWith(".jpg") || 
				filePath.endsWith(".gif") || 
				filePath.endsWith(".png") || 
				filePath.endsWith(".jpeg") || 
				filePath.endsWith(".bmp")) {
			type = "image/*";
		} else if (filePath.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		} else if (filePath.endsWith(".ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (filePath.endsWith(".xls")) {
			type = "application/vnd.ms-excel";
		} else if (filePath.endsWith(".doc")) {
			type = "application/msword";
		} else if (filePath.endsWith(".pdf")) {
			type = "application/pdf";
		} else if (filePath.endsWith(".chm")) {
			type = "application/x-chm";
		} else if (filePath.endsWith(".txt")) {
			type = "text/plain";
		}
		
		return type;
	}
}
