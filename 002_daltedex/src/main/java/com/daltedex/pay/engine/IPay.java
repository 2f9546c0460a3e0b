package com.daltedex.pay.engine;

import com.daltedex.pay.helper.PayCallBack;
import com.daltedex.pay.request.IPayReq;

public interface IPay<T extends IPayReq> {

    /**
     * Please ensure this method is not under main thread
     *
     * @return 各支付sdk返回的字符串（未解析）
     */
    String pay(T req);

    /**
     * Delivers the unparsed result through the callback instead of returning it.
     */
    void asynPay(T req, PayCallBack payCallBack);
}
