/*
 * Applies SDK settings: a network-access switch kept in `PrefUtil`, plus SIM and network operators
 * pushed into `TEngine` and saved in preferences. Turning network access on also starts a chain of
 * side effects, ending in a delayed config-update broadcast. Each operator setter returns early
 * when the new value equals the current local operator.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.smartdialer.utils.NoahAssist;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

public class SettingsManager {

    private Context mContext;
	private PhoneService mPhoneService;

    private static final String TAG = "SettingsManager";

    public SettingsManager(Context context, PhoneService phoneService) {
        mContext = context;
		mPhoneService = phoneService;
    }

    /**
     * Returns false, not a stored default, when preferences are not yet initialized.
     */
    public boolean isNetworkAccessible() {
    	if (TLog.DBG) {
    		Log.e(TAG, "isNetworkAccessible");
    	}

    	if (!PrefUtil.isInitialized()) {
    		Log.e(TAG, "prefutil has not been initialized");
    		return false;
    	}

        return PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS");
    }

    public void setNetworkAccessible(boolean networkaccessible) {
    	if (TLog.DBG) {
    		Log.e(TAG, "setNetworkAccessible: " + networkaccessible);
    	}

    	if (!PrefUtil.isInitialized()) {
    		Log.e(TAG, "prefutil has not been initialized");
    		return;
    	}

    	PrefUtil.setKey("ENABLE_NETWORK_ACCESS", networkaccessible);
        // Only enabling triggers the follow-up work; disabling just stores false.
        if (networkaccessible) {
        	if (mPhoneService != null) {
        		mPhoneService.activate("new");
        	}
        	// Location runs only if the `INIT_TOUCHLIFE` flag is set and `TouchLife` is
        	// initialized.
        	if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
                if (TouchLife.isInitialized())
                    TouchLife.getInstance().locate();
            }
            // `is_refresh` counts as true when it was never set.
            if (PrefUtil.getKeyBoolean("is_refresh", true)) {
                PrefUtil.setKey("back_with_refresh", true);
            }
            Venus.getInstance().startNoah(new NoahAssist());

            // The broadcast is limited to this app's own package and carries `DIRECT_UPDATE`=true;
            // it is posted to the main looper with a delay of 1000 ms.
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                	Intent intent = new Intent("com.daltedex.presentation.action.CONFIG_UPDATE");
					intent.setPackage(mContext.getPackageName());
                    intent.putExtra("DIRECT_UPDATE", true);
                    mContext.sendBroadcast(intent);
                }
            };
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(r, 1000);

        }
    }

    public void setSimOperator(String op) {
    	if (TLog.DBG) {
    		Log.e(TAG, "setSimOperator: " + op);
    	}
    	// `op` must not be null, because `equals` is called on it.
    	if (op.equals(TEngine.getLocalSimOperator())) {
    		if (TLog.DBG) {
    			TLog.e(TAG, "will not setSim");
    		}
    		return;
    	}
        // If `TEngine` is not initialized, nothing is applied, and the preference is not written
        // either.
        if (TEngine.isInitialized()) {
            TEngine.getInst().setSIMOperator(op);
            PrefUtil.setKey("SIM_OPERATOR", op);
        }
    }

    public void setNetworkOperator(String op) {
    	if (TLog.DBG) {
    		TLog.e(TAG, "setNetworkOperator: " + op);
    	}
    	// Same rules as `setSimOperator`: a null `op` throws, and an unchanged value returns
    	// early.
    	if (op.equals(TEngine.getLocalNetworkOperator())) {
    		if (TLog.DBG) {
    			TLog.e(TAG, "will not setNetwork");
    		}
    		return;
    	}
        if (TEngine.isInitialized()) {
            TEngine.getInst().setNetworkOperator(op);
            PrefUtil.setKey("NETWORK_OPERATOR", op);
        }
    }

}
