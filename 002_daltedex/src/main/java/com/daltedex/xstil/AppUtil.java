package com.daltedex.xstil;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * App related utility class.
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";


    private AppUtil() {}

    public static int getUserId() {
        return android.os.Process.myUserHandle().hashCode();
    }

    /**
     * Install app by Context and apk file path.
     * @param context Context
     * @param apkPath apk file absolute path
     * @return true if intent is able to resolved and start, not must install success
     */
    public static boolean installApp(Context context, String apkPath) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }

        if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath null");
            return false;
        }

        if (apkPath.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            if (file.exists() && file.isFile() && file.length() > 0) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                return IntentUtil.startIntent(context, intent);
            }
        }
        return false;
    }

    /**
     * Open app by packageName and provide default activity name.
     * Directly open packageName:defaultActivityName if provided, otherwise open the
     * package's launch intent.
     * Better to provide default activity to avoid the possibility of
     * open a wrong activity if one app has more than one main activities.
     * @param context Context
     * @param packageName app packageName
     * @param defaultActivityName default activity's name
     * @return true if intent is able to resolved
     */
    public static boolean openAppByPackageName(Context context, String packageName,
            String defaultActivityName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (!TextUtils.isEmpty(defaultActivityName)) {
            // Open default activity if provide
            // The intent may not be resolved to activity
            Intent intent = new Intent();
            intent.setClassName(packageName, defaultActivityName);
            return IntentUtil.startIntent(context, intent);
        } else {
            if (TextUtils.isEmpty(packageName)) {
                Log.e(TAG, "packageName null");
                return false;
            }
            PackageManager pm = context.getPackageManager();
            Intent launchIntentForPackage = pm.getLaunchIntentForPackage(packageName);
            return IntentUtil.startIntent(context, launchIntentForPackage);
        }
    }

    /**
     * Check if current app is running in background.
     * This method is unreliable sometimes because the running task imported by
     * getRunningTasks(int maxNum) with maxNum as 1 is not always the app.
     * @param context Context
     * @return true if current is running in background
     */
    public static boolean isAppBackground(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if specify package is installed in current devices.
     * @param context Context
     * @param packageName package name to check
     * @return true if package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get application information by archive file.
     * @param context Context
     * @param apkPath archive apk absolute path
     * @return AppInfo when file exist and can be parse. Otherwise it will return null.
     * @see AppInfo
     */
    public static AppInfo getAppInfoByPath(Context context, String apkPath) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        }
        if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath null");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            AppInfo appInfo = new AppInfo();
            appInfo.apkPath = apkPath;
            appInfo.packageName = info.packageName;
            appInfo.versionCode = info.versionCode;

            return appInfo;
        } else {
            return null;
        }
    }

    /**
     * Get application information by apk package name.
     * @param context Context
     * @param packageName apk package name.
     * @return AppInfo when package exist. Otherwise it will return null.
     * @see AppInfo
     */
    public static AppInfo getAppInfoByName(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                return null;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = info.packageName;
            appInfo.versionCode = info.versionCode;

            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Check right if package is system application.
     * @param context Context
     * @param packageName app packageName
     * @return true if package is system name, false if not or exception occur
     */
    public static boolean isSysApp(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info == null) {
                return false;
            } else {
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Uninstall app by package name.
     * @param context Context
     * @param packageName app packageName
     * @return true if start success.
     */
    public static boolean uninstallApp(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        return IntentUtil.startIntent(context, intent);
    }

    /**
     * Get meta data from AndroidManifest through key.
     * @param context Context
     * @param key metadata key
     * @return data value, null if missing or exception occur
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key null");
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return null;
            } else {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class AppInfo {
        private String apkPath;
        private String packageName;
        private int versionCode;

        public String getApkPath() {
            return apkPath;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

}
