/*
 * Requests a GCM registration token for the presentation system's default sender ID and logs it
 * when DUMPINFO is set. If the history manager shows the "GCM" token was already sent to the
 * server, the work stops there. Otherwise it runs an unbind request, stores the new token, then
 * runs a bind request. Any exception ends the work, and it is logged only when DUMPINFO is set.
 */
package com.daltedex.presentation.service;

import android.app.IntentService;
import android.content.Intent;

import com.daltedex.noah.presentation.pigeon.GcmPigeonRequest;
import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Without a sender ID there is nothing to request a token for, so the service stops
            // quietly.
            if (PresentationSystem.getInstance().getDefaultSenderId() == null) {
                return;
            }
            // getToken blocks on the network, which is acceptable because onHandleIntent runs on
            // the IntentService worker thread.
            String token = instanceID.getToken(PresentationSystem.getInstance().getDefaultSenderId(),
                    "GCM", null);

            if (PresentationSystem.DUMPINFO)
                android.util.Log.i("scyuan", "GCM Registration Token: " + token);

            // Skip re-registration once the token has already been sent to the server.
            if (PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("GCM")) {
                return;
            }
            // The token is stored between the unbind and the bind request. Nothing here sets the
            // sent-to-server flag to true.
            GcmPigeonRequest unbindRequest = new GcmPigeonRequest("unbind");
            PigeonRegistration.getInstance().runRegistration(unbindRequest);

            PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("GCM", token);

            GcmPigeonRequest bindRequest = new GcmPigeonRequest("bind");
            PigeonRegistration.getInstance().runRegistration(bindRequest);
        } catch (Exception e) {
            if (PresentationSystem.DUMPINFO)
                android.util.Log.i("scyuan", "Failed to complete token refresh", e);
        }
    }

}
