/*
 * Static client for a VoIP module service reached over AIDL. bindAIDLService first tries the
 * service class inside sPkgName, and if that bind is refused or the name is empty, it tries the
 * same class inside the host app. The ServiceConnection fills voipModuleAIDL later,
 * asynchronously. The login, sendCode, logout, queryRemainMin and isVoipFullVersion wrappers
 * forward to that interface and only log when it is not connected, so calls made before
 * onServiceConnected do nothing. unbindAIDLService clears all shared state so a later bind starts
 * afresh.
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

import com.daltedex.utils.debug.TLog;

/**
 * voip插件
 */
public class VoipAIDL {
    private static final String TAG = "VoipAIDL";

    /**
     * Public, and read by bindAIDLService. It is overwritten with the host package when only the
     * fallback bind succeeds.
     */
    public static String sPkgName;
    public static IBinder sBinder;
    /**
     * True once bindService accepted a request, which may be before the connection is live; it
     * guards unbindService.
     */
    private static boolean sIsBind = false;

    private static IVoipModule voipModuleAIDL = null;

    /**
     * The same object is passed to both bind attempts and to unbindService, because unbinding must
     * name the connection that was bound.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TLog.e(TAG, "onServiceConnected");
            sBinder = iBinder;
            voipModuleAIDL = IVoipModule.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            TLog.e(TAG, "onServiceDisconnected");
            sBinder = null;
            voipModuleAIDL = null;
        }
    };

    /**
     * 绑定插件服务
     *
     * @param context
     */
    public static void bindAIDLService(Context context) {
        TLog.e(TAG, "bindAIDLService");
        if (!TextUtils.isEmpty(sPkgName)) {
            Intent intent = new Intent();
            intent.setClassName(sPkgName, "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService");
            sIsBind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "sPkgName is null");
        }

        //若插件服务没有绑定成功
        if (!sIsBind) {
            // sIsBind keeps its value from earlier calls, so this fallback is skipped whenever an
            // earlier bind was never undone.
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService");
            sIsBind = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (sIsBind) {
                sPkgName = context.getPackageName();
            }
        }
    }

    /**
     * 关闭插件服务
     *
     * @param context
     */
    public static void unbindAIDLService(Context context) {
        TLog.e(TAG, "unbindAIDLService");
        if (sIsBind) {
            // Unbinds only when a bind was accepted, since unbindService throws
            // IllegalArgumentException for a connection it does not know.
            context.unbindService(serviceConnection);
            sIsBind = false;
            sBinder = null;
            voipModuleAIDL = null;
        }
    }

    /**
     * 登录
     *
     * @param phoneNumber
     * @param code
     * @param voipTaskCallback
     */
    public static void login(String phoneNumber, String code, IVoipTaskCallback voipTaskCallback) {
        // When the interface is not connected, this only logs, and the callback is never invoked.
        try {
            if (voipModuleAIDL != null){
                voipModuleAIDL.login(phoneNumber, code, voipTaskCallback);
            }else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber
     * @param voipTaskCallback
     */
    public static void sendCode(String phoneNumber, IVoipTaskCallback voipTaskCallback) {
        try {
            if (voipModuleAIDL != null){
                voipModuleAIDL.sendCode(phoneNumber, voipTaskCallback);
            }else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登出
     *
     * @param voipTaskCallback
     */
    public static void logout(IVoipTaskCallback voipTaskCallback) {
        try {
            if (voipModuleAIDL != null){
                voipModuleAIDL.logout(voipTaskCallback);
            }else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询剩余时间
     *
     * @param queryRemainMinResponseData
     */
    public static void queryRemainMin(IVoipRemainCallback queryRemainMinResponseData) {
        try {
            if (voipModuleAIDL != null){
                voipModuleAIDL.queryRemainMin(queryRemainMinResponseData);
            }else {
                Log.e(TAG, "voipModuleAIDL null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isVoipFullVersion() {
        try {
            // Returns false both when disconnected and on RemoteException, the same as a version
            // that is not full.
            if (voipModuleAIDL != null) {
                return voipModuleAIDL.isFullVoipVersion();
            } else {
                Log.e(TAG, "voipModuleAIDL null");
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
