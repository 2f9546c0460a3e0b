/*
 * Provides a process-wide entry point for caller-ID lookups, ratings and caller marking, backed by
 * a NetServiceManager. initialize stores the context and this instance in static fields, builds
 * the manager, sets the initialized flag and then runs onStart. Every public instance method
 * checks that flag first: before initialize or after deinitialize, lookups return null, marking
 * calls return false and void calls do nothing. When the flag is set, each call is passed to the
 * manager or to Tracking.
 */
package com.daltedex.smartdialer.phoneservice;

import android.content.Context;

import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.phoneservice.netservice.CommentEntity;
import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.netservice.NetServiceManager;
import com.daltedex.utils.debug.TLog;

import java.util.List;

import org.json.JSONObject;

public class PhoneService {
	private static final String TAG = "PhoneService";
	/**
	 * Static and shared by all instances. It is set only after mNetServiceManager exists, so the
	 * guard in each method keeps calls off a null manager.
	 */
	private static boolean sInitialized = false;
	private static Context sContext = null;
	private static PhoneService sInstance = null;
	
    private NetServiceManager mNetServiceManager;
	/**
	 * Null before initialize and after deinitialize. NetServiceManager.queryCallerId reads it to
	 * reach the telephony service.
	 */
	public static Context getContext() {
		return sContext;
	}
	
	public static PhoneService getInstance() {
		return sInstance;
	}
	
	public static boolean initialized() {
		return sInitialized;
	}	
	
    /**
     * A second initialize on another instance replaces sInstance and sContext for every caller.
     */
    public void initialize(Context context) {
        sContext = context;
        sInstance = this;

        if (TLog.DBG) {
            TLog.i(TAG, "initialize");
        }

        mNetServiceManager = new NetServiceManager();

        // Must come before onStart, because activate returns early while the flag is false.
        sInitialized = true;

        onStart();
    }
    
    /**
     * mNetServiceManager is left in place, but clearing the flag makes every later call take its
     * early return.
     */
    public void deinitialize() {
        if (TLog.DBG) {
            TLog.i(TAG, "deinitialize");
        }
        
        sInitialized = false;
        sContext = null;
        sInstance = null;
    }
    
    public void activate(String activateType) {
    	if (!sInitialized) {
    		return;
    	}
    	
        mNetServiceManager.activate(activateType);
    }
    
    /**
     * A null here can mean either "not initialized" or "no result from the manager".
     */
    public CallerIdDetailEntity[] queryCallerId(int countryCode, String[] numbers, boolean acceptSurvey) {
    	if (!sInitialized) {
    		return null;
    	}
    	
        return mNetServiceManager.queryCallerId(countryCode, numbers, acceptSurvey);
    }

	public List<CommentEntity> queryGrade(String url, JSONObject jsonObj) {
    	if (!sInitialized) {
    		return null;
    	}

        return mNetServiceManager.queryGrade(url, jsonObj);
	}

    /**
     * True means only that a command was queued, not that the server accepted it.
     */
    public boolean markCallerName(String number, String name) {
    	if (!sInitialized) {
    		return false;
    	}

        return mNetServiceManager.markCallerName(number, name);
    }
    
    public boolean markCallerClassify(String number, String classify) {
    	if (!sInitialized) {
    		return false;
    	}

        return mNetServiceManager.markCallerClassify(number, classify);
    }
    
    public boolean unMarkCaller(String number) {
    	if (!sInitialized) {
    		return false;
    	}

        return mNetServiceManager.unMarkCaller(number);
    }
    
    public boolean ugcSurveyResult(String number, String markName, String classify, boolean ugcIsMapped) {
    	if (!sInitialized) {
    		return false;
    	}

        return mNetServiceManager.ugcSurveyResult(number, markName, classify, ugcIsMapped);
    }
    
    public void trackUserBehavior(String trackType, int nLogType) {
    	if (!sInitialized) {
    		return;
    	}
    	
        Tracking.trackUserBehavior(trackType, nLogType);
    }
    
    private void onStart() {
        if (TLog.DBG) {
            TLog.i(TAG, "onStart");
        }

        // A missing value (null) counts as a different version, so activation runs.
        String oldVersion = PrefUtil.getKeyString("phone_service_version");
        String version = "55621";
        
        // Activate phone service if it's first start of new code version
		if (oldVersion != null && oldVersion.equals(version)) {
			return;
		}
		
		// NetServiceManager skips "new" activation when one has already happened, so repeated
		// starts do not activate twice.
		activate("new");
    }
}
