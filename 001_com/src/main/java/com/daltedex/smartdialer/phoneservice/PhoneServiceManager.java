/*
 * Keeps one process-wide phone service front end. initialize stores the context and this instance
 * in static fields, creates a NetServiceManager and raises the ready flag. Each query or request
 * method then checks that flag before it delegates to NetServiceManager or queues a command on
 * PostProcessor. deinitialize clears the flag and the static references, so every guarded call
 * returns null, false or nothing until initialize runs again.
 */
package com.daltedex.smartdialer.phoneservice;

import android.content.Context;

import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.phoneservice.netservice.ShopInfo;
import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.phoneservice.netservice.NetServiceManager;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.phoneservice.tracking.UsageTracker;

import java.util.List;

import org.json.JSONObject;

/**
 * 电话号码服务管理类
 */
public final class PhoneServiceManager {
	/**
	 * Shared statically so NetServiceManager can reach the telephony service through getContext
	 * during caller-id lookups. It is null before initialize and after deinitialize.
	 */
	private static Context context=null;
	private static PhoneServiceManager singletonInstance=null;
	private NetServiceManager netService;
	/**
	 * Gate checked by every public operation, including the static track method.
	 */
	private static boolean initialized = false;

	public static Context getContext() {
		return context;
	}

	private static PhoneServiceManager getInstance() {
		return singletonInstance;
	}

	private static boolean isInitialized() {
		return initialized;
	}

	/** 初始化电话号码服务管理器
	 **/
	public final void initialize(Context context) {
		PhoneServiceManager.context = context;
		singletonInstance=this;
		if(DebugLog.enabled)
		{
			DebugLog.info("PhoneService", "initialize");		
		}
		netService = new NetServiceManager();
		// The flag must be raised before checkServiceVersion. That method calls activate, which
		// returns early while the flag is false, so the first activation would otherwise be
		// dropped.
		initialized = true;
		checkServiceVersion();
	}

	public static void deinitialize()
	{
		if(DebugLog.enabled)
		{
			DebugLog.info("PhoneService", "deinitialize");		
		}
		initialized = false;
		PhoneServiceManager.context = null;
		singletonInstance = null;
	}

	/**
	 * Queues an activation command for the given version.
	 */
	public final void activate(final String version)
	{
		if(!isInitialized())
			return;
		ActivateCmd e = new ActivateCmd(version);

		// With no PostProcessor instance the command is dropped silently and the caller gets no
		// signal.
		if (PostProcessor.getInstance() != null) {
			PostProcessor.getInstance().insertCmd(e);
		}
	}

	/**
	 * 根据电话号码查询归属地信息
	 * @param slot 号码区域标识，为86时可走UDP查询
	 * @param number 电话号码列表
	 * @return null，未初始化或发生了错误，否则返回查询结果
	 */
	public final ShopInfo[] queryCallerId(int slot, String[] number, boolean fromUDP)
	{
		if(!isInitialized())
			return null;
		// The choice between UDP and HTTP is made inside NetServiceManager from slot and a stored
		// preference. Here the force argument sent on is always true.
		return netService.queryCallerId(slot, number, true);
	}


	public final List queryWithJson(String sceneID, JSONObject jsonData) {
		if (!isInitialized())
			return null;
		return netService.queryWithJson(sceneID, jsonData);
	}


	/**
	 * 提交问卷调查信息
	 */
	public final boolean sendRequest(String sceneID, String newResult)
	{
		if(!isInitialized())
			return false;
		return netService.sendRequest(sceneID, newResult);
	}


	public final boolean sendAlternateRequest(String sceneID, String newResult) {
		if (!isInitialized())
			return false;
		return netService.sendAlternateRequest(sceneID, newResult);
	}

	public final boolean sendQuery(String sceneID) {
		if (!isInitialized())
			return false;
		return netService.sendQuery(sceneID);
	}

    /**
     * 提交带有{@code package name} and {@code callPlace}的信息
     *
     * @param sceneID     预定义的scene id
     * @param packageName package name
     * @param callPlace   callPlace
     * @param isContact   isContact
     * @return true if the request was queued
     */
    private boolean sendRequestWithFlag(String sceneID, String packageName, String callPlace, boolean isContact) {
        if (!isInitialized()) {
            return false;
        }
        return netService.sendRequestWithFlag(sceneID, packageName, callPlace, isContact);
    }

	/**
	 * Static, so it needs no instance, but it still depends on the static flag set by initialize.
	 */
	public static void track(String classPrefix, int interval)
	{
		if(!isInitialized())
			return;
		UsageTracker.recordJsonAction(classPrefix, interval);
	}

	/**
	 * When the stored service version differs from the current one, requests a new activation.
	 */
	private void checkServiceVersion()
	{
		if(DebugLog.enabled)
		{
			DebugLog.info("PhoneService", "onStart");
		}
		// Nothing stored (null) counts as outdated and triggers activation. A stored value
		// triggers activation only when it differs from the fixed string below. For example, a
		// null read leads to activate("new").
		String phoneServiceCookie = PrefUtil.readString("phone_service_version");
		boolean sendActivationRequest = true;
		if (phoneServiceCookie != null) {
			sendActivationRequest = !phoneServiceCookie.equals("55304");
		}
		if (sendActivationRequest) {
			activate("new");
		}
	}
	}
