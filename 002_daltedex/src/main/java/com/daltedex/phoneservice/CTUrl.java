package com.daltedex.phoneservice;

/**
 * A navigation url of a caller-ID entity or a page; toString gives the url it was made with.
 */
public class CTUrl {
    private final String mUrl;

    public CTUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return mUrl;
    }
}
