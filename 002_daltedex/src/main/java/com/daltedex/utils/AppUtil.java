/*
 * Static helpers for package-level tasks. They install and uninstall apps through system intents
 * passed to IntentUtil.startIntent, launch apps, and check install and system status. They also
 * read package names and version codes into AppInfo, and read this app's manifest meta-data.
 * Methods first check the context and string arguments, logging and returning false or null when
 * these are missing. NameNotFoundException is caught and turned into false or null.
 */
package com.daltedex.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Provide the app-level operations.
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";

    private AppUtil() { }

    public static int getUserId() {
        return android.os.Process.myUserHandle().hashCode();
    }

    public static boolean installApp(Context context, String apkPath) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath null");
            return false;
        }

        // Only paths ending in ".apk" (case-sensitive) are tried; others return false without
        // logging. The file must exist, be a regular file and be non-empty. The return value means
        // the viewer intent started, not that installation finished.
        if (apkPath.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                return false;
            }
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            if (!IntentUtil.startIntent(context, intent)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * When defaultActivityName is set, that explicit component is started directly and packageName
     * is not checked. Otherwise the package's launch intent from PackageManager is used.
     */
    public static boolean openAppByPackageName(Context context, String packageName, String defaultActivityName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (!TextUtils.isEmpty(defaultActivityName)) {
            Intent intent = new Intent();
            intent.setClassName(packageName, defaultActivityName);
            return IntentUtil.startIntent(context, intent);
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent launchIntentForPackage = pm.getLaunchIntentForPackage(packageName);
        return IntentUtil.startIntent(context, launchIntentForPackage);
    }

    public static boolean isAppBackground(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is asked for. It is enough to compare its top
        // activity's package with this app's.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        // An empty task list counts as foreground.
        return false;
    }

    /**
     * Presence is decided solely by whether getPackageInfo throws NameNotFoundException. The
     * returned info is discarded.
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
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Parses an APK file on disk that need not be installed. Returns null when the archive cannot
     * be read.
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
            appInfo.packageName = info.packageName;
            appInfo.versionCode = info.versionCode;
            return appInfo;
        }

        return null;
    }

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
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks the FLAG_SYSTEM bit of the installed package's ApplicationInfo. Flags 0 asks for
     * basic package info only.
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
            }
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static boolean uninstallApp(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return false;
        }

        // Opens the system uninstall screen for a "package:" URI. The result reports only whether
        // that screen started.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        return IntentUtil.startIntent(context, intent);
    }

    /**
     * Reads meta-data from this app's own manifest, whatever package other methods target.
     * Bundle.getString yields null when the key is absent or its value is not a string.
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
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return null;
            }
            return info.metaData.getString(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The fields are private but assigned directly by AppUtil, which may access its nested class's
     * private members. Callers outside can only read them.
     */
    public static class AppInfo {
        private String packageName;
        private int versionCode;

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    // 001 names
    public static boolean installApk(Context context, String apkPath) { return installApp(context, apkPath); }
    /**
     * Forwards unchanged to isSysApp, so both names give the same result.
     */
    public static boolean isSystemApp(Context context, String packageName) { return isSysApp(context, packageName); }

}
