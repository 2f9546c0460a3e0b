/*
 * Static helpers around PackageManager and Intent. Install, launch and uninstall hand an Intent to
 * IntentUtil.launchIntent. Other methods check whether a package is installed or is a system app,
 * look at the top running task, or read a string from this app's manifest meta-data. Every method
 * first checks its Context and string input and returns false or null with an error log instead of
 * throwing. Package lookups catch NameNotFoundException and report a missing package the same way.
 * AppInfo carries only the package name and version code copied out of a PackageInfo.
 */
package com.daltedex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

public final class AppUtil {

    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    /**
     * @return 获取当前users ID，多用户的情况下返回不同的结果
     */
    private static int getCurrentUserId() {
        // The value is the hash code of this process's UserHandle.
        return android.os.Process.myUserHandle().hashCode();
    }

    public static boolean installApk(Context context, String apkPath) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        } else if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath null");
            return false;
        }

        // Paths that do not end in ".apk" are refused without touching the file system, so an
        // archive with any other suffix returns false.
        if (apkPath.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            if (file.exists() && file.isFile() && file.length() > 0) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            } else {
                return false;
            }
            return IntentUtil.launchIntent(context, intent, 0);
        }
        return false;
    }

    private static boolean launchApp(Context context, String pkgName, String clsName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }

        // An explicit class name wins, and the component is built from pkgName and clsName with no
        // emptiness check on pkgName. Only when clsName is empty is pkgName required, and then the
        // package's launcher Intent is used.
        if (!TextUtils.isEmpty(clsName)) {
            Intent intent = new Intent();
            intent.setClassName(pkgName, clsName);
            return IntentUtil.launchIntent(context, intent, 0);
        } else if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "packageName null");
            return false;
        } else {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // that value is passed straight on to IntentUtil.launchIntent.
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            return IntentUtil.launchIntent(context, intent, 0);
        }
    }

    private static boolean isOtherAppOnTop(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        }

        //noinspection deprecation
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //noinspection deprecation
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // Only one task, the top one, is requested. The result is true when its top activity
        // belongs to another package, and false on an empty list.
        return !runningTaskInfos.isEmpty()
                && !runningTaskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        } else if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "packageName null");
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            // Existence is tested by fetching the PackageInfo: the call returns normally for an
            // installed package, and NameNotFoundException maps to false.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static AppInfo getArchiveInfo(Context context, String apkPath) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        } else if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath null");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        // Parses the archive without installing it; a null PackageInfo, as for an unreadable file
        // or one that is not a package, makes the method return null.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            AppInfo info = new AppInfo();
            info.packageName = packageInfo.packageName;
            info.versionCode = packageInfo.versionCode;
            return info;
        }

        return null;
    }

    private static AppInfo getInstalledAppInfo(Context context, String pkgName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        } else if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "packageName null");
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return null;
            }
            AppInfo info = new AppInfo();
            info.packageName = packageInfo.packageName;
            info.versionCode = packageInfo.versionCode;
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        } else if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "packageName null");
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            if (packageInfo == null) {
                return false;
            }
            // FLAG_SYSTEM marks an app on the system image; for example, flags of 0x1 masked with
            // FLAG_SYSTEM (0x1) gives 1, so the result is true.
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean uninstallApp(Context context, String pkgName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return false;
        } else if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "packageName null");
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_DELETE);
        // ACTION_DELETE with a package: Uri asks the system to uninstall that package; for
        // example, "com.example.app" becomes "package:com.example.app".
        intent.setData(Uri.parse("package:" + pkgName));
        return IntentUtil.launchIntent(context, intent, 0);
    }

    public static String getMetaData(Context context, String key) {
        if (context == null) {
            Log.e(TAG, "context null");
            return null;
        } else if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key null");
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Reads only from this app's own manifest. Without GET_META_DATA, metaData would stay
            // null.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null) {
                return null;
            }
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return null;
            }
            // Bundle.getString returns null when the key is absent or its value is not a String,
            // such as meta-data declared as an integer.
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filled by getArchiveInfo and getInstalledAppInfo, which set the private fields directly from
     * within AppUtil.
     */
    public static final class AppInfo {
        private String packageName;
        private int versionCode;

        private String getPackageName2() {
            return packageName;
        }

        private int getVersionCode() {
            return versionCode;
        }
    }
}
