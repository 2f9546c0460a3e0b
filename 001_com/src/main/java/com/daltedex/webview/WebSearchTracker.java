/*
 * Adds a random unique id, the current network name and a stored network operator to
 * caller-supplied tracking data, then records it as a usage event and sends it at once. The
 * caller's map is changed in place, so it must be mutable. A failure while reading network details
 * is printed and the event is still recorded.
 */
package com.daltedex.webview;

import android.content.Context;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Map;
import java.util.UUID;

public final class WebSearchTracker {
    private WebSearchTracker() {
    }

    /**
     * Overwrites any existing unique, network or network_operator entries in the caller's map.
     */
    public static void track(Context context, Map<String, String> trackData) {
        Map<String, String> map = trackData;
        Context ctx = context;

        map.put("unique", UUID.randomUUID().toString());
        // Both lookups share one try, so if reading the network name throws, network_operator is
        // not added either.
        try {
            map.put("network", NetUtil.getNetName(ctx));
            map.put("network_operator", PrefUtil.readString("NETWORK_OPERATOR"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugLog.DBG) {
            DebugLog.info("WebSearchScenarioCollector", map.toString());
        }
        UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
        UsageUtil.getIns().send();
    }

    /**
     * Performs the same steps as track directly on the given map.
     */
    private static void trackInternal(Context context, Map<String, String> trackData) {
        trackData.put("unique", UUID.randomUUID().toString());
        try {
            trackData.put("network", NetUtil.getNetName(context));
            trackData.put("network_operator", PrefUtil.readString("NETWORK_OPERATOR"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugLog.DBG) {
            DebugLog.info("WebSearchScenarioCollector", trackData.toString());
        }
        UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", trackData);
        UsageUtil.getIns().send();
    }
}
