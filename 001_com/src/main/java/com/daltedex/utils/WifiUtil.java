/*
 * Returns the Wi-Fi MAC address reported by the system WifiManager. It returns null with an error
 * log when the first call has no Context or there is no connection info.
 */
package com.daltedex.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public final class WifiUtil {

    private static final String TAG = "WifiUtil";

    /**
     * Cached after the first lookup, so later calls ignore their Context, even a null one.
     */
    private static WifiManager wifiManager = null;

    private WifiUtil() {
    }

    private static WifiManager getWifiManager(Context context) {
        if (wifiManager == null) {
            if (context == null) {
                Log.e(TAG, "context is null");
                return null;
            }
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    public static String getMacAddress(Context context) {
        WifiManager wManager = getWifiManager(context);
        if (wManager == null) {
            Log.e(TAG, "WifiManager is null");
            return null;
        }
        WifiInfo wInfo = wManager.getConnectionInfo();
        if (wInfo == null) {
            Log.e(TAG, "WifiInfo is null");
            return null;
        }
        return wInfo.getMacAddress();
    }
}
