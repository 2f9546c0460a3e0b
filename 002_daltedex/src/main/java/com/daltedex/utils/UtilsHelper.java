/*
 * Starts and stops the library's shared services from one entry point. initialize brings up Venus
 * first, which loads the preferences that every later PrefUtil check reads. It then starts the
 * typeface and post-processor, and, depending on configured flags, the engine, phone attribute
 * lookup and country code extraction. Last, it registers timer observers. deinitialize tears these
 * down again, and getInstance gives the one instance.
 */
package com.daltedex.utils;

import android.content.Context;

import com.daltedex.alarm.TimerUtil;
import com.daltedex.phoneservice.netservice.PostProcesser;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.update.BgTaskChecker;
import com.daltedex.update.NetworkAccessChecker;
import com.daltedex.update.PhoneAttrUpdater;
import com.daltedex.update.ProxyUpdater;
import com.daltedex.update.UdpListUpdater;
import com.daltedex.utils.debug.Logcat;
import com.daltedex.utils.debug.TLog;

import java.io.File;

public final class UtilsHelper
{
	/**
	 * Application context; it is non-null only after a completed initialize, and both initialize
	 * and deinitialize use it as their initialized flag.
	 */
	private Context     sCtx;

	public static UtilsHelper getInstance()
	{
		return UtilsHelperInstanceHolder.sInstance;
	}
	
	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialization makes that thread-safe.
	 */
	private static class UtilsHelperInstanceHolder
	{
		private static final UtilsHelper sInstance = new UtilsHelper();
	}
	
	public void initialize(Context ctx) 
	{
		if (null == ctx)
		{
			throw new IllegalArgumentException("UtilsHelper can't initialize with a null param.");
		}
		
		if (null != sCtx)
		{
			return;
		}
		
		// sCtx is set only once every step that can throw has passed, so a failed call can be
		// retried.
		Context appCtx = ctx.getApplicationContext();
		
		Venus.getInstance().initialize(appCtx);
		TouchPalTypeface.initialize(appCtx);
		
		String filePath = appCtx.getFilesDir() + File.separator + "phoneservice";
		PostProcesser.initialize(appCtx, filePath);

		if (PrefUtil.getKeyBoolean("INIT_YELLOWPAGE") ||
				PrefUtil.getKeyBoolean("INIT_PHONEATTR") ||
				PrefUtil.getKeyBoolean("INIT_SMS") ||
				PrefUtil.getKeyBoolean("INIT_VOIP"))
		{
			// The engine loads when any of the four features is enabled; a load failure throws, so
			// sCtx stays null and a later call starts over.
			boolean successLoad = TEngine.init(ctx);
			if (!successLoad)
			{
				throw new IllegalArgumentException();
			}

			// The one default PLMN serves as both SIM and network operator, with roaming off, and
			// is saved under both keys.
			String plmn = PrefUtil.getKeyString("DEFAULT_PLMN");
			TEngine.getInst().setSIMOperator(plmn);
			TEngine.getInst().setNetworkOperator(plmn);
			TEngine.getInst().setRoamingStatus(false);
			PrefUtil.setKey("SIM_OPERATOR", plmn);
			PrefUtil.setKey("NETWORK_OPERATOR", plmn);
		}

		if (PrefUtil.getKeyBoolean("INIT_PHONEATTR")) {
			AttrManager.getInstance().init(ctx);
		}
		
		if (PrefUtil.getKeyBoolean("INIT_YELLOWPAGE") ||
				PrefUtil.getKeyBoolean("INIT_PHONEATTR")) {
			ExtractCountryCodeUtil.getInstance().init();
		}

		if (TLog.DBG)
		{
			Logcat.transferLogFile(ctx);
		}

		sCtx = appCtx;
		// Observers are added after sCtx is set because each one is built with sCtx; if they were
		// added earlier, they would receive null.
		addTimerObservers();
	}
	
	public void deinitialize()
	{
		if (null == sCtx)
		{
			return;
		}
		
		sCtx = null;
		
		// Each part is released only if its isInitialized reports it was set up, since the flags
		// in initialize may have skipped it.
		if (AttrManager.isInitialized())
		{
			AttrManager.getInstance().deinit();
		}
		
		if (ExtractCountryCodeUtil.isInitialized()) {
			ExtractCountryCodeUtil.getInstance().deinit();
		}
		
		if (TEngine.isInitialized())
		{
			TEngine.getInst().deinit();
		}
		
		Venus.getInstance().deinitialize();
		TouchPalTypeface.deinitialize();
		
		PostProcesser.deinitialize();
	}
	
	private void addTimerObservers() {
		if (PrefUtil.getKeyBoolean("ENABLE_NETWORKACCESS_CHECK")) {
			TimerUtil.addObserver(new NetworkAccessChecker(sCtx));
		}
		
		if (PrefUtil.getKeyBoolean("ENABLE_BGTASK_CHECK")) {
			TimerUtil.addObserver(new BgTaskChecker(sCtx));
		}
		if (PrefUtil.getKeyBoolean("ENABLE_PROXY_UPDATE")) {
			TimerUtil.addObserver(new ProxyUpdater(sCtx));
		}
		if (PrefUtil.getKeyBoolean("enable_udplist_update")) {
			TimerUtil.addObserver(new UdpListUpdater(sCtx));
		}

		if (PrefUtil.getKeyBoolean("INIT_PHONEATTR") && 
				PrefUtil.getKeyBoolean("ENABLE_PHONE_ATTR_UPDATE")) {
			TimerUtil.addObserver(new PhoneAttrUpdater(sCtx));
		}			
	}
}
