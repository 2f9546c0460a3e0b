/*
 * Checks at runtime that a component class name is declared in this app's own manifest, searching
 * services, activities or receivers according to the type code. It returns quietly on a match, or
 * when the context is null or the name is empty. It throws IllegalArgumentException when nothing
 * matches, when the type code is none of the three, or when the package lookup fails.
 */
package com.daltedex.xstil;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

/**
 * AndroidManifest Checker.
 */
public final class ManifestChecker {
    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_RECEIVER = 2;

    private static final String TAG = "ManifestChecker";

    private ManifestChecker() {}

    public static void check(Context context, int type, String name) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "name is null");
            return;
        }

        String packageName = context.getPackageName();
        try {
            if (type == TYPE_SERVICE) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SERVICES);
                // The array can be null when no services are declared, so the check lets control
                // fall through to the throw instead of failing with a NullPointerException.
                if (packageInfo.services != null) {
                    for (ServiceInfo info : packageInfo.services) {
                        // info.name holds the fully qualified class name, so the caller must pass
                        // the full name, not a short ".Name" form.
                        if (info.name.equals(name)) {
                            return;
                        }
                    }
                }
            } else if (type == TYPE_ACTIVITY) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo.activities != null) {
                    for (ActivityInfo info : packageInfo.activities) {
                        if (info.name.equals(name)) {
                            return;
                        }
                    }
                }
            } else if (type == TYPE_RECEIVER) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_RECEIVERS);
                if (packageInfo.receivers != null) {
                    // Receivers are reported as ActivityInfo, which is why this loop uses that
                    // type.
                    for (ActivityInfo info : packageInfo.receivers) {
                        if (info.name.equals(name)) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failed lookup is only printed; control then reaches the throw below, so lookup
            // errors surface as a missing entry.
            e.printStackTrace();
        }
        throw new IllegalArgumentException("\"" + name + "\" is not in Manifest!!");

    }
}
