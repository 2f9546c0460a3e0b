/*
 * Prepares a GCM bind or unbind request. Tokens come from the history manager, the access id is
 * the default sender id, and the server is the configured one or a default URL. When the request
 * finishes, the stored GCM registration state is set to false after any unbind, and to the
 * request's outcome otherwise.
 */
package com.daltedex.noah.presentation.pigeon;

import com.daltedex.presentation.service.PresentationSystem;

public class GcmPigeonRequest extends PigeonRequest {

    private static final String DEFAULT_SERVER_URL = "http://push.server.example";

    public GcmPigeonRequest(String bindType) {
        super();
        this.thirdpartyToken = PresentationSystem
                .getInstance().getHistoryManager().getThirdpartyToken(GcmPigeonData.NOAH_GCM_PLATFORM);
        this.userToken = PresentationSystem
                .getInstance().getHistoryManager().getLocalUserToken();
        this.bindType = bindType;
        this.accessId = PresentationSystem.getInstance().getDefaultSenderId();
        this.platform = GcmPigeonData.NOAH_GCM_PLATFORM;
        // Only null falls back here; an empty server string is kept, and getUrl then substitutes
        // its own default.
        if (PresentationSystem.getServer() != null) {

            this.serverUrl = PresentationSystem.getServer();
        } else {
            this.serverUrl = DEFAULT_SERVER_URL;
        }
    }

    @Override
    protected void onRequestResult(Boolean result) {
        super.onRequestResult(result);
        if (TYPE_UNBIND.equals(bindType)) {
            PresentationSystem.getInstance().getHistoryManager().setSendToServerResult(
                    GcmPigeonData.NOAH_GCM_PLATFORM, false);
        } else {
            PresentationSystem.getInstance().getHistoryManager().setSendToServerResult(
                    GcmPigeonData.NOAH_GCM_PLATFORM, result);
        }
    }
}
