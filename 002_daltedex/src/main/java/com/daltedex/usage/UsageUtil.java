/*
 * A lazily created singleton lets callers record usage events and upload them, but only after
 * initialization and only while a network-access preference allows it. Callers must call
 * setContext before initialize, or initialize throws. initialize sets up UsageRecorder and sets
 * its time calibration from the network switch. record and send return early while uninitialized
 * or while the switch is off, then forward to UsageRecorder. send may also trigger ThirdPartyStat.
 */
package com.daltedex.usage;

import android.content.Context;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.statistic.ThirdPartyStat;
import com.daltedex.utils.debug.TLog;

import java.util.Map;

import static com.daltedex.utils.debug.TLog.DBG;

public final class UsageUtil {
    private static final String TAG = "UsageUtil";

    private Context mContext;
    private boolean sIsInitialized = false;

    /**
     * volatile makes the double-checked locking in getIns publish a fully built instance to other
     * threads.
     */
    private static volatile UsageUtil ins = null;
    private ThirdPartyStat thirdPartyStat;

    private UsageUtil() {

    }

    public static UsageUtil getIns() {
        if (ins == null) {
            synchronized (UsageUtil.class) {
                if (ins == null) {
                    ins = new UsageUtil();
                }
            }
        }
        return ins;
    }

    /**
     * Only the first non-null context counts: later calls replace neither mContext nor
     * thirdPartyStat. The method returns the singleton for chaining, even when context is null.
     */
    public UsageUtil setContext(Context context) {
        if (context == null) {
            return ins;
        }
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (thirdPartyStat == null) {
            thirdPartyStat = new ThirdPartyStat(context);
        }
        return ins;
    }

    public boolean isInitialized() {
        return sIsInitialized;
    }

    /**
     * Repeat calls do nothing once initialized. Calibration is set to 1 when either network
     * preference is on, otherwise 0.
     */
    public void initialize() {
        if (sIsInitialized) {
            return;
        }
        if (mContext == null) {
            throw new NullPointerException("Context is null");
        }

        boolean canAccess = enableNetworkAccessSwitch();
        if (DBG) {
            TLog.e(TAG, "setTimeCalibration: " + canAccess);
        }

        UsageRecorder.initialize(new UsageAssist(mContext));
        UsageRecorder.setTimeCalibration(canAccess ? 1 : 0);
        sIsInitialized = true;
    }

    public void deinitialize() {
        UsageRecorder.deinitialize();
        sIsInitialized = false;
    }

    public boolean record(String eventId, Map<String, ?> map) {
        // Uses the default table "phone_service_usage".
        return record("phone_service_usage", eventId, map);
    }

    public boolean record(String tableId, String eventId, Map<String, ?> map) {
        if (DBG) {
            TLog.e(TAG, "record: " + tableId + " " + eventId);
        }
        // Returns false without recording while uninitialized or while the network switch is off,
        // so callers can tell the event was dropped.
        if (!sIsInitialized) {
            Log.e(TAG, "sIsInitialized false");
            return false;
        }
        if (mContext == null) {
            throw new NullPointerException("Context is null");
        }
        if (!enableNetworkAccessSwitch()) {
            Log.e(TAG, "net access is not qualified");
            return false;
        }
        if (DBG) {
            TLog.e(TAG, "UsageUtil record start");
        }
        UsageRecorder.record(tableId, eventId, map);
        return true;
    }

    public void send() {
        if (!sIsInitialized) {
            Log.e(TAG, "sIsInitialized false");
            return;
        }
        if (mContext == null) {
            throw new NullPointerException("Context is null");
        }
        if (!enableNetworkAccessSwitch()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }
        if (DBG) {
            TLog.e(TAG, "UsageUtil send start");
        }

        // Calibration is forced to 1 here whatever initialize chose, since reaching this point
        // means network access is allowed.
        UsageRecorder.setTimeCalibration(1);
        UsageRecorder.send(true);
        // The third-party stat fires only when the ENABLE_VOIP preference reads false.
        if (!PrefUtil.getKeyBoolean("ENABLE_VOIP")) {
            thirdPartyStat.onAction();
        }
    }

    /**
     * Access is allowed if either flag is true, so "bgtask_force_open" overrides a disabled
     * ENABLE_NETWORK_ACCESS.
     */
    private boolean enableNetworkAccessSwitch() {
        return PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") || PrefUtil.getKeyBoolean("bgtask_force_open");
    }
}
