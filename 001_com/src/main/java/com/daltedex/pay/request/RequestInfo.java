/*
 * Common type for requests, each identified by a string key.
 */
package com.daltedex.pay.request;

public interface RequestInfo {
    String getKey();
}
