/*
 * Hands the payment to OemPluginManager, passing the request key and extra along with an
 * IWeixinPayCallback stub that forwards the result to the caller's callback. Only the asynchronous
 * path pays; pay2 logs and returns null.
 */
package com.daltedex.pay.engine;

import android.os.RemoteException;

import com.daltedex.plugin.IWeixinPayCallback;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pay.helper.StringCallback;
import com.daltedex.pay.request.ActivityRequestWithExtra;
import com.daltedex.pay.request.RequestInfo;
import com.daltedex.utils.debug.DebugLog;

public class WeChatPayEngine implements PayEngine {
    private static final String TAG = WeChatPayEngine.class.getSimpleName();


    @Override
    public final void asyncPay(RequestInfo requestInfo, final StringCallback callback) {
        // The request must be an ActivityRequestWithExtra, or the cast throws ClassCastException.
        ActivityRequestWithExtra request = (ActivityRequestWithExtra) requestInfo;
        DebugLog.error(TAG, "asynPay");
        boolean bool = OemPluginManager.getInstance().shareWithCallback(request.getKey(), request.getExtra(), new IWeixinPayCallback.Stub() {
            @Override
            public void onPayResult(String result) throws RemoteException {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
        // When shareWithCallback reports false, the callback gets a fixed error text instead of a
        // result. When it reports true, the answer arrives later through onPayResult.
        if (!bool && callback != null) {
            callback.onResult("OemAIDL RemoteException");
        }
    }

    @Override
    public final String pay2(RequestInfo requestInfo) {
        DebugLog.error(TAG, "pay");
        return null;
    }
}
