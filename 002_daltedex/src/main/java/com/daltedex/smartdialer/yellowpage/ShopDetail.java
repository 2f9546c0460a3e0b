package com.daltedex.smartdialer.yellowpage;

/**
 * Result type of TEngine.nativeGetShopDetail, which nothing calls.
 */
public class ShopDetail {
}
