package com.daltedex.webview;

import android.view.View;

final class WebViewManager$1 implements View.OnLongClickListener
{
    final WebViewManager owner;

     WebViewManager$1(WebViewManager manager)
    {
        owner = manager;
    }

    @Override
    public boolean onLongClick(View v){
        return true;
    }
}
