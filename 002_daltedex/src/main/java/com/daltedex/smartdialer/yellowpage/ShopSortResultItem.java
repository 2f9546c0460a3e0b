package com.daltedex.smartdialer.yellowpage;

/**
 * Element type of TEngine.nativeSortShops, which nothing calls.
 */
public class ShopSortResultItem {
}
