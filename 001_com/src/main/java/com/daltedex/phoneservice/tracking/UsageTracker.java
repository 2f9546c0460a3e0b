/*
 * Builds and files usage-tracking records. An instance starts a parameter map holding app,
 * version, channel, network type, path id and a random UUID, can take extra entries and serialises
 * itself to a JSON tracking id. The static methods add an action code to a map, hand it to
 * UsageUtil under the usage names and optionally flush; JSON input is first turned into a map by
 * JsonUtils.
 */
package com.daltedex.phoneservice.tracking;

import android.text.TextUtils;

import com.daltedex.phoneservice.ITracking;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.phoneservice.utils.JsonUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageTracker implements ITracking{
    public static final String USAGE_NAME = "phone_service_usage";
    public static final String USAGE_TRACKING_NAME = "phone_service_usage_tracking";

    /**
     * A Hashtable, so null keys and values are refused; if any lookup in the constructor yields
     * null, put throws, the catch logs it and every later key is left unset.
     */
    private Map params;

    public UsageTracker(String path){
        params = new Hashtable();
        try {
            params.put(TrackingKeys.KEY_APP, "YOUR_APP_ID");
            params.put(TrackingKeys.KEY_VERSION, "55304");
            params.put(TrackingKeys.KEY_CHANNEL, PrefUtil.readString("CHANNEL_CODE"));
            params.put(TrackingKeys.KEY_RECOMMEND, PrefUtil.readString("CHANNEL_CODE"));
            params.put(TrackingKeys.KEY_NET, NetworkUtil.getNetworkTypeName(PostProcessor.getAppContext()));
            params.put(TrackingKeys.KEY_ID, path);
            // A fresh UUID per instance, so two trackers built with the same path still serialise
            // differently.
            params.put(TrackingKeys.KEY_UUID, UUID.randomUUID().toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void recordAction(Map params, int act, boolean forceSend){
        // Writes the action code into the caller's map, so the map passed in is changed.
        params.put(TrackingKeys.KEY_ACT, act);
        if (DebugLog.enabled) {
            DebugLog.info("Tracking", "info: " + params.toString());
        }

        UsageUtil.getIns().record(USAGE_NAME,
                USAGE_TRACKING_NAME,
                params);
        if (forceSend){
            UsageUtil.getIns().send();
        }
    }

    public static void recordJsonAction(String jsonString, int act){
        try {
            // Null or empty strings and objects with no keys are skipped; malformed JSON is caught
            // and only printed when debug logging is on. Records made here never force a send.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject params = new JSONObject(jsonString);
                if (!JsonUtils.isEmpty(params)) {
                    Map map = JsonUtils.toMap(params);
                    UsageTracker.recordAction(map, act, false);
                }
            }
        }
        catch (JSONException e){
            if (DebugLog.enabled){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String getTrackingId(){
        // Returns the whole map as one JSON object string, or null when it holds no entries.
        if (!params.isEmpty()){
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }
        return null;
    }

    public final Map getParams() {
        return params;
    }

    public final void putParam(String key, Object value){
        this.params.put(key, value);
    }
}
