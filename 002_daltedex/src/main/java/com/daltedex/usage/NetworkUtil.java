package com.daltedex.usage;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.daltedex.pref.AppConfig;
import com.daltedex.utils.NetUtil;

/**
 * The network state as the usage records give it.
 */
final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * 0 when there is no connection, 1 Wi-Fi, 2 2G, 3 3G, 4 4G.
     */
    static int getNetworkState(Context context) {
        String name = NetUtil.getNetName(context);
        if (AppConfig.NET_WIFI.equals(name)) {
            return 1;
        } else if (AppConfig.NET_2G.equals(name)) {
            return 2;
        } else if (AppConfig.NET_3G.equals(name)) {
            return 3;
        } else if (AppConfig.NET_4G.equals(name)) {
            return 4;
        }
        return 0;
    }

    static String WIFIName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }
}
