/*
 * Callbacks that a web search page's host implements to learn of page moves, first-page hash
 * events, file-upload callbacks for one or many URIs, title changes and super-search visibility.
 */
package com.daltedex.smartdialer.websearch.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface IWebSearchListener {

    void onPageNext(String currentUrl, int pageIndex, boolean isForwardStack);

    void onFirstPageHashTriggered(boolean canOnTouch);
    
    void setUploadMessage(ValueCallback<Uri> uploadMsg);
    
    void setUploadMessage5(ValueCallback<Uri[]> uploadMsg);
    
    void setWebViewTitle(String title,String url);
    
    void setSuperSearchVisible(boolean visible);
}
