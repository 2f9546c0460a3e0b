/*
 * Adds and removes home-screen shortcuts by broadcasting the launcher's install and uninstall
 * actions. Before adding, it queries the launcher's favorites table through a content provider and
 * skips the broadcast when a row with the same title exists. The provider authority is found by
 * scanning installed packages for one containing '.launcher.settings'. If none matches, it falls
 * back to a fixed authority chosen by SDK level.
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.utils.debug.TLog;

import java.util.List;

public final class ShortcutUtil {

    private static final String TAG = "ShortcutUtil";

    private ShortcutUtil() {
	}

    /**
     * iconRes may be null (no icon extra), a Bitmap (sent as EXTRA_SHORTCUT_ICON), or any other
     * Parcelable such as an icon resource (sent as EXTRA_SHORTCUT_ICON_RESOURCE).
     */
    public static void createShortcut(Context ctx, Intent it, String shortcutName, Parcelable iconRes) {
        if (hasShortcut(ctx, shortcutName)) {
            TLog.e(TAG, "has the same shortcut");
            return;
        }

        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        if (iconRes != null) {
            String extra = iconRes instanceof Bitmap ? Intent.EXTRA_SHORTCUT_ICON : Intent.EXTRA_SHORTCUT_ICON_RESOURCE;
            shortcut.putExtra(extra, iconRes);
        }
        // Asks the launcher not to add a second copy, on top of the title check above.
        shortcut.putExtra("duplicate", false);
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        ctx.sendBroadcast(shortcut);
    }

    /**
     * The launcher matches the shortcut to remove by the same intent and name used at creation; no
     * existence check is made here.
     */
    public static void deleteShortcut(Context ctx, Intent it, String shortcutName) {
        Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        ctx.sendBroadcast(shortcut);
    }

    /**
     * Returns a provider authority, not a package name: the first one, in installed-package order,
     * that contains '.launcher.settings'. It returns an empty string when none matches or the
     * lookup throws.
     */
    private static String getCurrentLauncherPackageName(Context ctx) {
        try {
            List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs == null) {
                return "";
            }
            for (PackageInfo pack : packs) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (!TextUtils.isEmpty(provider.authority) && provider.authority.contains(".launcher.settings")) {
                            return provider.authority;
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean hasShortcut(Context ctx, String shortcutName) {
        String[] args = new String[] { shortcutName };
        boolean isInstallShortcut = false;
        String authority = ShortcutUtil.getCurrentLauncherPackageName(ctx);
        String uriStr = null;
        if (TextUtils.isEmpty(authority)) {
            // Fallback authorities by API level: below 8 the first launcher, 8 to 19 launcher2, 20
            // and up launcher3.
            if (Build.VERSION.SDK_INT < 8) {
                uriStr = "content://com.android.launcher.settings/favorites?notify=true";
            } else if (Build.VERSION.SDK_INT <= 19) {
                uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
            } else {
                uriStr = "content://com.android.launcher3.settings/favorites?notify=true";
            }
        } else {
            uriStr = "content://" + authority + "/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);
        Cursor c = null;
        try {
            // Matches on title only, so a shortcut with the same name but a different intent still
            // counts as present.
            c = ctx.getContentResolver().query(CONTENT_URI, new String[] { "title",
                    "iconResource" }, "title=?", args, null);
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (TLog.DBG) {
            TLog.e(TAG, "isInstallShortcut: " + isInstallShortcut);
        }
        return isInstallShortcut;
    }
}
