/*
 * Reports whether the active network is connected over Wi-Fi or mobile data, using the context
 * from DataChannel's assist.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static class NetworkStatus {
		public final boolean wifiConnected;
    	public final boolean mobileConnected;
    	
    	public NetworkStatus (boolean wifiConnected, boolean mobileConnected) {
    		this.wifiConnected = wifiConnected;
    		this.mobileConnected = mobileConnected;
    	}
    }
    
    @SuppressWarnings("deprecation")
	public static NetworkStatus getNetworkStatus() {
        // Any failure while getting the service leaves cm null, which ends with both flags false.
        ConnectivityManager cm=null;
        try {
        	cm = (ConnectivityManager) DataChannel.getInstance().getAssist().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
        NetworkInfo networkInfo=null;
        if (cm != null) {
        	try {
        		networkInfo = cm.getActiveNetworkInfo();  
        	} catch (SecurityException e) {
        		e.printStackTrace();
        	}
        }  
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        // Both flags stay false when nothing is connected or the type is neither Wi-Fi nor mobile.
        if(networkInfo != null && networkInfo.isConnected()) {  
        	wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        	mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			
        } 
        return new NetworkStatus(wifiConnected, mobileConnected);
    }    
}
