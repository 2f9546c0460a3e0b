/*
 * Web view that, on each resume, reads one-shot preference flags and turns each set flag into a
 * reload, a page script call or a tab switch. Every constructor passes a fixed permission list and
 * the permission page URL to setPermissionParams. As a red-point listener it forwards a default
 * message to the data provider and asks the page, through a main-thread post, to reload the
 * express red point.
 */
package com.daltedex.phoneservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrls;
import com.daltedex.smartdialer.websearch.RedPointListener;
import com.daltedex.smartdialer.webview.WebViewManager;
import com.daltedex.touchlife.DefaultTouchLifeMessage;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.BSWebView;

import java.util.ArrayList;
import java.util.List;

public class CTWebView extends BSWebView implements RedPointListener {
    public static final String TAG = "CTWebView";

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "onResume");
        }
        if (DebugLog.DBG) {
            DebugLog.e("WebViewManager", "onResume " + PrefUtil.readBoolean("back_with_refresh"));
        }
        // Each flag is reset right after it is read, so a set flag triggers its action on one
        // resume only; without the reset every later resume would repeat it.
        if (PrefUtil.readBoolean("back_with_refresh")) {
            PrefUtil.putBoolean("back_with_refresh", false);
            reload();
        }
        String readString = PrefUtil.readString("back_with_part_refresh");
        // This flag is stored as a string, so only the exact value "true" calls partRefresh(); it
        // is reset by writing "false", not by removal.
        if (!TextUtils.isEmpty(readString) && readString.equals("true")) {
            PrefUtil.putString("back_with_part_refresh", "false");
            loadUrl("javascript:partRefresh()");
        }
        boolean readBoolean = PrefUtil.readBoolean("back_with_fuwuhao_refresh");
        if (DebugLog.DBG) {
            DebugLog.e("WebViewManager", "onResume backwithFuwuhaoRefresh: " + readBoolean);
        }
        if (readBoolean) {
            PrefUtil.putBoolean("back_with_fuwuhao_refresh", false);
            loadUrl("javascript:loadRedPoint('fuwuhao')");
        }
        boolean readBoolean2 = PrefUtil.readBoolean("back_with_express_refresh");
        if (DebugLog.DBG) {
            DebugLog.e("WebViewManager", "onResume backwithExpressRefresh: " + readBoolean2);
        }
        if (readBoolean2) {
            PrefUtil.putBoolean("back_with_express_refresh", false);
            loadUrl("javascript:loadRedPoint('express')");
        }
        if (PrefUtil.readBoolean("back_with_switch")) {
            // The tab switch needs an initialized TouchLifeManager and this view registered in
            // webViewHolders; the flag is cleared even when no switch happened, so it does not
            // carry over to a later resume.
            if (TouchLifeManager.isInitialized()) {
                WebViewManager webViewManager = (WebViewManager) TouchLifeManager.getInstance().webViewHolders.get(this);
                if (webViewManager != null) {
                    webViewManager.switchToYpTab();
                }
            }
            PrefUtil.putBoolean("back_with_switch", false);
        }
    }

    public CTWebView(Context context) {
        super(context);
        init();
    }

    public CTWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public CTWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    /**
     * Called by every constructor, so each instance gets the same six permission names.
     */
    private void init() {
        List arrayList = new ArrayList();
        arrayList.add("android.permission.READ_CONTACTS");
        arrayList.add("android.permission.READ_SMS");
        arrayList.add("android.permission.RECEIVE_SMS");
        arrayList.add("android.permission.CAMERA");
        arrayList.add("android.permission.ACCESS_FINE_LOCATION");
        arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
        setPermissionParams(arrayList, WebSearchUrls.permissionPageUrl());
    }

    public void loadUrl(CTUrl cTUrl) {
        super.loadUrl(cTUrl.toString());
    }

    public void loadJavaScript(final String str) {
        // Posting to the main looper lets callers on any thread use this, since WebView calls
        // belong on the UI thread; for example, str "express" runs loadRedPoint('express').
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                CTWebView.this.loadUrl("javascript:loadRedPoint('" + str + "')");
            }
        });
    }

    @Override
    public void onRedPointReceive(boolean z, String str) {
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "onRedPointReceive: " + z + " " + str);
        }
        if (DataProvider.isInitialized()) {
            DataProvider.getInstance().dispatchMessage(new DefaultTouchLifeMessage());
        }
        loadJavaScript("express");
    }
}
