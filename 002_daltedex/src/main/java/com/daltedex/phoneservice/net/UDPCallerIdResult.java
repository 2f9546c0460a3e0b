package com.daltedex.phoneservice.net;

import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;

/**
 * One UDP caller-ID answer: the server that gave it ("ip:port"), the entity (null when there is
 * none), and whether the server said it knows nothing of the number.
 */
public class UDPCallerIdResult {
    public String ipAddress;
    public CallerIdDetailEntity ypResult;
    public boolean isEmpty;

    public UDPCallerIdResult(String ip, CallerIdDetailEntity result) {
        this(ip, result, false);
    }

    public UDPCallerIdResult(String ip, CallerIdDetailEntity result, boolean empty) {
        ipAddress = ip;
        ypResult = result;
        isEmpty = empty;
    }
}
