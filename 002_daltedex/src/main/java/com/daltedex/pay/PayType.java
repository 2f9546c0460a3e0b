/*
 * Maps each supported payment kind to the engine that handles it; PayCore calls getPayEngine,
 * which builds a new engine on every call.
 */
package com.daltedex.pay;

import com.daltedex.pay.engine.Alipay;
import com.daltedex.pay.engine.IPay;
import com.daltedex.pay.engine.WeChatPay;

public enum PayType {
    /**
     * 支付宝支付
     */
    AliPay {
        @Override
        public IPay getPayEngine() {
            return new Alipay();
        }
    },
    /**
     * 微信支付
     */
    WeChatPay {
        @Override
        public IPay getPayEngine() {
            return new WeChatPay();
        }
    };

    public abstract IPay getPayEngine();
}
