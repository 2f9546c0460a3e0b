/*
 * Maps each payment channel to its engine. getPayEngine builds a new engine on every call, so no
 * engine state is shared between payments.
 */
package com.daltedex.pay;

import com.daltedex.pay.engine.Alipay;
import com.daltedex.pay.engine.PayEngine;
import com.daltedex.pay.engine.WeChatPayEngine;

public enum PayChannel {
    AliPay {
        @Override
        public final PayEngine getPayEngine() {
            return new Alipay();
        }
    },
    WeChatPay {
        @Override
        public final PayEngine getPayEngine() {
            return new WeChatPayEngine();
        }
    };

    public abstract PayEngine getPayEngine();
}
