package com.daltedex.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.PermissionUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BSWebView extends WebView {

    public static final String WEBPAGE_DIR_NAME = "CTassets/yellowpage/webpages_online";

    private String baseUrl;

    /**
     * Permission names, read as strings by checkPermission; a null or empty list means no
     * permission is required.
     */
    private List permissionList = new ArrayList();

    /**
     * Page loaded in place of any requested URL while a permission is missing; it is never stored
     * as baseUrl.
     */
    private String permissionPageUrl;

    /**
     * Application context taken in each constructor and used for every permission check and file
     * lookup in this view.
     */
    private Context mCtx;

    public static final String TAG = "CTWebView";

    /**
     * Result of the most recent checkPermission call; starting at true means the first resume does
     * not reload baseUrl.
     */
    private boolean lastPermissionCheckRes = true;

    public BSWebView(Context context) {
        super(context);
        mCtx = context.getApplicationContext();
    }

    public BSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context.getApplicationContext();
    }

    public BSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context.getApplicationContext();
    }

    /**
     * Replaces both settings without validation; they take effect from the next load or resume.
     */
    public void setPermissionParams(List permissionList, String permissionPageUrl) {
        this.permissionList = permissionList;
        this.permissionPageUrl = permissionPageUrl;
    }

    public boolean isLastPermissionCheckAccess() {
        return lastPermissionCheckRes;
    }

    /**
     * Stops at the first missing permission and records false. For example, with two names where
     * only the second is missing, the first passes, the second fails and false is returned without
     * checking further.
     */
    public boolean checkPermission(Context context) {
        DebugLog.info(TAG, "checkPermission");
        if (permissionList == null || permissionList.size() <= 0) {
            lastPermissionCheckRes = true;
        } else {
            for (String permission : (List<String>) permissionList) {
                DebugLog.info(TAG, "checkPermission:" + permission);
                if (!PermissionUtil.hasPermission(context, permission)) {
                    DebugLog.info(TAG, "checkPermission false:" + permission);
                    lastPermissionCheckRes = false;
                    return false;
                }
            }
            lastPermissionCheckRes = true;
        }
        return true;
    }

    private static final int POST_DELAY_TIME = 1000;

    @Override
    public void onResume() {
        // Captured before checkPermission overwrites the cached flag, so the branch below fires
        // only on a false-to-true change: permissions were missing at the last check and are
        // granted now.
        boolean previousCheckRes = lastPermissionCheckRes;
        if (!checkPermission(mCtx)) {
            loadUrl(permissionPageUrl);
        } else if (!previousCheckRes && baseUrl != null) {
            loadUrl(baseUrl);

            // 重新加载主页后延时清除历史记录
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            }, POST_DELAY_TIME);
        }

        super.onResume();
    }

    // 重写这个方法，主要是记录baseUrl / 同时需要验证权限，未通过则重定向权限错误页面
    @Override
    public void loadUrl(String url) {
        // The permission page is excluded so that a redirect never overwrites the page to return
        // to.
        if (url != null && !url.equals(permissionPageUrl)) {
            baseUrl = url;
        }

        // The check runs on every load, so a URL requested while a permission is missing is
        // replaced here but still remembered in baseUrl.
        if (!checkPermission(mCtx)) {
            url = permissionPageUrl;
        }

        // 非联网h5页面从assets读取
        if (url.startsWith("content://")) {

            String oldFileName = url.substring(url.lastIndexOf('/'));

            // 先从本地目录读取h5页面
            File newPageFile = new File(FileUtil2.getInternalDir(mCtx, null), WEBPAGE_DIR_NAME + oldFileName);

            if (!newPageFile.exists()) {
                // 本地目录下找不到时，从assets目录下找
                super.loadUrl("file:///android_asset/" + WEBPAGE_DIR_NAME + oldFileName);
            } else {
                super.loadUrl(url);
            }
        } else {// 联网h5页面
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && !url.equals(permissionPageUrl)) {
            baseUrl = url;
        }

        if (!checkPermission(mCtx)) {
            super.loadUrl(permissionPageUrl);
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }
}
