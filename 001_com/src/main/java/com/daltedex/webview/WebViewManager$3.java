package com.daltedex.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

final class WebViewManager$3 implements DownloadListener
{
    final WebViewManager owner;

    WebViewManager$3(WebViewManager manager)
    {
        owner = manager;
    }

    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            owner.webView.getContext().startActivity(intent);
        }
        catch(Exception e)
        {
            Toast.makeText(owner.webView.getContext(), (new StringBuilder("failed to download this url: ")).append(url).toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
