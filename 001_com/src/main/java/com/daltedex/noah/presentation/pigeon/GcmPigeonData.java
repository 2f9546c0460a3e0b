/*
 * Builds a GCM push message record from a Bundle. Service id, message id, version and content come
 * from a nested push_feedback bundle, each only when its key is present, and the silent trigger
 * comes from the top-level bundle. Absent keys leave the inherited fields untouched.
 */
package com.daltedex.noah.presentation.pigeon;

import android.os.Bundle;

public class GcmPigeonData extends PigeonData {

    public static final String NOAH_GCM_PLATFORM = "GCM";
    private static final String NOAH_GCM_CONTENT = "content";

    public GcmPigeonData(Bundle bundle) {
        super(NOAH_GCM_PLATFORM);
        if (bundle.containsKey("push_feedback")) {
            Bundle push_feedback = bundle.getBundle("push_feedback");
            if (push_feedback.containsKey("service_id")) {
                serviceId = push_feedback.getString("service_id");
            }
            if (push_feedback.containsKey("message_id")) {
                messageId = push_feedback.getString("message_id");
            }
            if (push_feedback.containsKey("version")) {
                version = push_feedback.getInt("version");
            }
            if (push_feedback.containsKey(NOAH_GCM_CONTENT)) {
                data = push_feedback.getString(NOAH_GCM_CONTENT);
            }
        }
        if (bundle.containsKey("push_message_trigger")) {
            silentPushMessage = bundle.getString("push_message_trigger");
        }
    }
}
