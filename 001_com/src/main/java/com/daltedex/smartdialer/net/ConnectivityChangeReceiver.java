/*
 * Reacts to connectivity broadcasts by asking the net service to run activation again, refreshing
 * the touch-life account when that feature was initialised, and sending usage data.
 */
package com.daltedex.smartdialer.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daltedex.phoneservice.netservice.NetServiceManager;
import com.daltedex.phoneservice.netservice.cmd.ActivateCommand;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.debug.DebugLog;

public class ConnectivityChangeReceiver extends BroadcastReceiver{
	
	private static final String TAG = "ConnectivityChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(DebugLog.DEBUG){
			DebugLog.e(TAG,"onReceive: "+intent.getAction());
		}

		// Any other action reaching this receiver is only logged, and only when debug logging is
		// on.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			ActivateCommand activateCmd = new ActivateCommand("new");
			// When the manager does not exist yet, the activate command is skipped and the later
			// steps still run.
			if(NetServiceManager.getInstance() != null){
				NetServiceManager.getInstance().execute(activateCmd);
			}
			
			if(PrefUtil.getKeyBoolean("INIT_TOUCHLIFE") && TouchLifeManager.isInitialized()){
				TouchLifeManager.getInstance().updateAccount();
			}
			
			// usage send
			UsageUtil.getIns().send();

		}
	}

}
