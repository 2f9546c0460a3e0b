/*
 * Stand-in for the XG push SDK's registration result (com.tencent.android.tpush, not served by
 * any registry here).
 */
package com.tencent.android.tpush;

/** The outcome of registering the device: the account token the push service gave it. */
public class XGPushRegisterResult {
    private final String account;
    private final String token;

    public XGPushRegisterResult(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
