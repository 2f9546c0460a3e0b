/*
 * Starts phone-service activation requests on a background thread and lets only one run at a time,
 * using a shared static flag. activate turns a "new" request into "upgrade" when a stored version
 * exists and differs from the built-in one. It then sends the voip and general activation
 * commands, each only if its preference enables it. isActivate judges activation from the same
 * stored version together with a stored cookie.
 */
package com.daltedex.phoneservice.netservice;

import android.text.TextUtils;

import com.daltedex.phoneservice.netservice.cmd.HttpCmdActivate;
import com.daltedex.phoneservice.netservice.cmd.HttpCmdBase;
import com.daltedex.phoneservice.netservice.cmd.HttpVoipActivate;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

public class CommonActivateHelper {
    
    /**
     * Set under the class lock in activate and cleared by the worker thread; volatile makes that
     * clear visible to later callers.
     */
    private static volatile boolean activating = false;

    /**
     * synchronized makes the check and set of activating atomic, so two callers cannot both start
     * a thread. A call made while a run is in progress returns at once, and its type is not
     * queued.
     */
    public static synchronized void activate(final String type) {
        
        if(activating) {
            TLog.i("CommonActivateHelper", "isActivating");
            
            return;
        }
        
        activating = true;
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                String activateType = type;
                if("new".equals(type)) {
                    
                    String oldVersion = PrefUtil.getKeyString("phone_service_version");
                    String newVersion = "55621";
                    
                    // An empty stored version keeps "new"; a stored value such as "100", which
                    // differs from the built-in value, gives "upgrade".
                    if(!TextUtils.isEmpty(oldVersion) && !oldVersion.equals(newVersion)) {
                        
                        activateType = "upgrade";
                        
                    }
                    
                }

                // activate voip
                if(PrefUtil.getKeyBoolean("ENABLE_VOIP_ACTIVATE")) {
                    TLog.i("CommonActivateHelper", "activate voip");
                    HttpCmdBase cmd = new HttpVoipActivate(activateType);
                    cmd.execute();
                }
                
                
                // activate others
                if(PrefUtil.getKeyBoolean("ENABLE_YP_ACTIVATE")) {
                    TLog.i("CommonActivateHelper", "activate other");
                    HttpCmdBase cmd = new HttpCmdActivate(activateType);
                    cmd.execute();
                }
                
                // Cleared only after both execute calls return, so a new activate can start only
                // after that point.
                activating = false;
                
            }
        }).start();
        
    }
    
    public static boolean isActivate() {
        
        String oldVersion = PrefUtil.getKeyString("phone_service_version");
        String newVersion = "55621";
        
        // A stored version that differs from the built-in one returns false whatever the cookie
        // holds; an empty stored version falls through to the cookie check.
        if(!TextUtils.isEmpty(oldVersion) && !oldVersion.equals(newVersion)) {
            return false;
        }
        
        return !TextUtils.isEmpty(PrefUtil.getKeyString("phone_service_cookie"));
    }
}
