/*
 * Reads the device's Wi-Fi MAC address through a WifiManager that is looked up once and cached
 * statically.
 */
package com.daltedex.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * A utility class providing access to the WIFI connection info.
 */
public final class WifiUtil {
    private static final String TAG = "WifiUtil";
    
    /**
     * Taken from the first non-null context passed in; once it is set, later contexts are ignored.
     */
    private static WifiManager sWifiManager = null;

    private WifiUtil() {
    }
    
    private static WifiManager getWifiManager(Context context) {
    	if (null == sWifiManager) {
    		if (null == context) {
    			Log.e(TAG, "context is null");
    			return null;
    		}
    		
    		sWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	}
    	
    	return sWifiManager;
    }
    
    /**
     * Returns null when no WifiManager can be obtained, for example on a first call with a null
     * context, or when no connection info is available.
     */
    public static String getMACAddress(Context context) {
    	WifiManager wm = getWifiManager(context);
    	if (null == wm) {
    		Log.e(TAG, "WifiManager is null");
    		return null;
    	}
    	
    	WifiInfo wifiInfo = wm.getConnectionInfo();
    	if (null == wifiInfo) {
    		Log.e(TAG, "WifiInfo is null");
    		return null;
    	}
    	
    	return wifiInfo.getMacAddress();
    }
}
