/*
 * Adds a random unique id, the network name and the network operator to the caller's map, records
 * it as phone service tracking, and sends the usage data right away.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

import java.util.Map;
import java.util.UUID;

public class WebSearchScenarioCollector {
    public static void addWebNode(Map<String, Object> params) {
        addNode(params);
    }

    private static void addNode(Map<String, Object> params) {
        // A fresh UUID is added to every record, and the caller's map itself gains these keys.
        params.put("unique", UUID.randomUUID().toString());

        // If reading the network details fails, only those keys are missing and the record is
        // still sent.
        try {
            params.put("network", NetUtil.getNetName(Venus.getInstance().getContext()));
            params.put("network_operator", PrefUtil.getKeyString("NETWORK_OPERATOR"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TLog.DBG) {
            TLog.i("WebSearchScenarioCollector", params.toString());
        }

        UsageUtil.getIns().record("phone_service_usage", "phone_service_usage_tracking", params);
        UsageUtil.getIns().send();
    }
}
