/*
 * Confirms that a named service, activity or receiver is declared for this app, returning quietly
 * when it is found and throwing IllegalArgumentException when it is not.
 */
package com.daltedex.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

public final class ManifestChecker
{
	private static final String TAG = "ManifestChecker";

	/**
	 * Selector for check; any other value skips every lookup and ends in the exception.
	 */
	public static final int TYPE_SERVICE     = 0;
	public static final int TYPE_ACTIVITY    = 1;
	public static final int TYPE_RECEIVER    = 2;

	private ManifestChecker() {}

	/**
	 * 检测Manifest文件中Service Activity或Receiver是否配置
	 *
	 * @param context
	 * @param type
	 * @param name
	 */
	public static void check(Context context, int type, String name)
	{
		// A null context or an empty name only logs and returns, so callers get no exception for
		// those.
		if (context == null)
		{
			Log.e(TAG, "context is null");
			return;
		}

		if (TextUtils.isEmpty(name))
		{
			Log.e(TAG, "name is null");
			return;
		}

		String packageName = context.getPackageName();
		PackageInfo packageInfo;

		try
		{
			if (type == TYPE_SERVICE)
			{
				packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);

				if (packageInfo.services != null)
				{
					for (ServiceInfo serviceInfo : packageInfo.services)
					{
						// Names are compared exactly with ComponentInfo.name, the fully qualified
						// class name, so a short form like ".MainActivity" never matches.
						if (serviceInfo.name.equals(name))
						{
							return;
						}
					}
				}
			}
			else if (type == TYPE_ACTIVITY)
			{
				packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

				if (packageInfo.activities != null)
				{
					for (ActivityInfo activityInfo : packageInfo.activities)
					{
						if (activityInfo.name.equals(name))
						{
							return;
						}
					}
				}
			}
			else if (type == TYPE_RECEIVER)
			{
				packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);

				if (packageInfo.receivers != null)
				{
					for (ActivityInfo activityInfo : packageInfo.receivers)
					{
						if (activityInfo.name.equals(name))
						{
							return;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failed package lookup is printed and then falls through to the same exception as a
			// missing entry.
			e.printStackTrace();
		}

		throw new IllegalArgumentException("\"" + name + "\" is not in Manifest!!");
	}

	// 001 name
	public static void checkManifestEntry(Context context, int type, String name) { check(context, type, name); }
}
