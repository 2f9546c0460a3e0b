/*
 * Requests a GCM registration token from InstanceID using the presentation system's default sender
 * id. When the history manager reports that the GCM token has not been sent to the server, it
 * re-registers with the pigeon server by unbinding, saving the new token, then binding.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time.
 */
package com.daltedex.presentation.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.daltedex.noah.presentation.pigeon.GcmPigeonRequest;
import com.daltedex.noah.presentation.pigeon.PigeonRegistration;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService{
	private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);

    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
    	try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // With no sender id configured, neither a token request nor a registration is made.
            if (PresentationSystem.getInstance().getDefaultSenderId() == null) {
            	return;
            }
            String token = instanceID.getToken(PresentationSystem.getInstance().getDefaultSenderId(),
                    "GCM", null);

            if(PresentationSystem.DUMPINFO ) Log.i("scyuan", "GCM Registration Token received");

            // Re-registration happens only for an unsent token. The stored token is replaced
            // between the two calls, so the unbind request reaches runRegistration before the new
            // token is saved, and the bind request after.
            if (!PresentationSystem.getInstance().getHistoryManager().getSendToServerResult("GCM")) {
                GcmPigeonRequest request = new GcmPigeonRequest("unbind");
                PigeonRegistration.getInstance().runRegistration(request);
                PresentationSystem.getInstance().getHistoryManager().setThirdpartyToken("GCM", token);
                GcmPigeonRequest request2 = new GcmPigeonRequest("bind");
                PigeonRegistration.getInstance().runRegistration(request2);
            }
        } catch (Exception e) {
        	// Any exception from the token request or the registration calls ends the work here.
        	// It is logged only when DUMPINFO is set, and nothing is retried.
        	if(PresentationSystem.DUMPINFO) Log.i("scyuan","Failed to complete token refresh" , e);
        }
	}

}
