/*
 * Callback that receives a single string result, here a product id.
 */
package com.daltedex.pay.helper;

public interface StringCallback {

    /**
     * 得到的结果会在该方法中回调
     */
    void onResult(String productId);
}
