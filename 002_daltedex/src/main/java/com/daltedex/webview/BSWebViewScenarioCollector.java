/*
 * Adds a random unique id, the network name and the stored network operator to the caller's map,
 * changing it in place. It then logs the map in debug builds, records it under fixed usage keys
 * and sends the usage data immediately.
 */
package com.daltedex.webview;

import android.content.Context;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Map;
import java.util.UUID;

public final class BSWebViewScenarioCollector {

	private BSWebViewScenarioCollector() {}

	public static void addWebNode(Context ctx, Map<String, Object> map) {
		addNode(ctx, map);
	}

	private static void addNode(Context ctx, Map<String, Object> map) {
		map.put("unique", UUID.randomUUID().toString());
		// If either lookup throws, the error is printed and the record is still sent; it lacks any
		// key not put before the failure.
		try {
			map.put("network", NetUtil.getNetName(ctx));
			map.put("network_operator", PrefUtil.getKeyString("NETWORK_OPERATOR"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(TLog.DBG) {
			TLog.i("WebSearchScenarioCollector", map.toString());
		}
		UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", map);
		UsageUtil.getIns().send();
	}


}
