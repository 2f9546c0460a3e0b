/*
 * Hands WeChat payments to OemPluginManager; only asynPay starts anything, and its result reaches
 * the PayCallBack through an AIDL callback stub passed along with the request's params and
 * callback string.
 */
package com.daltedex.pay.engine;

import android.os.RemoteException;

import com.daltedex.pay.helper.PayCallBack;
import com.daltedex.pay.request.WeChatReq;
import com.daltedex.plugin.IWeixinPayCallback;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.utils.debug.TLog;

public class WeChatPay implements IPay<WeChatReq> {

    private static final String TAG = WeChatPay.class.getSimpleName();

    /**
     * 不支持同步支付，始终返回null，请使用 {@link #asynPay}
     */
    @Override
    public String pay(WeChatReq req) {
        TLog.e(TAG, "pay");
        return null;
    }

    @Override
    public void asynPay(WeChatReq req, final PayCallBack payCallBack) {
        TLog.e(TAG, "asynPay");
        // When shareWithCallback returns false, the callback gets the literal string "OemAIDL
        // RemoteException" instead of an SDK result.
        boolean success = OemPluginManager.getInstance().shareWithCallback(req.getParams(), req.getCallBack(), new IWeixinPayCallback.Stub() {
            @Override
            public void onPayResult(String res) throws RemoteException {
                if (payCallBack != null) {
                    payCallBack.onFinished(res);
                }
            }
        });
        if (!success && payCallBack != null) {
            payCallBack.onFinished("OemAIDL RemoteException");
        }
    }
}
