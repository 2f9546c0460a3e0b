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
import com.daltedex.utils.debug.DebugLog;

/**
 * OEM APK manager, check info, bind and unbind service.
 * OEM APK and normal APK is connected with aidl.
 */
public final class OemPluginManager {

	private static final String TAG = OemPluginManager.class.getSimpleName();
	/**
	 * Eagerly created singleton. All binding state lives in this one instance.
	 */
	private static final OemPluginManager INSTANCE = new OemPluginManager();

	private static final String OEM_SERVICE_ACTION = "com.daltedex.smartdialer.share_aidl.OemAIDLService";
	private static final String OEM_PACKAGE_NAME = "com.daltedex.smartdialer_oem";

	/**
	 * Kept from the last bindOemService call for unbinding and automatic rebinding. Until a bind
	 * has happened, unbindOemService hits a null here, which its catch-all silently ignores.
	 */
	private Context context;

	// Shared Object
	private IOemShare shareService = null;

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder obj) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			shareService = IOemShare.Stub.asInterface(obj);
			if (DebugLog.DBG) {
				DebugLog.e(TAG, "aidl onServiceConnected");
			}
			// Both features are marked enabled as soon as a connection exists, whatever the remote
			// side's own flags report.
			PrefUtil.putBoolean("ENABLE_SHARESDK", true);
			PrefUtil.putBoolean("ENABLE_WEIXINPAY", true);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			shareService = null;
			if (DebugLog.DBG) {
				DebugLog.e(TAG, "aidl onServiceDisConnected");
			}
			PrefUtil.putBoolean("ENABLE_SHARESDK", false);
			PrefUtil.putBoolean("ENABLE_WEIXINPAY", false);

			// rebind automatically.
			bindOemService(context);
		}
	};

	private OemPluginManager() {
	}

	public static OemPluginManager getInstance() {
		return INSTANCE;
	}

	public void bindOemService(Context context) {
		this.context = context;
		try {
			// to check if oem-apk installed.
			context.getPackageManager().getApplicationInfo(OEM_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
			Intent intent = new Intent();
			// The action constant is used as the component's class name, so the OEM service class
			// must carry exactly this name.
			intent.setComponent(new ComponentName(OEM_PACKAGE_NAME, OEM_SERVICE_ACTION));
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			Log.e(TAG, "NameNotFoundException");
			// With both debug preferences on, a missing APK throws instead. The feature flags
			// below are then left at their previous values.
			if (PrefUtil.readBoolean("ENABLE_DEBUG_LOG")
					&& PrefUtil.readBoolean("ENABLE_PLUGINAPK_CRASH"))
				throw new IllegalArgumentException("pluginApk not existed");
			nameNotFoundException.printStackTrace();

			PrefUtil.putBoolean("ENABLE_SHARESDK", false);
			PrefUtil.putBoolean("ENABLE_WEIXINPAY", false);
		} catch (Exception e) {
			// Any other failure also disables both features.
			e.printStackTrace();
			PrefUtil.putBoolean("ENABLE_SHARESDK", false);
			PrefUtil.putBoolean("ENABLE_WEIXINPAY", false);
		}
	}

	public void unbindOemService(){
		try{
			// Unbinds first; a package that is no longer installed is then just logged.
			context.unbindService(serviceConnection);
			context.getPackageManager().getApplicationInfo(OEM_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			Log.e(TAG, "NameNotFoundException");
		} catch (Exception e) {
		}
		shareService = null;
		PrefUtil.putBoolean("ENABLE_SHARESDK", false);
		PrefUtil.putBoolean("ENABLE_WEIXINPAY", false);
	}

	/**
	 * False means not connected or the call failed. True only means the remote call returned.
	 */
	public boolean shareContent(String text) {
		try {
			shareService.shareContent(text);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean shareWithCallback(String text, String img, IWeixinPayCallback callback) {
		try {
			shareService.shareWithCallback(text, img, callback);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports false whenever there is no connection, as well as on remote errors.
	 */
	public boolean isShareSdkEnabled() {
		try {
			return shareService.isShareSdkEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isWeixinPayEnabled() {
		try {
			return shareService.isWeixinPayEnabled();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
