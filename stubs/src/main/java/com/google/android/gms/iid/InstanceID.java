/*
 * Stand-in for Google Play services' instance id (com.google.android.gms.iid.InstanceID, from
 * play-services-iid, which no registry here serves): the members RegistrationIntentService calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the registration token that Google's servers gave for a sender id. Here nothing
 * talks to Google: a token exists only once the example or a test delivers one for the sender
 * (setToken); until then getToken fails as it does without a connection.
 */
public class InstanceID {
    private static final Map<String, String> sTokens = new HashMap<String, String>();
    private static InstanceID sInstance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    /** The token for senderId in scope; IOException when none was delivered. */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        synchronized (sTokens) {
            String token = sTokens.get(senderId + "/" + scope);
            if (token == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            return token;
        }
    }

    /** What Google's servers would answer for senderId in scope. */
    public static void setToken(String senderId, String scope, String token) {
        synchronized (sTokens) {
            sTokens.put(senderId + "/" + scope, token);
        }
    }
}
