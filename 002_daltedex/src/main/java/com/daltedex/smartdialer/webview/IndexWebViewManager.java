/*
 * Builds the yellow-page index web view, wires it up and handles its navigation. createCTWebView
 * stores the activity and listener, creates a CTWebView and, through BSWebViewManager, gives it a
 * page client, a chrome client, a JavaScript interface and a refresh callback; destroyCTWebView
 * disables the proxy and drops that state. The page client forwards load events to PageLoadingStat
 * and the listener, serves ctlocal: requests from the app's webpages directory, and sends every
 * other link to a new TouchLifePageActivity instead of navigating in place. The chrome client
 * routes titles, progress and JavaScript dialogs, and opens an image picker for uploads.
 */
package com.daltedex.smartdialer.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchJavascriptDialogHandler;
import com.daltedex.smartdialer.websearch.WebSearchJavascriptInterface;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.ProxyUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.webview.BSJavascriptCallback;
import com.daltedex.webview.BSWebViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IndexWebViewManager {

    /**
     * Prefix that marks a request as a local file for shouldInterceptRequest to serve from disk.
     */
    private final String SCHEMA_TAG = "ctlocal:";
    private Activity mActivity;
    private CTWebView mWebView;
    private ICTWebViewListener mWebViewListener;
    private PageLoadingStat mPageLoadingStat;
    private WebSearchJavascriptDialogHandler mJsDlgHandler;
    private WebSearchJavascriptInterface mJsInterfacer;

    /**
     * Lets page JavaScript ask for a refresh and gives BSWebViewManager the hosting activity.
     */
    private class CTWebSearchJavaScript extends BSJavascriptCallback {

        @Override
        public void onRefresh(final int tag) {
            if (TLog.DBG) {
                TLog.i("CTWebSearchJavaScript", "onRefresh tag: " + tag);
            }

            // WebView must be driven from the main thread, so the refresh is posted to the main
            // looper whatever thread calls onRefresh.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only tag 0 does anything, calling the page's partRefresh function; other
                    // tags are ignored.
                    switch (tag) {
                        case 0:
                            mWebView.loadUrl("javascript:partRefresh()");
                            break;

                        default:
                            break;
                    }

                }
            });

        }

        @Override
        public Activity getActivity() {
            return mActivity;
        }

    }

    private class CTWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (TLog.DBG) {
                TLog.i("WebViewClient", "onReceivedError errorCode:%d; description:%s, failingUrl:%s", errorCode, description, failingUrl);
            }
            if (mPageLoadingStat != null) {
                mPageLoadingStat.onReceiveError(errorCode, failingUrl);
            }
            if (mWebViewListener != null) {
                mWebViewListener.onReceivedError(errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (TLog.DBG) {
                TLog.i("WebViewClient", "onPageStarted url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            if (mPageLoadingStat != null) {
                mPageLoadingStat.onPageStarted(url);
            }
            if (mWebViewListener != null) {
                mWebViewListener.onPageStarted(url);
            }

            // Network images stay blocked from page start until onPageFinished lifts the block.
            view.getSettings().setBlockNetworkImage(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onPageFinished url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            if (mPageLoadingStat != null) {
                // Reports a plain forward load: empty slot type, not back, not interrupted, not
                // external and when 0, so PageLoadingStat tracks every finished page that matches
                // its start URL.
                mPageLoadingStat.onPageFinished(url, "", false, false, false, 0);
            }
            if (mWebViewListener != null) {
                // On KitKat and later, the title is also read at finish and passed on, in addition
                // to what onReceivedTitle delivers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String title = view.getTitle();
                    mWebViewListener.onReceivedTitle(title);
                }
                mWebViewListener.onPageFinished(url);
            }
            view.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onLoadResource url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "doUpdateVisitedHistory url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        /**
         * Serves local "ctlocal:" requests under the base url from the app's webpages directory.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "shouldInterceptRequest url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            String contentLocal = WebSearchUrlString.getBaseUrl();
            if (url != null && url.startsWith(SCHEMA_TAG) && url.contains(contentLocal)) {
                int startindex = url.indexOf(contentLocal);
                startindex += contentLocal.length();
                url = url.substring(startindex);
                File baseDir = new File(mActivity.getFilesDir().getAbsolutePath() + File.separator + "webpages");
                String path = baseDir.getPath() + File.separator + url;
                File file = new File(path);
                // A relative part such as ../x resolves outside webpages and is not served, so the
                // default response stays.
                if (isInsideDir(baseDir, file)) {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        // Every served file is labeled application/javascript with encoding UTF8,
                        // whatever its extension; a missing file prints a stack trace and leaves
                        // the default response.
                        response = new WebResourceResponse("application/javascript", "UTF8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without an activity the link is swallowed; an empty URL is left to the WebView to
            // load itself.
            if (mActivity == null) {
                return true;
            }
            if (TLog.DBG) {
                TLog.i("WebViewClient", "shouldOverrideUrlLoading: " + url);
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // When a gate flag is enabled but the matching event (resume or tab selection) has not
            // been recorded, navigation aborts with IllegalArgumentException.
            if (!PrefUtil.getKeyBoolean("HasOnResumed") && PrefUtil.getKeyBoolean("ENABLE_ON_RESUME")) {
                throw new IllegalArgumentException("HasOnResumed is false!!!");
            }
            if (!PrefUtil.getKeyBoolean("HasOnSelectTab") && PrefUtil.getKeyBoolean("ENABLE_ON_SELECT_TAB")) {
                throw new IllegalArgumentException("HasOnSelectTab is false!!!");
            }

            // Records an effective-activation event for at most five clicks. The counter grows
            // only when record reports an update: from 4, a successful record makes it 5 and later
            // clicks skip this block, while a failed record leaves it at 4.
            int effectiveCount = PrefUtil.getKeyInt("effective_click_index_count");
            if (effectiveCount < 5) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "action_click_index_item");
                boolean isUpdated = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", map);
                if (isUpdated) {
                    PrefUtil.setKey("effective_click_index_count", ++effectiveCount);
                }
            }

            String serviceId = PrefUtil.getKeyString("serviceId");
            // Links never open in this view: after modifyUrl, the URL opens in a new
            // TouchLifePageActivity in the host package with web as its source and the saved
            // serviceId, and returning true tells the WebView not to load it.
            url = WebSearchUrlString.modifyUrl(url);

            Intent intent = new Intent();
            intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());
            intent.putExtra("EXTRA_FROM", "web");
            intent.putExtra("EXTRA_URL_STRING", url);
            intent.putExtra("EXTRA_SERVICE_ID", serviceId);

            IntentUtil.startIntent(mActivity, intent);

            return true;
        }
    }

    private class CTWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onCreateWindow:");
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onReceivedTitle:" + title);
            }
            if (mWebViewListener != null) {
                mWebViewListener.onReceivedTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onProgressChanged:" + newProgress);
            }
            if (mWebViewListener != null) {
                mWebViewListener.onProgressChanged(newProgress);
            }
        }

        /**
         * Alerts, confirms and prompts go to the dialog handler when one exists and are otherwise
         * cancelled; returning true tells the WebView the dialog is handled here.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onJsAlert: " + url);
            }
            if (mJsDlgHandler != null) {
                mJsDlgHandler.onJsAlert(view, url, message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onJsConfirm: " + url);
            }
            if (mJsDlgHandler != null) {
                mJsDlgHandler.onJsConfirm(view, url, message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "onJsPrompt: " + url);
            }
            if (mJsDlgHandler != null) {
                mJsDlgHandler.onJsPrompt(view, url, message, defaultValue, result);
            } else {
                result.cancel();
            }
            return true;
        }

        /**
         * Console messages reach the default handler only in debug builds; otherwise returning
         * true swallows them.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (TLog.DBG) {
                return super.onConsoleMessage(consoleMessage);
            }
            return true;
        }

        /**
         * Each openFileChooser overload opens a chooser for images with request code 3; uploadMsg
         * is not kept here, so the picked image comes back only through the activity's
         * onActivityResult.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "openFileChooser");
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mActivity.startActivityForResult(
                    Intent.createChooser(intent, "选择"),
                    3);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "openFileChooser");
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mActivity.startActivityForResult(
                    Intent.createChooser(intent, "选择"),
                    3);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (TLog.DBG) {
                TLog.d("WebViewClient", "openFileChooser");
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mActivity.startActivityForResult(
                    Intent.createChooser(intent, "选择"),
                    3);
        }

    }

    /**
     * Appending the separator makes a sibling such as webpages2 fail the prefix test, and the base
     * directory itself fails too. Canonical paths fold .. and symbolic links, and an IOException
     * counts as outside.
     */
    private boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Passes a switch to the yellow-page tab on to the listener, if one is set.
     */
    public void onSwtichToYPTab() {
        if (mWebViewListener != null) {
            mWebViewListener.onSwtichToYPTab();
        }
    }

    /**
     * A null activity returns null and leaves the manager untouched.
     */
    public CTWebView createCTWebView(Context ctx, Activity activity, ICTWebViewListener mCTWebviewListener) {
        if (activity == null) {
            return null;
        }

        // Fields are set before the clients are attached, because the clients read mActivity,
        // mWebViewListener and mPageLoadingStat on each callback.
        mActivity = activity;

        mWebView = new CTWebView(ctx);
        mWebViewListener = mCTWebviewListener;

        mPageLoadingStat = new PageLoadingStat();

        BSWebViewManager webview = new BSWebViewManager();

        webview.init(activity, mWebView);
        webview.setWebViewClient(new CTWebViewClient());
        webview.setWebChromeClient(new CTWebChromeClient());
        webview.setJavaScriptInterface(new WebSearchJavascriptInterface());
        webview.setJavascriptCallback(new CTWebSearchJavaScript());
        mJsDlgHandler = new WebSearchJavascriptDialogHandler(activity);
        // When the home page URL needs a proxy, the view is routed through a random proxy on port
        // 8080, keyed by the application class name, which destroyCTWebView uses to disable it.
        if (ProxyUtil.checkIfProxy(WebSearchUrlString.getHomePageUrl())) {
            com.daltedex.webview.ProxyUtil.enableProxy(mWebView, ProxyUtil.getRandomProxy(), 8080, mActivity.getApplicationInfo().className);
        }
        return mWebView;
    }

    /**
     * Needs an activity from createCTWebView, because the proxy is disabled through mActivity
     * before that field is cleared; a second call would then throw NullPointerException. The
     * passed view is emptied and destroyed, and the clients then see a null listener and null
     * stats and skip them.
     */
    public void destroyCTWebView(CTWebView webView) {
        com.daltedex.webview.ProxyUtil.disableProxy(mActivity, mActivity.getApplicationInfo().className);
        mActivity = null;
        mWebViewListener = null;
        mPageLoadingStat = null;
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
