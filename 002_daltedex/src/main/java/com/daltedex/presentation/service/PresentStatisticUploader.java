package com.daltedex.presentation.service;

import android.os.RemoteException;

import com.daltedex.presentation.sdk.IActionDriver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statistic of push messages the engine delivered to the host: each one goes to the host's
 * usage records (IActionDriver.saveTypeUsage), which the host uploads with the rest of its usage.
 */
public class PresentStatisticUploader {

    static final String USAGE_TYPE = "phone_service_usage";
    static final String USAGE_PATH = "path_noah_push";

    /** A push message of service serviceId (message messageId, version) reached the host. */
    public void addNotificationItem(String serviceId, String messageId, int version) {
        IActionDriver driver = PresentationSystem.getInstance().getActionDriver();
        if (driver == null) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("service_id", serviceId);
            item.put("message_id", messageId);
            item.put("version", version);
            driver.saveTypeUsage(USAGE_TYPE, USAGE_PATH, item.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
