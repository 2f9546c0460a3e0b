package com.daltedex.presentation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltedex.presentation.sdk.PresentationManager;

/**
 * Hosts the presentation engine: builds it with the host's parts (PresentationManager) and keeps
 * it working while the service runs. START_WORK (or no action) starts the work; CONFIG_UPDATE
 * also forces a fetch of the rules.
 */
public class PresentationService extends Service {

    public static final String ACTION_START_WORK = "com.daltedex.presentation.action.START_WORK";
    public static final String ACTION_CONFIG_UPDATE = "com.daltedex.presentation.action.CONFIG_UPDATE";

    @Override
    public void onCreate() {
        super.onCreate();
        PresentationSystem.initialize(getApplicationContext(), PresentationManager.getActionDriver(),
                PresentationManager.getNativeAppInfo(), PresentationManager.getMessageDriver());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PresentationSystem ps = PresentationSystem.getInstance();
        ps.startWork();
        if (intent != null && ACTION_CONFIG_UPDATE.equals(intent.getAction())) {
            ps.forceUpdate(0);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PresentationSystem.getInstance().stopWork();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
