/*
 * Handles broadcasts by action: removal of the package named in VoipAIDL.sPkgName unbinds the voip
 * service, VOIP_INIT binds it, launch-URL opens TouchLifePageActivity with the broadcast's "url"
 * and "title", launch-personal-center opens that screen, and logout erases the stored login keys.
 * Actions that match none of these are ignored.
 */
package com.daltedex.touchlife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.touchlife.activity.PersonalCenterActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LoginUtil;
import com.daltedex.utils.debug.TLog;

public class VoipRequestReceiver extends BroadcastReceiver {

	public static final String VOIP_INIT = "com.daltedex.smartdialer.VOIP_INIT";


	public static final String ACTION_LAUNCH_URL = "com.daltedex.smartdialer.action.launchUrl";
	public static final String ACTION_LAUNCH_PERSONAL_CENTER = "com.daltedex.smartdialer.action.launchPersonalCenter";
	public static final String ACTION_LOGOUT = "com.daltedex.smartdialer.action.logout";

	private static final String TAG = "VoipRequestReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TLog.DBG) {
			TLog.e(TAG, "onReceive");
		}
		context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);

		if (intent != null) {

			String action = intent.getAction();
			if (TLog.DBG) {
				TLog.e(TAG, "action: "+action);
			}
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// For a package broadcast the data URI has the form "package:name", so the
				// scheme-specific part is the bare package name.
				String pkgName = intent.getData().getSchemeSpecificPart();
				if (VoipAIDL.sPkgName != null
						&& VoipAIDL.sPkgName.equals(pkgName)) {
					TouchLife.getInstance().unBindVoipAIDLService();
				}


			} else if (action.equals(VOIP_INIT)) {

				TouchLife.getInstance().bindVoipAIDLService();

			} else if (action.equals(ACTION_LAUNCH_URL)){
				Intent it = new Intent();
				// The component is resolved in the package reported by the assist object, not
				// necessarily the receiver's own package.
				it.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
				it.putExtra(TouchLifePageActivity.EXTRA_URL_STRING, intent.getStringExtra("url"));
				it.putExtra(TouchLifePageActivity.EXTRA_TITLE, intent.getStringExtra("title"));

				IntentUtil.startIntent(context, it);
			} else if (action.equals(ACTION_LAUNCH_PERSONAL_CENTER)){
				Intent it = new Intent();
				it.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), PersonalCenterActivity.class.getName());
				IntentUtil.startIntent(context, it);
			} else if(action.equals(ACTION_LOGOUT)){
				LoginUtil.eraseLoginKeys();
			}
		}
	}

}
