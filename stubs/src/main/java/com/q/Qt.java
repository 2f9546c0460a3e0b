/*
 * Stand-in for the Qt analytics SDK's entry point, which no registry serves: init keeps the app key
 * (sent as "from") and starts the session tracker.
 */
package com.q;

import android.content.Context;

import com.milevio.tracker.SessionTracker;

public final class Qt {
    public static String appKey = "";

    public static void init(Context context, String appKey) {
        Qt.appKey = appKey;
        SessionTracker.register(context.getApplicationContext());
    }
}
