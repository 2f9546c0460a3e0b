/*
 * Asks the home-screen launcher to add or remove shortcuts by sending its install and uninstall
 * broadcasts. Before adding, it checks the launcher's favorites content provider for a shortcut
 * with the same title. The provider authority comes from scanning installed packages for one
 * containing ".launcher.settings", with a fixed authority chosen by API level when none is found.
 * Every lookup failure counts as "not installed", so a failed check never blocks an add.
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.utils.debug.DebugLog;

import java.util.Iterator;
import java.util.List;

public final class ShortcutUtil {
    private static final String TAG = "ShortcutUtil";

    private ShortcutUtil() {
    }

    public static void addShortcut(Context context, Intent intent, String name, Parcelable icon) {
        // Only the title is compared: an existing shortcut with this name but a different target
        // intent also stops the broadcast, and nothing is sent.
        if (isShortcutInstalled(context, name)) {
            DebugLog.error(TAG, "has the same shortcut");
        } else {
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            if (icon != null) {
                // The extra key follows the icon's type: a Bitmap goes under EXTRA_SHORTCUT_ICON
                // and any other Parcelable, such as a ShortcutIconResource, under
                // EXTRA_SHORTCUT_ICON_RESOURCE; a null icon adds neither extra.
                String item = icon instanceof Bitmap ? Intent.EXTRA_SHORTCUT_ICON : Intent.EXTRA_SHORTCUT_ICON_RESOURCE;
                shortcutIntent.putExtra(item, icon);
            }

            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * Sends the uninstall broadcast with the same intent and name extras that addShortcut uses;
     * there is no installed check first, so it is sent even when no such shortcut exists.
     */
    public static void removeShortcut(Context context, Intent intent, String name) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Looks for an installed content provider whose authority contains ".launcher.settings".
     */
    private static String getLauncherAuthority(Context context) {
        // Returns the first matching authority in package-list order, or "" when the list is null,
        // nothing matches, or any exception is thrown.
        try {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(8);
            if (packageInfos == null) {
                return "";
            } else {
                Iterator<PackageInfo> iterator = packageInfos.iterator();

                while (true) {
                    ProviderInfo[] providers;
                    int providerCount;
                    // The inner loop skips packages whose providers array is null and the outer
                    // one skips empty arrays; once the iterator runs out, "" is returned.
                    do {
                        ProviderInfo[] providerInfos;
                        do {
                            if (!iterator.hasNext()) {
                                return "";
                            }

                            PackageInfo packageInfo = iterator.next();
                            providerInfos = packageInfo.providers;
                        } while (providerInfos == null);

                        providers = providerInfos;
                        providerCount = providerInfos.length;
                    } while (providerCount == 0);

                    // When no authority in this package matches, the enclosing while(true) moves
                    // on to the next package; for example, "com.android.launcher3.settings"
                    // contains the marker and is returned.
                    for (int index = 0; index < providerCount; ++index) {
                        ProviderInfo info = providers[index];
                        if (!TextUtils.isEmpty(info.authority) && info.authority.contains(".launcher.settings")) {
                            return info.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean isShortcutInstalled(Context context, String name) {
        String[] args = new String[]{name};
        String url;
        String launcherAuthority = getLauncherAuthority(context);
        // With no authority found, the API level picks one: below 8 the launcher authority, 8
        // through 19 launcher2, 20 and above launcher3.
        if (TextUtils.isEmpty(launcherAuthority)) {
            if (Build.VERSION.SDK_INT < 8) {
                url = "content://com.android.launcher.settings/favorites?notify=true";
            } else if (Build.VERSION.SDK_INT <= 19) {
                url = "content://com.android.launcher2.settings/favorites?notify=true";
            } else {
                url = "content://com.android.launcher3.settings/favorites?notify=true";
            }
        } else {
            url = "content://" + launcherAuthority + "/favorites?notify=true";
        }

        Uri CONTENT_URL = Uri.parse(url);
        Cursor cur = null;
        boolean result = false;

        try {
            // Selects favorites rows whose title equals name; a missing provider or a permission
            // error throws, is caught below, and leaves result false.
            cur = context.getContentResolver().query(CONTENT_URL,
                    new String[]{"title", "iconResource"}, "title=?", args, null);
            // A null cursor counts as not installed, and one or more rows counts as installed.
            if (cur != null && cur.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }

        }

        if (DebugLog.enabled) {
            DebugLog.error(TAG, "isInstallShortcut: " + result);
        }

        return result;
    }
}
