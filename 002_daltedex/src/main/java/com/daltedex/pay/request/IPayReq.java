package com.daltedex.pay.request;

/**
 * 各个支付sdk的参数
 */
public interface IPayReq {

    /**
     * 各个支付的sdk的参数，目前无需解析
     */
    String getParams();
}
