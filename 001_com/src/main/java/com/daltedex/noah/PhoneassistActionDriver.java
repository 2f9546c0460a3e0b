/*
 * Implements the presentation SDK's IActionDriver callbacks on top of Android system services.
 * Each requested action becomes an intent, a DownloadManager job, a preference write, a dialog or
 * a usage record. Most methods use the Context given to the constructor. Some use
 * PhoneassistClient's singleton for its Context or callback, or to report results such as finished
 * downloads and confirmed actions. download() enqueues a file and registers a one-shot receiver;
 * on completion it may start installation, notifies the client and unregisters itself.
 */
package com.daltedex.noah;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AppUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneassistActionDriver implements IActionDriver {
	private final static String TAG = "PhoneassistActionDriver";
	private Context mContext = null;
	/**
	 * Holds the receiver from the most recent download() call. Each call overwrites it, while
	 * earlier receivers stay registered until they see their own completion.
	 */
	private BroadcastReceiver downloadReceiver;

	public PhoneassistActionDriver(Context context) {
		mContext = context;
	}

  /**
   * Public storage counts as usable only when external storage is writable. From Android 6.0 (M)
   * on, the runtime WRITE_EXTERNAL_STORAGE permission must also be granted; before M the manifest
   * grant is enough.
   */
  private boolean hasWriteSdPermission(Context context) {
    if (!SDCardUtil.isExternalStorageWritable()) return false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      return true;
    if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
      return true;
    return false;
  }

  /**
   * Picks ndownloads under the external storage root when writing there is allowed. Otherwise it
   * uses the app-specific Downloads directory, which needs no permission. Both results end with a
   * slash so a file name can be appended directly.
   */
  private String getCustomStoragePath() {
    if (hasWriteSdPermission(PhoneassistClient.getInstance().getContext()))
      return Environment.getExternalStorageDirectory() + "/ndownloads/";
    return mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
  }

  /**
   * Canonical paths resolve .. segments and symbolic links before the prefix test. Appending the
   * separator to the base keeps a sibling such as /a/bc from matching base /a/b. An IOException
   * during resolution counts as outside.
   */
  private static boolean isInsideFolder(String base, String path) {
    try {
      String baseCanonical = new File(base).getCanonicalPath() + File.separator;
      return new File(path).getCanonicalPath().startsWith(baseCanonical);
    } catch (IOException e) {
      return false;
    }
  }

	@Override
	public void download(int downloadId, final String url, String title, String description, boolean needInstall) {
		if (PhoneassistClient.DEBUG_MODE) {
			DebugLog.e(TAG, "download" + "[url=" + url + "]" + "[needInstall=" + needInstall + "]");
		}

    // title becomes part of the file name, so a title such as ../x would resolve outside
    // storagePath. The canonical check rejects that case, and the download is then skipped without
    // any callback.
    String storagePath = getCustomStoragePath();
    final String filePath = storagePath + title + ".apk";
    if (!isInsideFolder(storagePath, filePath)) {
      return;
    }

		Request request = new Request(Uri.parse(url));
		// The system shows its own progress notification, roaming is disallowed, and the file goes
		// to the checked path instead of the DownloadManager default location.
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		request.setTitle("下载");
		request.setAllowedOverRoaming(false);
		request.setDestinationUri(Uri.fromFile(new File(filePath)));

		final DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns the id used below to pick this download's completion broadcast out of
		// those for every other download on the device.
		final long enqueueId = dManager.enqueue(request);
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Completion broadcasts arrive for every download, so both the action and
				// EXTRA_DOWNLOAD_ID are compared. A missing id reads as -1 and never matches an
				// enqueued id.
				if (!action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					return;
				}
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueueId) {
					return;
				}
				if(DebugLog.DBG) DebugLog.e("nick", "download success");
    				if (needInstall) {
    					installApk(mContext, new File(filePath));
    				}
    				if (PhoneassistClient.isInitialized()) {
    					PhoneassistClient.getInstance().downloadFinished(url, filePath);
    				}
				// Unregistering only after the matching completion makes the receiver one-shot; a
				// download that never completes leaves it registered.
				mContext.unregisterReceiver(this);
			}
		};
		mContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

    /**
     * Starts the system package installer on the downloaded file. FLAG_ACTIVITY_NEW_TASK is
     * required because the context may not be an Activity.
     */
    private void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

	@Override
	public int launchApp(String packageName, String activityName, String scheme, String category1, String category2, boolean needWait) {
		if (PhoneassistClient.DEBUG_MODE) {
			DebugLog.e(TAG, "launchApp" + "[pkgName=" + packageName + "]" + "[intentAction=" + activityName + "]" + "[data=" + scheme + "]");
		}

		Intent intent = new Intent();
		boolean isPkgName = !TextUtils.isEmpty(packageName);
		boolean isActivityName = !TextUtils.isEmpty(activityName);
		boolean isPathName = !TextUtils.isEmpty(scheme);
        if (isPkgName && !isActivityName && !isPathName) {
            intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return 0;
            }
        } else {
            if (isPkgName) {
                intent.setPackage(packageName);
            }
            if (isActivityName) {
                intent.setAction(activityName);
            }
            if (isPathName) {
                Uri uri = Uri.parse(scheme);
                intent.setData(uri);
            }
        }
        IntentUtil.launchIntent(mContext, intent, IntentUtil.TYPE_ACTIVITY);
        return 1;
	}

	/**
	 * Returns false only when the client is not initialised. The registered INoahCallback first
	 * gets the chance to open the page through launchYP with source "notification". If there is no
	 * callback, or launchYP returns false, a plain ACTION_VIEW intent for the url is launched
	 * instead. True is returned in either case.
	 */
	@Override
	public boolean openUrl(String url, String title, boolean needWait) {
		if (PhoneassistClient.DEBUG_MODE) {
			DebugLog.e(TAG, "openUrl" + "[url=" + url + "]" + "[webTitle=" + title + "]" + "[requestToken=" + needWait + "]");
		}
		if (!PhoneassistClient.isInitialized()) {
		    return false;
		}
        boolean bYPLaunched = false;
        PhoneassistClient.INoahCallback callback = PhoneassistClient.getInstance().getNoahCallback();
        if (callback != null) {
            bYPLaunched = PhoneassistClient.getInstance().getNoahCallback().launchYP(mContext, url, title, "notification");
        }

        if (!bYPLaunched) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            IntentUtil.launchIntent(mContext, intent, IntentUtil.TYPE_ACTIVITY);
        }

        return true;
    }

    @Override
    public void autoInstall(String apkPath) {
        if (PhoneassistClient.DEBUG_MODE) {
            DebugLog.e(TAG, "autoInstall" + "[apkPath=" + apkPath + "]");
        }

        // Installation is delegated to AppUtil using the client's Context, not mContext.
        AppUtil.installApk(PhoneassistClient.getInstance().getContext(), apkPath);
    }

    @Override
    public void contentUpdated() {
    }

    @Override
    public void search(String keyword) {
        // the device's web search for the keyword
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, keyword);
        IntentUtil.launchIntent(mContext, intent, IntentUtil.TYPE_ACTIVITY);
    }

	/**
	 * Empty ids are ignored. The id is removed from the shortcut toasts, then the toast is closed
	 * and any scheduled notification for it is cancelled. This is the same pair of calls
	 * NotificationActionReceiver makes for delete and close.
	 */
	@Override
	public void close(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}

		if (PhoneassistClient.DEBUG_MODE) {
			DebugLog.e(TAG, "close" + "[toastId=" + id + "]");
		}

        PhoneassistClient.getInstance().delShortcutToast(id);

        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().closeToast(id);
        }

        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().cancelShowNotification(id);
        }
    }

    /**
     * isPerson selects the store: true writes the key through DefaultValue, false through
     * PrefUtil's putBoolean2. The int, long and string variants use the same split, and all four
     * always return true.
     */
    @Override
    public boolean changeBoolSetting(String key, boolean newValue, boolean isPerson) {
        if (isPerson) {
            DefaultValue.setDefaultValue(key, newValue);
        }
        else {
            PrefUtil.putBoolean2(key, newValue);
        }
        return true;
    }

    @Override
    public boolean changeIntSetting(String key, int newValue, boolean isPerson) {
        if (isPerson) {
            DefaultValue.setDefaultValue(key, newValue);
        }
        else {
            PrefUtil.putInt2(key, newValue);
        }
        return true;
    }

    @Override
    public boolean changeStringSetting(String key, String newValue, boolean isPerson) {
        if (isPerson) {
            DefaultValue.setDefaultValue(key, newValue);
        }
        else {
            PrefUtil.putString2(key, newValue);
        }
        return true;
    }

    /**
     * Returns false only for an empty action. Otherwise the broadcast is always sent, limited to
     * packageName when one is given.
     */
    @Override
    public boolean sendBroadcast(String packageName, String action, String dataType, String extras) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        DebugLog.debugFormat(TAG, "sendBroadcast %s|%s|%s", packageName, action, extras);

        // extras is a JSON array of objects with key, type and value fields. For example,
        // [{"key":"n","type":"int","value":3}] adds extra n=3 as an int. Non-object entries and
        // unknown types are skipped. A malformed array, or an entry missing a field, stops parsing
        // at that point; the extras added so far are kept and the intent is still sent.
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONArray jsonArray = new JSONArray(extras);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object obj = jsonArray.get(i);
                    if (obj instanceof JSONObject)  {
                        JSONObject jsonObj = (JSONObject) obj;

                        String key = jsonObj.getString("key");
                        String type = jsonObj.getString("type");
                        if ("string".equals(type)) {
                            intent.putExtra(key, jsonObj.getString("value"));
                        }
                        else if ("int".equals(type)) {
                            intent.putExtra(key, jsonObj.getInt("value"));
                        }
                        else if ("long".equals(type)) {
                            intent.putExtra(key, jsonObj.getLong("value"));
                        }
                        else if ("bool".equals(type)) {
                            intent.putExtra(key, jsonObj.getBoolean("value"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mContext.sendBroadcast(intent);
        return true;
    }

	@Override
    public boolean changeLongSetting(String key, long newValue, boolean isPerson) {
        if (isPerson) {
            DefaultValue.setDefaultValue(key, newValue);
        }
        else {
            PrefUtil.putLong2(key, newValue);
        }
        return true;
    }

    @Override
    public void showActionConfirmDialog(final String id, String tips) {
        if (TextUtils.isEmpty(tips)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(PhoneassistClient.isInitialized()){
                            PhoneassistClient.getInstance().actionConfirmed(id);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );
        builder.setMessage(tips);
        AlertDialog dialog = builder.create();
        // A system alert window lets the dialog appear from a non-Activity context; this window
        // type needs the SYSTEM_ALERT_WINDOW permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    @Override
    public void saveTypeUsage(String type, String action, String jsonParams) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(jsonParams);
            Iterator<String> keys = obj.keys();
            for ( ;keys.hasNext(); ) {
                String key = String.valueOf(keys.next());
                Object value = obj.get(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UsageUtil.getIns().record(type, action, params);
    }

    /** Opens the system's uninstall screen for packageName (moduleId and extras are not used here). */
    @Override
    public boolean handleUninstallApp(String moduleId, String packageName, String extras) {
        return AppUtil.uninstallApp(mContext, packageName);
    }

    @Override
    public String getDownloadConfirmMessage() {
        // Both messages are fixed Chinese strings, returned whenever a Context was supplied and
        // null otherwise. This one warns of mobile data charges and asks whether to download now.
        if (mContext != null) {
            return "下载可能引起3G/GPRS流量费，是否马上下载？";
        }

        return null;
    }

    @Override
    public String getNonWifiMessage() {
        // Warns that the device is not on WLAN and asks whether to continue the download.
        if (mContext != null) {
            return "当前不是WLAN网络，是否继续下载?";
        }

        return null;
    }
}
