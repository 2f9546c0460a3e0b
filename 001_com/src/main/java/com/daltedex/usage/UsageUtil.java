/*
 * Gates usage recording and uploading behind a one-time setup and a preference-based network
 * switch, and passes the actual work to UsageRecorder. Callers get the lazily created singleton,
 * call setContext so a context exists, then call initialize, which gives UsageRecorder a
 * UsageAssist and a time-calibration flag. After that, record and send each recheck the
 * initialized flag and the switch before forwarding. deinitialize tears down UsageRecorder and
 * clears the flag so initialize can run again.
 */
package com.daltedex.usage;

import android.content.Context;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.statistic.ThirdPartyStat;
import com.daltedex.utils.debug.DebugLog;

import java.util.Map;

public final class UsageUtil {
    private final static String TAG = "UsageUtil";
    private Context mContext;
    private boolean sIsInitialized = false;
    private ThirdPartyStat thirdPartyStat;

    /**
     * Declared volatile so the double-checked locking in getIns hands other threads a fully
     * constructed instance.
     */
    private static volatile UsageUtil ins = null;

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
     * Keeps only the first non-null context, stored as its application context, and ignores a null
     * argument. It returns this so calls can chain, as in getIns().setContext(ctx).initialize().
     */
    public final UsageUtil setContext(Context context) {
        if (context == null) {
            return this;
        }
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (thirdPartyStat == null) {
            // Built once, from the context as passed rather than its application context.
            thirdPartyStat = new ThirdPartyStat(context);
        }

        return this;
    }

    /**
     * Runs once until deinitialize is called, and throws NullPointerException if setContext has
     * not supplied a context.
     */
    public final void initialize() {
        if (sIsInitialized) {
            return;
        }

        if (mContext == null) {
            throw new NullPointerException("Context is null");
        }

        boolean enableNetSwitch = enableNetworkAccessSwitch();

        if (DebugLog.enabled) DebugLog.error(TAG, "setTimeCalibration: " + enableNetSwitch);

        UsageRecorder.initialize(new UsageAssist(mContext));
        // Calibration is 1 when the network switch is on and 0 when it is off, read at this
        // moment; send later forces it to 1.
        UsageRecorder.setTimeCalibration(enableNetSwitch ? 1L : 0L);

        sIsInitialized = true;
    }

    public final void deinitialize() {
        UsageRecorder.deinitialize();
        sIsInitialized = false;
    }

    /**
     * Shortcut that passes "phone_service_usage" as the uid argument.
     */
    public final boolean record(String path, Map<String, String> values) {
        return record("phone_service_usage", path, values);
    }

    public final boolean record(String uid, String category, Map<String, String> values) {
        if (DebugLog.enabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("record: ").append(uid).append(" ").append(category);
            DebugLog.error(TAG, sb.toString());
        }
        // Returns false without recording when not initialized or when the switch is off; true
        // only means the values were handed to UsageRecorder.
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
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "UsageUtil record start");
        }
        UsageRecorder.record(uid, category, values);
        return true;
    }

    public final void send() {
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
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "UsageUtil send start");
        }
        // Forces calibration on before sending, since this point is reached only while the switch
        // is on.
        UsageRecorder.setTimeCalibration(1L);
        UsageRecorder.send(true);

        // thirdPartyStat was set by setContext, which must have run for initialize to succeed.
        thirdPartyStat.onAction();
    }

    /**
     * @return true, inform Usage to send data through the network. false, Usage will not send message.
     */
    private boolean enableNetworkAccessSwitch() {
        // Either preference being true turns the switch on.
        return PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS") || PrefUtil.readBoolean("bgtask_force_open");
    }


}
