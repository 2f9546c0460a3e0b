/*
 * Stand-in for the Qt analytics SDK's logger, which no registry serves.
 */
package com.q.report;

import android.util.Log;

public final class QLog {
    public static void logDebug(String msg) {
        Log.d("Qt", msg);
    }
}
