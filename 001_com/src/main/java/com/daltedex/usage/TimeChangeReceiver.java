/*
 * Clears the stored time-calibration flag when a time-change broadcast arrives, once UsageRecorder
 * is initialized, so the next calibration run fetches a fresh server offset.
 */
package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimeChangeReceiver extends BroadcastReceiver {
    
    // configuration for TimeCalibration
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
        Settings.getInst().setHasTimeCalibration(CORRECT, 0);
    }

}
