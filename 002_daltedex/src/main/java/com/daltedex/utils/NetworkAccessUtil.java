package com.daltedex.utils;

import com.daltedex.pref.PrefUtil;

/**
 * Whether the SDK may use the network: the host's switch (ENABLE_NETWORK_ACCESS), or the
 * background tasks forced open once the quiet days have passed (bgtask_force_open).
 */
public final class NetworkAccessUtil {
    private NetworkAccessUtil() {
    }

    public static boolean enableNetworkAccess() {
        return enableNetworkAccessSwitch() || isBackgroundTaskForceOpen();
    }

    public static boolean enableNetworkAccessSwitch() {
        return PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS");
    }

    public static boolean isBackgroundTaskForceOpen() {
        return PrefUtil.getKeyBoolean("bgtask_force_open");
    }

    /**
     * Opens the background tasks; onlyWifi tells which quiet period passed, as in 001's
     * BackgroundTaskChecker, which opens them in both cases.
     */
    public static void setBackgroundTaskForceOpen(boolean onlyWifi) {
        PrefUtil.setKey("bgtask_force_open", true);
    }
}
