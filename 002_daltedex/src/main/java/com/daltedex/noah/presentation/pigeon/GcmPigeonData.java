/*
 * Adapts a push payload Bundle into PigeonData for the "GCM" platform.
 */
package com.daltedex.noah.presentation.pigeon;

import android.os.Bundle;

public class GcmPigeonData extends PigeonData {

    public static final String NOAH_GCM_PLATFORM = "GCM";

    private static final String NOAH_GCM_CONTENT = "content";

    public GcmPigeonData(Bundle data) {
        super(NOAH_GCM_PLATFORM);
        // Service id, message id, version and JSON content all come from the nested feedback
        // bundle; any key it lacks leaves that field null, or 0 for the version.
        if (data.containsKey(NOAH_PUSH_SERVICE)) {
            Bundle serviceInfo = data.getBundle(NOAH_PUSH_SERVICE);
            if (serviceInfo.containsKey(NOAH_PUSH_SERVICE_ID)) {
                serviceId = serviceInfo.getString(NOAH_PUSH_SERVICE_ID);
            }
            if (serviceInfo.containsKey(NOAH_PUSH_MESSAGE_ID)) {
                messageId = serviceInfo.getString(NOAH_PUSH_MESSAGE_ID);
            }
            if (serviceInfo.containsKey(NOAH_PUSH_VERSION)) {
                version = serviceInfo.getInt(NOAH_PUSH_VERSION);
            }
            if (serviceInfo.containsKey(NOAH_GCM_CONTENT)) {
                this.data = serviceInfo.getString(NOAH_GCM_CONTENT);
            }
        }
        // The silent-push trigger is read from the top-level bundle, independent of the nested
        // one.
        if (data.containsKey(PRESENTATION_PUSH_MESSAGE)) {
            silentPushMessage = data.getString(PRESENTATION_PUSH_MESSAGE);
        }
    }
}
