/*
 * Extends BSWebView for the TouchLife index page: every constructor ends in init, which registers
 * the permissions and the permission page URL, and onResume applies one-shot refresh requests left
 * in preferences by other screens. A red point event reloads the express red point on the main
 * thread.
 */
package com.daltedex.phoneservice;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.RedPointListener;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer.webview.IndexWebViewManager;
import com.daltedex.touchlife.DefaultTouchLifeMessage;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.utils.debug.TLog;
import com.daltedex.webview.BSWebView;

import java.util.ArrayList;
import java.util.List;

public class CTWebView extends BSWebView implements RedPointListener{
    public static final String TAG = "CTWebView";

    public CTWebView(Context context) {
        super(context);
        init();
    }

    public CTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init () {
        // Same set as CTIndexView plus CAMERA; BSWebView receives it together with the permission
        // page URL.
        List<String> permissionList = new ArrayList<String>();
        permissionList.add(Manifest.permission.READ_CONTACTS);
        permissionList.add(Manifest.permission.READ_SMS);
        permissionList.add(Manifest.permission.RECEIVE_SMS);
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        this.setPermissionParams(permissionList, WebSearchUrlString.getPermissionPageUrl());
    }
    

    public void loadUrl(CTUrl url) {
        super.loadUrl(url.toString());
    }


    public void onResume () {
        super.onResume();
        if(TLog.DBG) TLog.i(TAG,"onResume");
        if(TLog.DBG) TLog.e("WebViewManager","onResume " + PrefUtil.getKeyBoolean("back_with_refresh"));
        // Each flag is cleared before it is acted on, so one request triggers at most one refresh
        // across later resumes.
        if (PrefUtil.getKeyBoolean("back_with_refresh")) {
            PrefUtil.setKey("back_with_refresh", false);
            this.reload();
        }
        String partRefresh = PrefUtil.getKeyString("back_with_part_refresh");
        // This key is stored as a string, so only the exact text "true" triggers partRefresh().
        if (!TextUtils.isEmpty(partRefresh) && partRefresh.equals("true")) {
            PrefUtil.setKey("back_with_part_refresh", "false");
            loadUrl("javascript:partRefresh()");
        }
        
        boolean refreshFuwuhao = PrefUtil.getKeyBoolean("back_with_fuwuhao_refresh");
        if (TLog.DBG) TLog.e("WebViewManager", "onResume backwithFuwuhaoRefresh: "+refreshFuwuhao);
        if (refreshFuwuhao) {
            PrefUtil.setKey("back_with_fuwuhao_refresh", false);
            loadUrl("javascript:loadRedPoint('fuwuhao')");
        }
        
        boolean refreshExpress = PrefUtil.getKeyBoolean("back_with_express_refresh");
        if (TLog.DBG) TLog.e("WebViewManager", "onResume backwithExpressRefresh: "+refreshExpress);
        if (refreshExpress) {
            PrefUtil.setKey("back_with_express_refresh", false);
            loadUrl("javascript:loadRedPoint('express')");
        }
        
        // The switch flag is cleared in both branches; the tab switch itself runs only when
        // TouchLife is initialized and its webviewMap holds an IndexWebViewManager for this view.
        if (PrefUtil.getKeyBoolean("back_with_switch")) {
            if (!TouchLife.isInitialized()) {
                PrefUtil.setKey("back_with_switch", false);
            } else {
                IndexWebViewManager wm = TouchLife.getInstance().webviewMap.get(this);
                if (wm != null) {
                    wm.onSwtichToYPTab();
                } 
                PrefUtil.setKey("back_with_switch", false);
            }
        }
    }
    
    /**
     * Posts to the main looper because WebView calls must run on the UI thread; msgType is placed
     * into the script as is, so "express" gives javascript:loadRedPoint('express').
     */
    public void loadJavaScript(final String msgType) {
        // 放到主线程执行
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
               loadUrl("javascript:loadRedPoint('"+msgType+"')");
            }
        });
    }
    
    @Override
    public void onRedPointReceive(boolean show, String webModuleContent) {
        if(TLog.DBG) TLog.i(TAG,"onRedPointReceive: " + show + " " + webModuleContent);
        

        if (DataProvider.isInitialized()) {
            DataProvider.getInst().receiveMessage(new DefaultTouchLifeMessage());
        }
        loadJavaScript("express");
    }
}
