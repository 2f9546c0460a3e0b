package com.daltedex.phoneservice.net;

/**
 * What HttpChannel.send brings back: the response body and the Set-Cookie value (null when none).
 */
public class CTHttpResponse {
    public String body;
    public String cookie;
}
