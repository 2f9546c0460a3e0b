/*
 * Reads and writes SDK settings: the network-access switch in PrefUtil and the SIM and network
 * operators in TEngine. Turning network access on also starts the services that depend on it and,
 * one second later, sends a config-update broadcast limited to this app's package. The operator
 * setters do nothing when the value already matches the engine's current one.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.smartdialer.utils.NoahCallbackImpl;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.debug.DebugLog;

public class SettingsManager {

    private static final String TAG = "SettingsManager";

    private Context mContext;
    private PhoneServiceManager mPhoneService;

    public SettingsManager(Context context, PhoneServiceManager phoneService) {
        this.mContext = context;
        this.mPhoneService = phoneService;
    }

    public boolean isNetworkAccessible() {
        if(DebugLog.enabled) {
            Log.e(TAG, "isNetworkAccessible");
        }
        // Returns false instead of a stored value until PrefUtil is ready.
        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return false;
        }
        return PrefUtil.readBoolean("ENABLE_NETWORK_ACCESS");
    }

    public void setNetworkAccessible(boolean accessible) {
        if(DebugLog.enabled) {
            Log.e(TAG, "setNetworkAccessible: " + accessible);
        }
        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        // The flag is saved before any service starts; turning access off only saves the flag.
        PrefUtil.putBoolean2("ENABLE_NETWORK_ACCESS",accessible);
        if(accessible) {
            if (mPhoneService != null) {
                mPhoneService.activate("new");
            }
            // Location updates start only when prefs record that TouchLife was initialized and its
            // manager is live.
            if(PrefUtil.readBoolean("INIT_TOUCHLIFE") && TouchLifeManager.isInitialized()) {
                TouchLifeManager.getInstance().startLocationUpdates();
            }
            // is_refresh defaults to true when it was never set, so back_with_refresh is set on
            // the first enable.
            if (PrefUtil.getBoolean("is_refresh", true)) {
                PrefUtil.putBoolean2("back_with_refresh", true);
            }
            CoreInitializer.getInstance().startPhoneassist(new NoahCallbackImpl());
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.daltedex.presentation.action.CONFIG_UPDATE");
                    // setPackage limits the broadcast to receivers in this app.
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("DIRECT_UPDATE", true);
                    mContext.sendBroadcast(intent);
                }
            };
            // The broadcast is posted to the main thread and sent 1000 ms after this call.
            new Handler(Looper.getMainLooper()).postDelayed(update, 1000);
        }
    }

    public void setSimOperator(String simOperator) {
        if(DebugLog.enabled) {
            Log.e(TAG, "setSimOperator: " + simOperator);
        }
        // A null simOperator throws NullPointerException here; an unchanged value returns early.
        if(simOperator.equals(TEngine.getSIMOperator())) {
            if(DebugLog.enabled) {
                DebugLog.error(TAG, "will not setSim");
            }
            return;
        }
        if(TEngine.isInitialized()) {
            TEngine.getInstance().setSIMOperator(simOperator);
            // The preference is written only when the engine took the value, so the two stay in
            // step.
            PrefUtil.putString2("SIM_OPERATOR", simOperator);
        }
    }

    public void setNetworkOperator(String networkOperator) {
        if(DebugLog.enabled) {
            DebugLog.error(TAG, "setNetworkOperator: " + networkOperator);
        }
        if(networkOperator.equals(TEngine.getNetworkOperator())) {
            if(DebugLog.enabled) {
                DebugLog.error(TAG, "will not setNetwork");
            }
            return;
        }
        // Same rules as setSimOperator, including the early return for an unchanged value.
        if(TEngine.isInitialized()) {
            TEngine.getInstance().setNetworkOperator(networkOperator);
            PrefUtil.putString2("NETWORK_OPERATOR", networkOperator);
        }
    }
}
