/*
 * Handles the two actions of an activity notification: a click opens TouchLifePageActivity in the
 * host package with the notification's title and URL, and a dismissal clears the stored
 * notification data.
 */
package com.daltedex.smartdialer.websearch.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.debug.TLog;

public class ActivityNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICK = "activity_notification_click";
    public static final String ACTION_DELETE = "activity_notification_delete";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TLog.DBG) {
            TLog.e("ActivityNotificationReceiver", "onReceive: " + intent.getAction());
        }
        String action = intent.getAction();
        if (ACTION_CLICK.equals(action)) {
            String title = intent.getStringExtra("EXTRA_TITLE");
            String url = intent.getStringExtra("EXTRA_URL_STRING");

            // The launched page also gets the number saved at SDK init, a direct-launch flag and
            // notification as its source; any other action is ignored.
            Intent leadIntent = new Intent();
            leadIntent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
            leadIntent.putExtra("EXTRA_TITLE", title);
            leadIntent.putExtra("EXTRA_NUMBER", PrefUtil.getKeyString("SDK_INIT_NUMBER"));
            leadIntent.putExtra("EXTRA_URL_STRING", url);
            leadIntent.putExtra("EXTRA_DIRECT_LAUNCH", true);
            leadIntent.putExtra("EXTRA_FROM", "notification");
            IntentUtil.startIntent(context, leadIntent);
        } else if (ACTION_DELETE.equals(action)) {
            // Clears INDEX_NOTIFICATION_DATA once the notification is dismissed.
            PrefUtil.setKey("INDEX_NOTIFICATION_DATA", null);
        }
    }
}
