/*
 * On a connectivity-change broadcast, re-runs activation if it has not completed, asks TouchLife
 * to locate when the INIT_TOUCHLIFE preference is set, then sends usage data; other actions are
 * only logged in debug builds.
 */
package com.daltedex.smartdialer.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.debug.TLog;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TLog.DBG){
            TLog.e("ConnectivityChangeReceiver", "onReceive: " + intent.getAction());
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if(!CommonActivateHelper.isActivate()){
                CommonActivateHelper.activate("new");
            }

            if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")){
                // The preference alone is not enough: getInstance is reached only once TouchLife
                // reports it is initialized.
                if (TouchLife.isInitialized()) {
                    TouchLife.getInstance().locate();
                }
            }
            UsageUtil.getIns().send();
        }
    }

}
