/*
 * Gates network-dependent navigation behind two preferences. When ENABLE_NETWORK_ACCESS is set,
 * the target opens at once; otherwise, if ENABLE_PERMISSION_QUERY is set, this transparent,
 * title-less activity starts with the target stored as a retry URL or retry class name. onCreate
 * either forwards the stored target, when access was granted in the meantime, or shows a dialog
 * that cannot be cancelled. Accepting marks the network accessible through the host callback and
 * opens the stored target, and any dismissal finishes the activity. With both preferences false,
 * the static entry points open nothing.
 */
package com.daltedex.touchlife.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.TelephonyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionQueryDialog extends Activity {
	/**
	 * onCreate checks the URL extra first, so an intent that carries both extras shows the URL
	 * form of the dialog.
	 */
	public final static String RETRY_URL_EXTRA = "com.daltedex.smartdialer.websearch.query_retryurl";
	public final static String RETRY_CLASS_EXTRA = "com.daltedex.smartdialer.yellowpage.retry_classname";

	private Intent intent;

	/**
	 * With access on, this prefers the in-app page activity, addressed by the host package name,
	 * with URL, title and source as extras. intent stays null when INIT_TOUCHLIFE is false, and
	 * whenever launchIntent returns false the URL opens with a plain ACTION_VIEW instead. With
	 * access off but queries on, only the URL is kept for the dialog; title and source are not
	 * passed on.
	 */
	public static void openUrlOrQuery(Context context, String title, String url,
			String from) {
		if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
			Intent intent = null;
			if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
				intent = new Intent();
				intent.setClassName(TouchLifeManager.getHostCallback()
						.getPkgName(), TouchLifePageActivity.class.getName());
				intent.putExtra("EXTRA_URL_STRING", url);
				intent.putExtra("EXTRA_TITLE", title);
				intent.putExtra("EXTRA_FROM", from);
			}

			boolean launched = IntentUtil.launchIntent(context, intent, 0);
			if (!launched) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				IntentUtil.launchIntent(context, intent, 0);
			}
		} else if (PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
			Intent intent = new Intent();
			intent.setClass(context, PermissionQueryDialog.class);
			intent.putExtra(RETRY_URL_EXTRA, url);
			IntentUtil.launchIntent(context, intent, 0);
		}
	}

	/**
	 * Shows the dialog with no stored target, so accepting it only turns network access on.
	 */
	public static void startPermissionQuery(Context context) {
		if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
			return;
		}
		if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, PermissionQueryDialog.class);
		IntentUtil.launchIntent(context, intent, 0);
	}

	/**
	 * Reuses the caller's intent object: its class name moves into RETRY_CLASS_EXTRA and its
	 * component is pointed at this activity, so the original extras travel along for onCreate to
	 * restore. With access off, intents without an explicit component or class name are dropped.
	 */
	public static void launchWithIntent(Context context, Intent intent) {
		if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
			IntentUtil.launchIntent(context, intent, 0);
			return;
		} else if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
			return;
		}
		ComponentName component = intent.getComponent();
		if (component == null) {
			return;
		}
		String clsName = component.getClassName();
		if (TextUtils.isEmpty(clsName)) {
			return;
		}
		intent.setClass(context, PermissionQueryDialog.class);
		intent.putExtra(RETRY_CLASS_EXTRA, clsName);
		IntentUtil.launchIntent(context, intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		intent = getIntent();
		// When called_from_other is true, the SDK's initialize is invoked by reflection with the
		// datapath extra and the available phone number, or '' when none is found. A reflection
		// failure is printed and onCreate goes on.
		if (intent.hasExtra("called_from_other")
				&& intent.getBooleanExtra("called_from_other", false)) {
			String countryCode = TelephonyUtil
					.getAvailablePhoneNumber(getApplicationContext());
			if (countryCode == null) {
				countryCode = "";
			}
			try {
				Class<?> initlialiazeClass = Class
						.forName("com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService");
				Method initializeMethod = initlialiazeClass
						.getMethod("initialize", Context.class, String.class,
								String.class, String.class);
				initializeMethod.invoke(null, this, intent
						.getStringExtra("datapath"), countryCode, null);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Access may have been granted after this activity was queued, so a stored class target is
		// relaunched directly with no dialog; a stored URL is not opened in this branch.
		if (PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS")) {
			if (intent.hasExtra(RETRY_CLASS_EXTRA)) {
				String clsName = intent.getStringExtra(RETRY_CLASS_EXTRA);
				intent.setClassName(PermissionQueryDialog.this, clsName);
				IntentUtil.launchIntent(PermissionQueryDialog.this, intent, 0);
			}
			Log.e("PermissionQuery", "ENABLE_NETWORK_ACCESS is true");
			finish();
			return;
		} else if (!PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY")) {
			Log.e("PermissionQuery", "ENABLE_PERMISSION_QUERY is false");
			finish();
			return;
		}
		// With no extras the dialog gets action 'class' and a null class name, so accepting it
		// only enables access.
		if (intent.hasExtra(RETRY_URL_EXTRA)) {
			showNetworkQueryDialog(PermissionQueryDialog.this, "url",
					intent.getStringExtra(RETRY_URL_EXTRA), null);
		} else if (intent.hasExtra(RETRY_CLASS_EXTRA)) {
			showNetworkQueryDialog(PermissionQueryDialog.this, "class", null,
					intent.getStringExtra(RETRY_CLASS_EXTRA));
		} else {
			showNetworkQueryDialog(PermissionQueryDialog.this, "class", null,
					null);
		}
		// Both animation ids are 0, so the transparent activity appears without a transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Resources are looked up by name in the context's package, so a missing name yields id 0. The
	 * action string decides what the positive button opens: 'url' opens the url argument, and
	 * 'class' retargets the activity's own intent.
	 */
	private Dialog showNetworkQueryDialog(final Context context,
			final String action, final String url, final String className) {
		int title_id = context
				.getResources()
				.getIdentifier("daltedex_dialog_net_query_title", "string",
						context.getPackageName());
		int ok_id = context.getResources().getIdentifier(
				"daltedex_dialog_net_query_posTxt", "string",
				context.getPackageName());
		int cancel_id = context.getResources().getIdentifier(
				"daltedex_dialog_net_query_negTxt", "string",
				context.getPackageName());
		int query_msg_id = context.getResources().getIdentifier(
				"daltedex_dialog_net_query_msg", "string",
				context.getPackageName());
		int query_id = context.getResources().getIdentifier(
				"daltedex_dialog_net_query", "layout", context.getPackageName());
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
		dialog_builder.setPositiveButton(ok_id,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TouchLifeManager.getHostCallback()
								.setNetworkAccessible(true);
						if (action.equals("url")) {
							Intent intent = null;
							if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
								intent = new Intent(context,
										TouchLifePageActivity.class);
								intent.putExtra("EXTRA_URL_STRING", url);
							}
							boolean launched = IntentUtil.launchIntent(context,
									intent, 0);
							if (!launched) {
								intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								IntentUtil.launchIntent(context, intent, 0);
							}
						} else if (action.equals("class")) {
							// Here intent is the activity field, since the url branch declares its
							// own local. The received intent, extras included, is retargeted to
							// className and launched.
							if (intent == null || className == null) {
								return;
							}
							intent.setClassName(context, className);
							IntentUtil.launchIntent(context, intent, 0);
						}
					}
				});
		dialog_builder.setNegativeButton(cancel_id, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled, so Back or a tap outside does not close it; only the two
		// buttons dismiss it.
		dialog_builder.setCancelable(false);
		dialog_builder.setTitle(title_id);
		// OPPO gets a plain message instead of the custom layout
		String oem_tag = PrefUtil.getKeyString("OEM_NAME");
		if (oem_tag.equals("oppo")) {
			dialog_builder.setMessage(query_msg_id);
		} else {
			LayoutInflater selfViewsInflater = LayoutInflater.from(context);
			View content = selfViewsInflater.inflate(query_id, null, true);
			dialog_builder.setView(content);
		}
		final Dialog dialog = dialog_builder.create();
		dialog.show();
		// Every dismissal, from either button, finishes the hosting activity so it does not stay
		// on screen transparently.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				PermissionQueryDialog.this.finish();
			}
		});

		return dialog;
	}
}
