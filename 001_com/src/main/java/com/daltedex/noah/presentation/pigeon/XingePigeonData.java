/*
 * Builds a Xinge push message record from a JSON string. When push_feedback is present, its string
 * is parsed as nested JSON for service id, message id and version, while the whole raw input, not
 * the feedback alone, becomes the data. A push_message_trigger value becomes the silent message. A
 * JSON error is logged and stops parsing, and fields set before it keep their values.
 */
package com.daltedex.noah.presentation.pigeon;

import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class XingePigeonData extends PigeonData {

    public static final String NOAH_XINGE_PLATFORM = "XINGE";

    public XingePigeonData(String data) {
        super(NOAH_XINGE_PLATFORM);
        try {
            if (PresentationSystem.DUMPINFO) {
                Log.i("noah_debug", data);
            }
            JSONObject json = new JSONObject(data);
            if (json.has("push_feedback")) {
                String feedback = json.getString("push_feedback");
                JSONObject feedbackJson = new JSONObject(feedback);
                this.serviceId = feedbackJson.getString("service_id");
                this.messageId = feedbackJson.getString("message_id");
                this.version = feedbackJson.getInt("version");
                this.data = data;
            }
            if (json.has("push_message_trigger")) {
                this.silentPushMessage = json.getString("push_message_trigger");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
