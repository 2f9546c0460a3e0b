/*
 * Reports whether this app holds a given permission. On API 23 and later it uses the Context
 * check; before that it asks PackageManager about its own package.
 */
package com.daltedex.xstil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Permission utility class.
 */
public final class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    private PermissionUtil() {}

    public static boolean checkSelfPermission(Context ctx, String permission) {
        Log.d(TAG, "checkSelfPermission: " + permission + " SDK_INT: " + Build.VERSION.SDK_INT);
        // A null context returns false, the same as a denied permission, so a caller cannot tell
        // the two cases apart.
        if (ctx == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        boolean allowPermission;
        // Context.checkSelfPermission exists only from API 23 (M), which is why the code branches
        // on the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "condition: " + ctx.checkSelfPermission(permission));
            allowPermission = ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            Log.d(TAG, "condition: " + ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()));
            allowPermission =
                    ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        Log.d(TAG, "result: " + allowPermission);
        return allowPermission;
    }
}
