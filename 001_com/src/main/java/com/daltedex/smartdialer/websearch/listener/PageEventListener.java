package com.daltedex.smartdialer.websearch.listener;

import android.webkit.ValueCallback;

/**
 * Callbacks for page events coming from the web page and its scripts.
 */
public interface PageEventListener
{
    /**
     * called when loading a provider url has finished.
     *
     * @param url  the loaded url
     * @param code result code
     */
    void notifyLoadResult(String url, int code, boolean external);

    /**
     * callback back
     */
    void goBack();

    /**
     * callback openUrl,
     *
     * @param url to open
     */
    void openUrl(String url);

    /**
     * when user switched the tab
     *
     * @param visible on current tab
     */
    void onTabSwitched(boolean visible);

    /**
     * Both calls hand the page's raw ValueCallback to the listener, which then answers the page's
     * file or image request.
     */
    void requestFileChooser(ValueCallback valueCallback);

    void requestImageCapture(ValueCallback valueCallback);
}
