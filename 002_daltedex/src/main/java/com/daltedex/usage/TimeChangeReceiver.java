/*
 * When a broadcast arrives after UsageRecorder has been initialized, resets the stored calibration
 * flag to 0, so the next TimeCalibration.run fetches server time again.
 */
package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Clears the time calibration state when a time change is received.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    /**
     * Must match the key TimeCalibration uses for its calibration flag.
     */
    private final String CORRECT = "correct";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UsageRecorder.isInitialized()) {
            return;
        }
        if (UsageRecorder.isDebugMode()) {
            Log.i("Usage/Time_change", "assist:" + UsageRecorder.sAssist);
            Log.i("Usage/Time_change", "Time Change!");
        }
        Settings.getInst().setHasTimeCalibration(CORRECT, 0L);
    }
}
