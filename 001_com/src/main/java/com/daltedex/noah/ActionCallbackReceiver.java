/*
 * Receives the presentation SDK's broadcast callbacks and forwards each recognised action to the
 * PhoneassistClient singleton. Each branch logs only when PhoneassistClient.DEBUG_MODE is set.
 * Each forwarding call is guarded by PhoneassistClient.isInitialized(), so a broadcast that
 * arrives before the client is set up is at most logged and otherwise dropped. START_WORK and
 * REFRESH_TOKEN are logged but start no further work here.
 */
package com.daltedex.noah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

public class ActionCallbackReceiver extends BroadcastReceiver
{
    /**
     * These action strings must match what the sender broadcasts character for character. The
     * equals() comparisons below are case-sensitive, so any other action falls through every
     * branch and is ignored.
     */
    private static final String ACTION_PRESENTATION_START = "com.daltedex.presentation.action.START_WORK";
    private static final String ACTION_PRESENTATION_NEED_TOKEN = "com.daltedex.presentation.action.NEED_TOKEN";
    private static final String ACTION_PRESENTATION_REFRESH_TOKEN = "com.daltedex.presentation.action.REFRESH_TOKEN";
    private static final String ACTION_PRESENTATION_CHECK_STATUS_TOAST = "com.daltedex.presentation.action.CHECK_STATUS_TOAST";
    private static final String ACTION_PRESENTATION_CHECK_DUMMY_TOAST = "com.daltedex.presentation.action.CHECK_DUMMY_TOAST";
    private static final String ACTION_PRESENTATION_CHECK_SHORTCUT_TOAST = "com.daltedex.presentation.action.CHECK_DESKTOP_SHORTCUT_TOAST";

    public ActionCallbackReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action gives nothing to dispatch on. Returning here also keeps the
        // equals() calls below from running on null.
        if (action == null) {
            return;
        }

        if (action.equals(ACTION_PRESENTATION_START)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_START");
            }

        }
        else if (action.equals(ACTION_PRESENTATION_REFRESH_TOKEN)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_REFRESH_TOKEN");
            }
        }
        else if (action.equals(ACTION_PRESENTATION_NEED_TOKEN)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_NEED_TOKEN");
            }
            // NEED_TOKEN is answered by pushing the token stored in PrefUtil into the client. If
            // the client is not initialised, the request is dropped, not queued.
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().updateAuthToken(PrefUtil.getAuthToken());
            }
        }
        else if (action.equals(ACTION_PRESENTATION_CHECK_STATUS_TOAST)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_CHECK_STATUS_TOAST");
            }
            // The remaining branches only ask the client to run a toast check; each one is skipped
            // entirely while the client is uninitialised.
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().showStatusbarToast();
            }
        }
        else if (action.equals(ACTION_PRESENTATION_CHECK_DUMMY_TOAST)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_CHECK_DUMMY_TOAST");
            }
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().performDummyToast();
            }
        }
        else if (action.equals(ACTION_PRESENTATION_CHECK_SHORTCUT_TOAST)) {
            if (PhoneassistClient.DEBUG_MODE) {
                DebugLog.e("Phoneassist", "ActionCallbackReceiver ACTION_PRESENTATION_CHECK_SHORTCUT_TOAST");
            }
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().showShortcutToast();
            }
        }
    }
}
