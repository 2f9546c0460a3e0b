/*
 * Builds and fires Android intents for common actions: showing a place on a map, composing an SMS
 * or email, opening system or per-app settings, and starting local app components. The action
 * helpers all hand their intent to startIntent. For activities, startIntent first checks
 * hasActivityResolver and reports the outcome as a boolean instead of throwing. The two builder
 * methods turn loose string parameters, including JSON-encoded extras and categories, into an
 * Intent without starting it. The one-line methods at the end forward unchanged to the main
 * methods.
 */
package com.daltedex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IntentUtil
{
	public static final String TAG = "IntentUtil";

	/**
	 * Selector for startIntent's third argument; any other value makes it return false without
	 * doing anything.
	 */
	public static final int TYPE_ACTIVITY     = 0;
	public static final int TYPE_BROADCAST    = 1;

	private IntentUtil() {}

	/**
	 * 检测Intent能否被当前设备器处理
	 *
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean hasActivityResolver(Context context, Intent intent)
	{
		if (context == null)
		{
			Log.e(TAG, "Context is null");
			return false;
		}
		if (intent == null)
		{
			Log.e(TAG, "intent is null");
			return false;
		}
		final PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities whose filters include CATEGORY_DEFAULT, the
		// ones startActivity can pick for an implicit intent, so a single such match is enough to
		// return true.
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !activities.isEmpty();
	}

	/**
	 * 显式跳转
	 *
	 * @param context
	 * @param it
	 */
	public static boolean startIntent(Context context, Intent it)
	{
		return startIntent(context, it, TYPE_ACTIVITY);
	}

	/**
	 * 根据Type不同 显式跳转 or 发送广播
	 *
	 * @param context
	 * @param it
	 * @param type
	 * @return
	 */
	public static boolean startIntent(Context context, Intent it, int type)
	{
		if (context == null)
		{
			Log.e(TAG, "Context is null");
			return false;
		}
		if (it == null)
		{
			Log.e(TAG, "intent is null");
			return false;
		}

		if (type == TYPE_ACTIVITY)
		{
			// With no resolver the method falls through to return false instead of letting
			// startActivity throw; the catches below also turn a start that still fails, for a
			// missing activity or a missing permission, into false.
			if (hasActivityResolver(context, it))
			{
				try
				{
					// a non-Activity context needs a new task to start an activity
					if (!(context instanceof Activity))
					{
						// addFlags keeps every flag the caller already put on the intent.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(it);
					return true;
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (type == TYPE_BROADCAST)
		{
			// A broadcast reports true as soon as it is sent; whether any receiver exists is not
			// checked.
			context.sendBroadcast(it);
			return true;
		}
		return false;
	}

	/**
	 * 打开地图
	 *
	 * @param context
	 * @param address
	 */
	public static void openMap(Context context, String address)
	{
		if (context == null)
		{
			Log.e(TAG, "Context is null");
			return;
		}
		if (TextUtils.isEmpty(address))
		{
			Log.e(TAG, "address is null");
			return;
		}
		// Uri.encode leaves spaces as they are and escapes other reserved characters, so "Main St
		// & 5th" becomes the query text "Main St %26 5th".
		Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address, " ")));
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startIntent(context, it);
	}

	/**
	 * 发送短信
	 *
	 * @param context
	 * @param phoneNumber
	 * @param msg
	 */
	public static void sendMessage(Context context, String phoneNumber, String msg)
	{
		if (context == null)
		{
			Log.e(TAG, "Context is null");
			return;
		}
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		// sms_body is the extra messaging apps read for prefilled text; ACTION_SENDTO with the
		// smsto: scheme limits the choice to apps that handle that scheme.
		it.putExtra("sms_body", msg);
		startIntent(context, it);
	}

	/**
	 * 发送邮件
	 *
	 * @param context
	 * @param address
	 * @param subject
	 * @param text
	 */
	public static void sendEmail(Context context, String address, String subject, String text)
	{
		if (context == null)
		{
			Log.e(TAG, "Context is null");
			return;
		}
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, text);
		startIntent(context, it);
	}

	/**
	 * 跳转系统设置
	 *
	 * @param context
	 */
	public static void openSettings(Context context)
	{
		if (context == null)
		{
			Log.e(TAG, "context null");
			return;
		}
		Intent it = new Intent(Settings.ACTION_SETTINGS);
		startIntent(context, it);
	}

	/**
	 *  跳转应用设置
	 *
	 */
	public static void openAppInfo(Context context, String packageName )
	{
		if (context == null)
		{
			Log.e(TAG, "context null");
			return;
		}

		if (TextUtils.isEmpty(packageName))
		{
			Log.e(TAG, "packageName null");
			return;
		}
		Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI tells ACTION_APPLICATION_DETAILS_SETTINGS which app's detail page to
		// open.
		it.setData(Uri.parse("package:" + packageName));
		startIntent(context, it);
	}

	/**
	 * Builds an intent from optional string parts, where an empty or null string counts as absent.
	 * If a package is given with no action, class, data or categories, it starts from the
	 * package's launcher intent and returns null when the package has none. Otherwise it fills a
	 * new Intent with whichever parts are present. Type and extras are applied in both cases.
	 * context is dereferenced only in the launcher case or when a class comes without a package.
	 */
	public static Intent getLaunchLocalAppIntent(Context context, String pkgName, String intentAction, String className
			, String data, String intentType, String jsonExtraData, String jsonCategoryArray)
	{
		Intent intent = new Intent();
		boolean hasPkg = !TextUtils.isEmpty(pkgName);
		boolean hasAction = !TextUtils.isEmpty(intentAction);
		boolean hasClass = !TextUtils.isEmpty(className);
		boolean hasData = !TextUtils.isEmpty(data);
		boolean hasExtra = !TextUtils.isEmpty(jsonExtraData);
		boolean hasType = !TextUtils.isEmpty(intentType);
		boolean hasCata = !TextUtils.isEmpty(jsonCategoryArray);
		if (hasPkg && !hasAction && !hasData && !hasClass && !hasCata)
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
			if (intent == null)
			{
				return null;
			}
		}
		else
		{
			if (hasPkg)
			{
				intent.setPackage(pkgName);
			}
			if (hasAction)
			{
				intent.setAction(intentAction);
			}
			if (hasClass)
			{
				// className is paired with pkgName, or with this app's own package when none is given.
				intent.setClassName(hasPkg ? pkgName : context.getPackageName(), className);
			}
			if (hasData)
			{
				intent.setData(Uri.parse(data));
			}

			if (hasCata)
			{
				try
				{
					// A malformed array throws here, before any category is added, and is
					// swallowed, so the intent is still returned without categories; elements that
					// are not strings are skipped.
					final JSONArray json = new JSONArray(jsonCategoryArray);
					for (int i = 0; i < json.length(); i ++)
					{
						final Object object = json.get(i);
						if (object instanceof String )
						{
							intent.addCategory((String) object);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if (hasType)
		{
			// Intent.setType would clear any data set above, so data and type are set together.
			intent.setDataAndType(intent.getData(), intentType);
		}

		if (hasExtra)
		{
			try
			{
				final JSONObject json = new JSONObject(jsonExtraData);
				final Iterator<String> keys = json.keys();
				if (keys != null)
				{
					while (keys.hasNext())
					{
						final String key = keys.next();
						// Only String, Boolean and Integer values are copied: for
						// {"a":"x","b":true,"c":3,"d":2.5} the extras get a, b and c. d, a Double,
						// is dropped, as are nested objects, arrays, null and numbers too large
						// for an int.
						final Object object = json.opt(key);
						if (object instanceof String)
						{
							intent.putExtra(key, (String)object);
						}
						else if (object instanceof Boolean)
						{
							intent.putExtra(key, ((Boolean)object).booleanValue());
						}
						else if (object instanceof Integer)
						{
							intent.putExtra(key, ((Integer)object).intValue());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * Simpler builder without action, type, categories or extras. A package alone yields its
	 * launcher intent, which can be null; otherwise the present parts are set on a new Intent.
	 * With every argument empty it returns an empty Intent.
	 */
	public static Intent getLaunchLocalAppIntentClass(Context context, String pkgName, String clsName, String data, String jsonExtraData)
	{
		Intent intent = new Intent();

		boolean hasPkg = !TextUtils.isEmpty(pkgName);
		boolean hasClass = !TextUtils.isEmpty(clsName);
		boolean hasData = !TextUtils.isEmpty(data);
		boolean hasExtra = !TextUtils.isEmpty(jsonExtraData);

		if (hasPkg && !hasClass && !hasData)
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		}
		else
		{
			if (hasPkg)
			{
				intent.setPackage(pkgName);
			}
			if (hasClass)
			{
				intent.setClassName(hasPkg ? pkgName : context.getPackageName(), clsName);
			}
			if (hasData)
			{
				intent.setData(Uri.parse(data));
			}
		}

		return intent;
	}

	// 001 names
	public static boolean launchIntent(Context context, Intent it, int type) { return startIntent(context, it, type); }
	public static void sendSms(Context context, String phoneNumber, String msg) { sendMessage(context, phoneNumber, msg); }
	public static boolean isIntentAvailable(Context context, Intent intent) { return hasActivityResolver(context, intent); }
	public static Intent buildIntent(Context context, String pkgName, String intentAction, String className
			, String data, String intentType, String jsonExtraData, String jsonCategoryArray)
	{
		return getLaunchLocalAppIntent(context, pkgName, intentAction, className, data, intentType, jsonExtraData, jsonCategoryArray);
	}
}
