/*
 * Binds to a VoIP service over AIDL and forwards task, status and callback calls to it. All state
 * is static and shared: bind starts the connection, the ServiceConnection fills in binder and
 * service once the system connects, and unbind clears them. Each forwarding method acts only when
 * service is non-null, so calls made before the connection arrives or after unbind are logged and
 * dropped. A RemoteException is printed, and isModuleAvailable turns it into false.
 */
package com.daltedex.smartdialer.voip.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.utils.debug.DebugLog;

public final class VoipAidlManager {

    /**
     * True when the last bindService call was accepted; this only means a connection was
     * requested, because onServiceConnected arrives later.
     */
    private static boolean bound;
    private static final String TAG = "VoipAIDL";
    private static IVoipModule service = null;
    /**
     * Package that hosts the service; bind tries it first, and sets it to the app's own package
     * when the fallback bind succeeds.
     */
    public static String packageName;

    public static IBinder binder;

    /**
     * A single connection object is used so that unbindService in unbind matches the one passed to
     * bindService.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder b) {
            DebugLog.error(TAG, "onServiceConnected");
            binder = b;
            service = IVoipModule.Stub.asInterface(b);
        }

        public void onServiceDisconnected(ComponentName name) {
            DebugLog.error(TAG, "onServiceDisconnected");
            // Cleared on disconnect so the forwarding methods fall back to logging instead of
            // calling a binder that is gone.
            binder = null;
            service = null;
        }
    };

    public static void bind(Context context) {
        DebugLog.error(TAG, "bindAIDLService");
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent();
            intent.setClassName(packageName, "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService");
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "sPkgName is null");
        }
        // Reached both when packageName was empty and when binding to it failed; the service is
        // then looked up in the app's own package.
        if (!bound) {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService");
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                packageName = context.getPackageName();
            }
        }
    }

    public static void unbind(Context context) {
        DebugLog.error(TAG, "unbindAIDLService");
        // The guard keeps unbindService from being called on a connection that was never bound.
        if (bound) {
            context.unbindService(connection);
            bound = false;
            binder = null;
            service = null;
        }
    }

    public static void sendRequestWithCallback(String taskType, String info, IVoipTaskCallback callback) {
        try {
            if (service != null) {
                service.startVoipTask(taskType, info, callback);
            } else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void sendRequest(String taskType, IVoipTaskCallback callback) {
        try {
            if (service != null) {
                service.queryVoipStatus(taskType, callback);
            } else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void registerCallback(IVoipTaskCallback callback) {
        try {
            if (service != null) {
                service.registerTaskCallback(callback);
            } else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void registerListener(IVoipRemainCallback callback) {
        try {
            if (service != null) {
                service.registerRemainCallback(callback);
            } else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false instead of throwing when not yet connected or when the remote call fails, so
     * callers cannot tell these cases from a real unavailable answer.
     */
    public static boolean isModuleAvailable() {
        try {
            if (service != null) {
                return service.isVoipAvailable();
            } else {
                Log.e(TAG, "voipModuleAIDL null");
                return false;
            }
        }catch (RemoteException e) {
           e.printStackTrace();
           return false;
        }
    }
}
