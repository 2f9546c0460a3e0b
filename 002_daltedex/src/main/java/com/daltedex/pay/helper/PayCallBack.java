package com.daltedex.pay.helper;

/**
 * res is passed on raw; from WeChatPay it may be a fixed error string instead of SDK output.
 */
public interface PayCallBack {

    /**
     * @param res 各支付sdk返回的字符串（未解析）
     */
    void onFinished(String res);
}
