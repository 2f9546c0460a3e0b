/*
 * Stand-in for the OEM plug-in app's service (package com.daltedex.smartdialer_oem) that
 * plugin.OemPluginManager binds through IOemShare: sharing and WeChat payment.
 */
package com.daltedex.smartdialer.share_aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.daltedex.plugin.IOemShare;
import com.daltedex.plugin.IWeixinPayCallback;

/**
 * Stand-in for the OEM plug-in app's share and WeChat-pay service. It shares what it is given by
 * handing it to the system's share chooser (ACTION_SEND, text/plain), and takes no payment: every
 * WeChat payment is answered through IWeixinPayCallback with the not-paid result.
 */
public class OemAIDLService extends Service {
    /** The answer to every payment: WeChat's errCode -2 (cancelled), nothing paid. */
    public static final String NOT_PAID = "{\"errCode\":-2,\"errStr\":\"not paid\"}";

    private final IOemShare.Stub binder = new IOemShare.Stub() {
        @Override
        public void shareContent(String text) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void shareWithCallback(String params, String jsCallback, IWeixinPayCallback callback)
                throws RemoteException {
            if (callback != null) {
                callback.onPayResult(NOT_PAID);
            }
        }

        @Override
        public boolean isShareSdkEnabled() {
            return true;
        }

        @Override
        public boolean isWeixinPayEnabled() {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
