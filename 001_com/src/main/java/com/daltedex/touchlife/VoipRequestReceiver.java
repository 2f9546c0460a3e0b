/*
 * Broadcast receiver registered by TouchLifeManager.init that acts on VoIP and page requests. It
 * rebinds or unbinds the VoIP service, opens a URL page or the personal center inside the host
 * package, or erases login keys on logout. Each branch returns after its own action, so at most
 * one branch runs for each broadcast.
 */
package com.daltedex.touchlife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.touchlife.activity.PersonalCenterActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.debug.DebugLog;

public class VoipRequestReceiver extends BroadcastReceiver {

	private static final String TAG = "VoipRequestReceiver";

    public static final String ACTION_VOIP_INIT = "com.daltedex.smartdialer.VOIP_INIT";
	public static final String ACTION_LAUNCH_URL = "com.daltedex.smartdialer.action.launchUrl";
	public static final String ACTION_LAUNCH_PERSONAL_CENTER = "com.daltedex.smartdialer.action.launchPersonalCenter";
	public static final String ACTION_LOGOUT = "com.daltedex.smartdialer.action.logout";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DebugLog.DBG) DebugLog.error(TAG, "onReceive");
		context.getSharedPreferences("core_pref", 0);
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (DebugLog.DBG)
			DebugLog.error(TAG, "action: " + action);
		// For a removed package, the data URI's scheme-specific part is the package name. VoIP is
		// unbound only when that package is the one VoipAIDL is bound to.
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (VoipAIDL.sPkgName != null && VoipAIDL.sPkgName.equals(packageName)) {
                TouchLifeManager.getInstance().stopVoip();
            }
			return;
		}
        if (action.equals(ACTION_VOIP_INIT)) {
            TouchLifeManager.getInstance().initVoip();
            return;
        }
		// Unlike startTouchLifePage, this passes the url and title extras straight to the page
		// activity, with no buildUrl step and no permission dialog.
		if (action.equals(ACTION_LAUNCH_URL)) {
			Intent intent2 = new Intent();
			// Needs the host callback set by init; it is null after release.
			String packageName = TouchLifeManager.getHostCallback().getPkgName();
			intent2.setClassName(packageName,
					TouchLifePageActivity.class.getName());
			intent2.putExtra("EXTRA_URL_STRING",
					intent.getStringExtra("url"));
			intent2.putExtra("EXTRA_TITLE",
					intent.getStringExtra("title"));
			IntentUtil.launchIntent(context, intent2, 0);
			return;
		}
		if (action.equals(ACTION_LAUNCH_PERSONAL_CENTER)) {
			Intent intent2 = new Intent();
			String packageName = TouchLifeManager.getHostCallback().getPkgName();
			intent2.setClassName(packageName,
					PersonalCenterActivity.class.getName());
			IntentUtil.launchIntent(context, intent2, 0);
			return;
		}
		if (action.equals(ACTION_LOGOUT)) {
			LoginUtil.eraseLoginKeys();
		}
	}
}
