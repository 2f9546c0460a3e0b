/*
 * Contract for payment engines: asyncPay answers through a callback, and pay2 returns the result
 * string to its caller.
 */
package com.daltedex.pay.engine;

import com.daltedex.pay.helper.StringCallback;
import com.daltedex.pay.request.RequestInfo;

public interface PayEngine {
    void asyncPay(RequestInfo requestInfo, StringCallback callback);

    String pay2(RequestInfo requestInfo);
}
