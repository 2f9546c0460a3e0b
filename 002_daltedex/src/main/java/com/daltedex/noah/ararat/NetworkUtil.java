/*
 * Reports whether the active network is connected and whether it is Wi-Fi or mobile, using the
 * context from the channel's assist.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static class NetworkStatus {
		public final boolean wifiConnected;
		public final boolean mobileConnected;
		
		public NetworkStatus(boolean wifi, boolean mobile) {
			wifiConnected = wifi;
			mobileConnected = mobile;
		}
	}
	
	public static NetworkStatus getNetworkStatus() {
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		ConnectivityManager connMgr = null;
		try {
			// A missing channel instance, assist or context throws here and the exception is
			// swallowed, leaving both flags false.
			Context context = DataChannel.getInstance().getAssist().getContext();
			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			// when context is null, this will happen
		}
		
		NetworkInfo networkInfo = null;
		if ( connMgr != null ) {
			try {
				networkInfo = connMgr.getActiveNetworkInfo();
			} catch (SecurityException e) {
				// raise exceptions sometimes ...
				e.printStackTrace();
			}
		}
		// No active network, a disconnected one or a SecurityException gives false for both flags;
		// other connection types also leave both flags false.
		if ( networkInfo != null && networkInfo.isConnected() ) {
			wifiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		}
		return new NetworkStatus(wifiConnected, mobileConnected);
	}
}
