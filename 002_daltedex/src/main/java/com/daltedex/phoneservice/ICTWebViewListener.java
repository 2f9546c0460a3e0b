/*
 * Callbacks for page load start, finish and errors, title and progress changes, incoming TouchLife
 * messages, and onSwtichToYPTab.
 */
package com.daltedex.phoneservice;

import com.daltedex.touchlife.ITouchLifeMessage;

public interface ICTWebViewListener {
    public void onReceivedError(int errorCode, String description,
            String failingUrl);

    public void onPageStarted(String url);

    public void onPageFinished(String url);

    public void onReceivedTitle(String title);

    public void onProgressChanged(int newProgress);

    public void onMessageReceived(ITouchLifeMessage message);

    public void onSwtichToYPTab();
}
