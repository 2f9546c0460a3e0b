package com.daltedex.pay;

import com.daltedex.pay.helper.PayCallBack;
import com.daltedex.pay.request.IPayReq;

/**
 * 支付统一入口
 */
public final class PayCore {

    private PayCore() {
    }

    /**
     * Please ensure this method is not under main thread
     * @param req 此sdk的参数
     */
    public static String pay(PayType payType, IPayReq req) {
        // A new engine is built on every call through PayType, so no engine state carries over
        // between payments.
        String ret = payType.getPayEngine().pay(req);
        return ret;
    }

    /**
     * @param req 此sdk的参数
     * @param callBack 返回结果
     */
    public static void asynPay(PayType payType, IPayReq req, final PayCallBack callBack) {
        payType.getPayEngine().asynPay(req, callBack);
    }
}
