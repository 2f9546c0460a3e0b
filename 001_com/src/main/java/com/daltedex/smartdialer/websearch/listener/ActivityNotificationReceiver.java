/*
 * Handles the two notification broadcasts: CLICK_ACTION opens TouchLifePageActivity in the
 * TouchLife package with the title and URL carried by the intent, and DELETE_ACTION clears the
 * stored notification data.
 */
package com.daltedex.smartdialer.websearch.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.debug.DebugLog;

public class ActivityNotificationReceiver extends BroadcastReceiver
{
    public static final String CLICK_ACTION = "activity_notification_click";
    public static final String DELETE_ACTION = "activity_notification_delete";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (DebugLog.ON)
            DebugLog.e("ActivityNotificationReceiver", "onReceive: " + intent.getAction());

        String action = intent.getAction();
        // Any other action is ignored.
        if (CLICK_ACTION.equals(action))
        {
            // The title and URL extras are copied unchanged onto the launch intent under the same
            // keys, along with the stored SDK_INIT_NUMBER and flags marking a direct launch from a
            // notification.
            String url = intent.getStringExtra("EXTRA_TITLE");
            String link = intent.getStringExtra("EXTRA_URL_STRING");
            Intent intentLaunch = new Intent();
            intentLaunch.setClassName(TouchLifeManager.getInstance().getPkgName(), TouchLifePageActivity.class.getName());
            intentLaunch.putExtra("EXTRA_TITLE", url);
            intentLaunch.putExtra("EXTRA_NUMBER", PrefUtil.readString("SDK_INIT_NUMBER"));
            intentLaunch.putExtra("EXTRA_URL_STRING", link);
            intentLaunch.putExtra("EXTRA_DIRECT_LAUNCH", true);
            intentLaunch.putExtra("EXTRA_FROM", "notification");
            IntentUtil.launchIntent(context, intentLaunch, 0);
        }
        else if (DELETE_ACTION.equals(action))
        {
            // Writing null under INDEX_NOTIFICATION_DATA drops the saved notification data.
            PrefUtil.putString2("INDEX_NOTIFICATION_DATA", null);
        }
    }
}
