/*
 * When triggered, checks preferences and, at most once per instance, starts a background task that
 * initializes up to three external libraries, each enabled by its own preference flag. onAction
 * returns early if PrefUtil is not ready or if neither the network-access nor the force-open flag
 * is set; those returns leave isInitialized false, so a later call can try again. The per-library
 * flags are read on the background thread when the task runs, not when onAction is called.
 */
package com.daltedex.statistic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;
import com.eguan.drivermonitor.manager.ServiceManager;
import com.jalsavan.analytics.HMTAgent;
import com.q.Qt;

public final class ThirdPartyStat
{

    private Context mContext;
    private final static String TAG = "ThirdPartyStat";
    /**
     * Volatile, so the write made on the AsyncTask thread is visible to later callers of onAction.
     */
    private volatile boolean isInitialized = false;
    
    public ThirdPartyStat(Context context)
    {
        mContext = context;
    }


    public void onAction()
    {
        if(TLog.DBG){
            Log.e(TAG, "onAction");
        }
        if(!PrefUtil.isInitialized()){
            Log.e(TAG, "PrefUtil not initialized");
            return;
        }
        boolean can_access = PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") || PrefUtil.getKeyBoolean("bgtask_force_open");
        if(!can_access){
            Log.e(TAG, "net access is not qualified");
            return;
        }
        if(!isInitialized){
            // Set before the task starts, so a second call made while it is still running does not
            // start another.
            isInitialized = true;
            AsyncTask<Void, Void, Boolean> initTP = new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... voids)
                {
                    if(PrefUtil.getKeyBoolean("ENABLE_HMT")){
                        HMTAgent.Initialize(mContext, null);
                    }
                    if(PrefUtil.getKeyBoolean("ENABLE_EGUAN")){
                        // The key and channel strings are passed through unchanged.
                        ServiceManager.getInstance().startProgress(mContext, "YOUR_EGUAN_APP_KEY", "01000P");
                    }
                    if(PrefUtil.getKeyBoolean("ENABLE_QT")){
                        Qt.init(mContext, "10001");
                    }
                    isInitialized = true;
                    return true;
                }
            };
            initTP.execute();
        }
    }


}
