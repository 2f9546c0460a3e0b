// Stand-in for the Alipay SDK's PayTask: the payment service is not rebuilt here. It takes no
// payment and answers every order as not paid (result status 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
