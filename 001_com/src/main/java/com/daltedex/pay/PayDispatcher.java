/*
 * Picks the engine for a channel, making a new one per call, and forwards the request to that
 * engine's asynchronous or blocking pay method.
 */
package com.daltedex.pay;

import com.daltedex.pay.engine.PayEngine;
import com.daltedex.pay.helper.StringCallback;
import com.daltedex.pay.request.RequestInfo;

public final class PayDispatcher {
    private PayDispatcher() {
    }

    private static String pay(PayChannel channel, RequestInfo requestInfo) {
        PayEngine payEngine = channel.getPayEngine();
        return payEngine.pay2(requestInfo);
    }

    public static void asyncPay(PayChannel channel, RequestInfo requestInfo, StringCallback callback) {
        PayEngine payEngine = channel.getPayEngine();
        payEngine.asyncPay(requestInfo, callback);
    }
}
