/*
 * A process-wide singleton that binds to a service in a separate plugin package, keeps the remote
 * interface it receives, and mirrors the connection state into the ENABLE_SHARESDK and
 * ENABLE_WEIXINPAY preferences. bindAIDLService must run before unbindAIDLService, since it stores
 * the context that unbinding and rebinding use. The share and pay methods forward to the remote
 * interface and return false when the call throws, including while no service is connected.
 */
package com.daltedex.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

public final class PluginManager {
	private static final String TAG = PluginManager.class.getSimpleName();
	private final static PluginManager INS = new PluginManager();

	private static final String OEM_PLUGIN_SERVICE_CLASS_NAME = "com.daltedex.smartdialer.share_aidl.OemAIDLService";
	private static final String OEM_PLUGIN_PACKAGE_NAME = "com.daltedex.smartdialer_oem";
	/**
	 * Null until the connection callback runs and again after a disconnect or unbind; calls made
	 * while it is null throw and are caught by the forwarding methods below.
	 */
	private IOemShare oemAIDL = null;
	private Context mContext;

	public static PluginManager getIns() {
		return INS;
	}

	private PluginManager() {
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			oemAIDL = IOemShare.Stub.asInterface(service);
			if (TLog.DBG) {
				TLog.e(TAG, "aidl onServiceConnected");
			}
			// Both flags turn true only here, once the remote interface is available.
			PrefUtil.setKey("ENABLE_SHARESDK", true);
			PrefUtil.setKey("ENABLE_WEIXINPAY", true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			oemAIDL = null;
			if (TLog.DBG) {
				TLog.e(TAG, "aidl onServiceDisConnected");
			}
			// The flags go false before the rebind below, which reuses the context from the last
			// bindAIDLService call.
			PrefUtil.setKey("ENABLE_SHARESDK", false);
			PrefUtil.setKey("ENABLE_WEIXINPAY", false);
			// rebind so the plugin service comes back after it dies
			bindAIDLService(mContext);
		}
	};


	public void bindAIDLService(Context context) {
		mContext = context;
		try {
			// Only a presence check: the result is discarded, and if the package is absent
			// NameNotFoundException skips the bind.
			context.getPackageManager().getApplicationInfo(OEM_PLUGIN_PACKAGE_NAME,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			Intent intent = new Intent();
			ComponentName cn = new ComponentName(OEM_PLUGIN_PACKAGE_NAME,
					OEM_PLUGIN_SERVICE_CLASS_NAME);
			intent.setComponent(cn);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException");
			// The throw happens only when both debug preferences are set; otherwise the failure is
			// logged and both features are turned off.
			if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG")
					&& PrefUtil.getKeyBoolean("ENABLE_PLUGINAPK_CRASH")) {
				throw new IllegalArgumentException("pluginApk not existed");
			} else {
				e.printStackTrace();
				PrefUtil.setKey("ENABLE_SHARESDK", false);
				PrefUtil.setKey("ENABLE_WEIXINPAY", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PrefUtil.setKey("ENABLE_SHARESDK", false);
			PrefUtil.setKey("ENABLE_WEIXINPAY", false);
		}
	}

	public void unbindAIDLService() {
		try {
			// Unbinding runs first, so if it throws the package check is skipped; every exception
			// here is swallowed.
			mContext.unbindService(serviceConnection);
			mContext.getPackageManager().getApplicationInfo(OEM_PLUGIN_PACKAGE_NAME,
					PackageManager.GET_UNINSTALLED_PACKAGES);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException");
		} catch (Exception e) {
		}
		// These run whatever happened above, so after this call both features read as off.
		oemAIDL = null;
		PrefUtil.setKey("ENABLE_SHARESDK", false);
		PrefUtil.setKey("ENABLE_WEIXINPAY", false);
	}

	public boolean shareMessage(String str) {
		try {
			oemAIDL.shareMessage(str);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean weixinPay(String str, String finishToast, IWeixinPayCallback callback) {
		try {
			oemAIDL.weixinPay(str, finishToast, callback);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * False both when the remote side answers no and when no service is connected.
	 */
	public boolean isWXPaySupported() {
		try {
			return oemAIDL.isWXPaySupported();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isWXAppInstalled() {
		try {
			return oemAIDL.isWXAppInstalled();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
