/*
 * Adds a random unique id and network details to a stat map, records it as usage data and sends it
 * at once.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Map;
import java.util.UUID;

public final class WebSearchScenarioCollector {

	/**
	 * 统计场景数据
	 * 
	 * @param extras
	 *            场景数据
	 * */
	public static void collect(final Map extras) {
		collectAndRecord(extras);
	}

	private static void collectAndRecord(final Map extras) {
		// The caller's map is changed in place, so it must be mutable.
		extras.put("unique", UUID.randomUUID().toString());
		// A failure while reading network details is only printed, so the record is still written.
		try {
			extras.put("network", NetworkUtil.getNetworkTypeName(CoreInitializer.getInstance().getContext()));
			extras.put("network_operator", PrefUtil.readString("NETWORK_OPERATOR"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (DebugLog.enabled) {
			DebugLog.info("WebSearchScenarioCollector", extras.toString());
		}
		UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", extras);
		UsageUtil.getIns().send();
	}
}
