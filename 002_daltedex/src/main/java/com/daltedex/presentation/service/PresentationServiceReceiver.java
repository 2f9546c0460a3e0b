package com.daltedex.presentation.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * START_WORK (ShortcutActionHandler) starts the engine's service; CONFIG_UPDATE (SettingsManager,
 * after the network is allowed) starts it with a forced fetch of the rules.
 */
public class PresentationServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PresentationService.ACTION_START_WORK.equals(action)
                || PresentationService.ACTION_CONFIG_UPDATE.equals(action)) {
            Intent service = new Intent(context, PresentationService.class);
            service.setAction(action);
            context.startService(service);
        }
    }
}
