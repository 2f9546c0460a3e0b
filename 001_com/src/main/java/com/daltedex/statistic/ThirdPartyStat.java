/*
 * Starts third-party statistics agents at most once per instance, on an AsyncTask. onAction first
 * checks that preferences are initialised and that network access or forced background tasks are
 * enabled. Inside the task, each agent runs only when its own preference flag is set.
 */
package com.daltedex.statistic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;
import com.jalsavan.analytics.HMTAgent;

public final class ThirdPartyStat {

    private static final String TAG = "ThirdPartyStat";

    private Context context;
    /**
     * Volatile so that a value written on the background thread is seen by later onAction calls.
     */
    private volatile boolean reported = false;

    public ThirdPartyStat(Context c)
    {
        context = c;
    }

    public final void onAction() {
        if (DebugLog.DEBUG) {
            Log.e(TAG, "onAction");
        }

        // Returning here leaves reported false, so a later call can still report.
        if (!PrefUtil.isInitialized()) {
            Log.e(TAG, "PrefUtil not initialized");
            return;
        }

        boolean qualified = PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") ||
                PrefUtil.getKeyBoolean("bgtask_force_open");
        if (!qualified) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        if (!reported) {
            // Set before the task starts, so a call made while the task is still running does not
            // start a second one.
            reported = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    /**
                     *  HMT status report
                     */
                    if (PrefUtil.getKeyBoolean("ENABLE_HMT")) {
                        HMTAgent.Initialize(context, null);
                    }

                    /**
                     * Eguan
                     * */
                    if (PrefUtil.getKeyBoolean("ENABLE_EGUAN")) {
                        com.eguan.drivermonitor.manager.a.a();
                        com.eguan.drivermonitor.manager.a.a(context,"YOUR_EGUAN_APP_KEY","01000P");
                    }

                    // The flag applies to this instance only.
                    reported = true;
                    // No onPostExecute is overridden, so nothing reads this result.
                    return true;
                }
            }.execute();
        }
    }

}
