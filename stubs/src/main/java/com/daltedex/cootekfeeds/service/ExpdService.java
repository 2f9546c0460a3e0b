/*
 * Stand-in for the feeds SDK's service, which no registry serves: declared in the manifest as
 * engine/ManifestUtil requires; it does no work and allows no binding.
 */
package com.daltedex.cootekfeeds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ExpdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
