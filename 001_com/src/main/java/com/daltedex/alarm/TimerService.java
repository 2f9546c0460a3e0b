/*
 * For each start request, this IntentService calls TimerManager.notifyCallbacks on its worker
 * thread, so callbacks run off the main thread, one request at a time; onStartCommand only logs
 * and delegates.
 */
package com.daltedex.alarm;

import android.app.IntentService;
import android.content.Intent;

import com.daltedex.utils.debug.DebugLog;

public class TimerService extends IntentService {
	private static final String TAG = "TimerService";

	public TimerService() {
		super(TAG);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(DebugLog.DBG){
        	DebugLog.error(TAG, "onStartCommand");
        }

        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if(DebugLog.DBG){
        	DebugLog.error(TAG, "onHandleIntent");
        }
		TimerManager.notifyCallbacks();
	}
}
