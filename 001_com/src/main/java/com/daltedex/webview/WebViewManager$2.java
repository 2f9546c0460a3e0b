package com.daltedex.webview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class WebViewManager$2 implements View.OnTouchListener
{
    final WebViewManager owner;

     WebViewManager$2(WebViewManager manager)
    {
        owner = manager;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch(event.getAction())
        {
        case 0: // '\0'
        case 1: // '\001'
            if(!v.hasFocus())
            {
                v.requestFocus();
            }
            return false;
        }
        return false;
    }
}
