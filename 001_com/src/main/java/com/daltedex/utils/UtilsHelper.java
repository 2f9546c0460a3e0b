/*
 * Process-wide singleton that starts and stops the shared services the library needs, driven by
 * boolean preferences. On its first successful run, init stores the application context and starts
 * the core, fonts and post-processing. It then starts the dialing engine, phone attribution and
 * country codes when the matching INIT_ flags are set, and finally registers periodic checkers
 * with TimerManager. release stops these services in roughly reverse order and clears the context,
 * so init can run again afterwards.
 */
package com.daltedex.utils;

import android.content.Context;

import com.daltedex.alarm.TimerManager;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.update.BackgroundTaskChecker;
import com.daltedex.update.NetworkAccessChecker;
import com.daltedex.update.PhoneAttrUpdater;
import com.daltedex.update.ProxyUpdater;
import com.daltedex.update.UdpListUpdater;

import java.io.File;

public final class UtilsHelper
{
	/**
	 * Non-null only while the helper is initialized; init and release use it to avoid running
	 * twice.
	 */
	private Context appContext;
	private static volatile UtilsHelper instance;

	/**
	 * Double-checked locking; volatile makes the fully built object visible to threads that skip
	 * the lock.
	 */
	public static UtilsHelper getInstance()
	{
		if (instance == null)
		{
			synchronized(UtilsHelper.class)
			{
				if (instance == null)
				{
					instance = new UtilsHelper();
				}
			}
		}

		return instance;
	}

	public final void init(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("UtilsHelper can't initialize with a null param.");
		}

		if (appContext != null)
		{
			return;
		}

		// Set before any service starts. If a later step throws, the helper stays marked as
		// initialized, except when TEngine fails below.
		appContext = context.getApplicationContext();

		CoreInitializer.getInstance().initialize2(appContext);

		TypefaceHelper.init(appContext);

		String workingPath = appContext.getFilesDir() + File.separator + "phoneservice";
		PostProcessor.initialize(appContext, workingPath);

		if (PrefUtil.readBoolean("INIT_YELLOWPAGE") ||
			PrefUtil.readBoolean("INIT_PHONEATTR") ||
			PrefUtil.readBoolean("INIT_SMS"))
		{
			// If TEngine fails to init, appContext is cleared before the exception, so a later
			// init() runs again.
			boolean success = TEngine.init(context);
			if (success == false)
			{
				appContext = null;
				throw new IllegalArgumentException();
			}

			// The stored default PLMN is used as both the network and the SIM operator, with
			// roaming off, and is saved back under both preference keys.
			String def_plmn = PrefUtil.readString("DEFAULT_PLMN");
			TEngine.getInstance().setNetworkOperator(def_plmn);
			TEngine.getInstance().setSIMOperator(def_plmn);
			TEngine.getInstance().setRoamingStatus(false);

			PrefUtil.putString2("SIM_OPERATOR", def_plmn);
			PrefUtil.putString2("NETWORK_OPERATOR", def_plmn);
		}

		if (PrefUtil.readBoolean("INIT_PHONEATTR"))
		{
			AttrManager.getInstance().init(context);
		}

		if (PrefUtil.readBoolean("INIT_YELLOWPAGE") ||
			PrefUtil.readBoolean("INIT_PHONEATTR"))
		{
			CountryCodeUtil.getInstance().load();
		}

		if (PrefUtil.readBoolean("ENABLE_NETWORKACCESS_CHECK"))
			TimerManager.addCallback(new NetworkAccessChecker(appContext));

		if (PrefUtil.readBoolean("ENABLE_BGTASK_CHECK"))
			TimerManager.addCallback(new BackgroundTaskChecker(appContext));

		if (PrefUtil.readBoolean("ENABLE_PROXY_UPDATE"))
			TimerManager.addCallback(new ProxyUpdater(appContext));

		if (PrefUtil.readBoolean("enable_udplist_update"))
			TimerManager.addCallback(new UdpListUpdater(appContext));

		if (PrefUtil.readBoolean("INIT_PHONEATTR"))
		{
			if (PrefUtil.readBoolean("ENABLE_PHONE_ATTR_UPDATE"))
				TimerManager.addCallback(new PhoneAttrUpdater(appContext));
		}
	}

	/**
	 * Returns at once if the helper is not initialized. Each conditionally started service is
	 * released only if it reports being initialized, because init starts those services only under
	 * some flags.
	 */
	public final void release()
	{
		if (appContext == null)
		{
			return;
		}

		appContext = null;

		if (AttrManager.isInitialized())
			AttrManager.getInstance().release();

		if (CountryCodeUtil.isInitialized())
			CountryCodeUtil.getInstance().release();

		if (TEngine.isInitialized())
			TEngine.getInstance().release();

		CoreInitializer.getInstance().deinitialize2();

		TypefaceHelper.reset();

		PostProcessor.deinitialize();
	}

	// Registers the periodic checks that are enabled in the preferences.
	private void rescheduleUpdates()
	{
		if (PrefUtil.readBoolean("ENABLE_NETWORKACCESS_CHECK"))
			TimerManager.addCallback(new NetworkAccessChecker(appContext));

		if (PrefUtil.readBoolean("ENABLE_BGTASK_CHECK"))
			TimerManager.addCallback(new BackgroundTaskChecker(appContext));

		if (PrefUtil.readBoolean("ENABLE_PROXY_UPDATE"))
			TimerManager.addCallback(new ProxyUpdater(appContext));

		if (PrefUtil.readBoolean("enable_udplist_update"))
			TimerManager.addCallback(new UdpListUpdater(appContext));

		if (PrefUtil.readBoolean("INIT_PHONEATTR"))
		{
			if (PrefUtil.readBoolean("ENABLE_PHONE_ATTR_UPDATE"))
				TimerManager.addCallback(new PhoneAttrUpdater(appContext));
		}
	}
}
