/*
 * Builds one CTWebView for a host activity and wires its callbacks to the rest of the app.
 * createWebView stores the activity, the listener and a fresh PageLoadingStat in fields, then
 * hands a PageClient, a ChromeClient, a JavaScript interface and a JsBridge to the
 * com.daltedex.webview helper. The nested clients read those fields, and destroyWebView nulls them
 * so that later callbacks skip their work. PageClient opens links in TouchLifePageActivity instead
 * of this view, serves local files for ctlocal: URLs, and feeds load start, error and finish into
 * the stat and the listener.
 */
package com.daltedex.smartdialer.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.JsDialogHelper;
import com.daltedex.smartdialer.websearch.WebSearchJavascriptInterface;
import com.daltedex.smartdialer.websearch.WebSearchUrls;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.ProxyUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.DefaultWebHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public final class WebViewManager {
    /**
     * Scheme prefix of requests that shouldInterceptRequest answers from files under the app's
     * webpages directory.
     */
    private final String localPrefix = "ctlocal:";
    private CTWebView webView;
    private WebSearchJavascriptInterface searchHandler;
    private JsDialogHelper dialogHandler;
    private Activity activity;
    private ICTWebViewListener listener;
    private PageLoadingStat pageStat;

    private final class JsBridge extends DefaultWebHost {

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void setTheme(int themeId) {
            if (DebugLog.DBG) DebugLog.i("CTWebSearchJavaScript", "onRefresh tag: " + 0);

            // The refresh script is posted to the main looper, so loadUrl runs on the UI thread
            // whatever thread calls setTheme.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch(0){
                        case 0:
                            webView.loadUrl("javascript:partRefresh()");
                            break;
                    }
                }
            });
        }
    }


    /**
     * Forwards title and progress to the listener when one is set, and shows script dialogs
     * through JsDialogHelper.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onCreateWindow:");
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onReceivedTitle:" + title);
            if (listener != null) listener.onReceivedTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onProgressChanged:" + newProgress);
            if (listener != null) listener.onProgressChanged(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onJsAlert: " + url);
            // Without a dialog helper the result is cancelled, so the page's alert call returns
            // instead of waiting. Returning true keeps WebView from showing its own dialog.
            // onJsConfirm and onJsPrompt follow the same pattern.
            if (dialogHandler != null) {
                dialogHandler.showAlert(message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onJsConfirm: " + url);
            if (dialogHandler != null) {
                dialogHandler.showConfirm(message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onJsPrompt: " + url);
            if (dialogHandler != null) {
                dialogHandler.showPrompt(view, message, defaultValue, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // In non-debug builds, returning true marks console messages as handled, so WebView
            // does not log them.
            return (DebugLog.DBG) ? super.onConsoleMessage(consoleMessage) : true;
        }

        private void openFileChooser(){
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "openFileChooser");
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult( Intent.createChooser( i, "\u9009\u62e9" ),
                    3 );
        }

        private void openFileChooserAccept(){
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "openFileChooser");
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult( Intent.createChooser( i, "\u9009\u62e9" ),
                    3 );
        }

        private void openFileChooserCapture(){
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "openFileChooser");
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult( Intent.createChooser( i, "\u9009\u62e9" ),
                    3 );
        }
    }

    private final class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once destroyWebView has cleared activity, every navigation is blocked by returning
            // true.
            if (activity == null) {
                return true;
            }
            if (DebugLog.DBG) DebugLog.i("WebViewClient", "shouldOverrideUrlLoading: " + url);
            // An empty URL returns false, leaving WebView to handle it.
            if (TextUtils.isEmpty(url)) return false;
            // Throws when ENABLE_ON_RESUME is set but HasOnResumed is not true, and likewise for
            // the tab-selection pair. These checks run before anything is recorded or launched.
            if (!PrefUtil.readBoolean("HasOnResumed") && PrefUtil.readBoolean("ENABLE_ON_RESUME")) {
                throw new IllegalArgumentException("HasOnResumed is false!!!");
            } else if (!PrefUtil.readBoolean("HasOnSelectTab") && PrefUtil.readBoolean("ENABLE_ON_SELECT_TAB")) {
                throw new IllegalArgumentException("HasOnSelectTab is false!!!");
            } else {
                // Records the oem_effective_activate click at most five times. The stored count
                // rises only when record reports the event as sent, so at count 4 a sent event
                // stores 5 and later clicks skip recording.
                int count = PrefUtil.readInt("effective_click_index_count");
                if (count < 5) {
                    HashMap props = new HashMap();
                    props.put("title", "action_click_index_item");
                    boolean send = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", props);
                    if (send) {
                        PrefUtil.putInt2("effective_click_index_count", count + 1);
                    }
                }

                String serviceId = PrefUtil.readString("serviceId");
                // The link opens in a new TouchLifePageActivity with the rewritten URL and the
                // stored serviceId. Returning true stops this view from navigating itself.
                String targetUrl = WebSearchUrls.rewriteProviderUrl(url);
                Intent intent = new Intent();
                intent.setClassName(TouchLifeManager.getInstance().getPkgName(), TouchLifePageActivity.class.getName());
                intent.putExtra("EXTRA_FROM", "web");
                intent.putExtra("EXTRA_URL_STRING", targetUrl);
                intent.putExtra("EXTRA_SERVICE_ID", serviceId);
                IntentUtil.launchIntent(activity, intent, 0);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onReceivedError errorCode:%d; description:%s, failingUrl:%s", errorCode, description, failingUrl);
            // Storing the code in the stat lets the event sent at page finish report it.
            if (pageStat != null) pageStat.setErrorCode(errorCode);
            if (listener != null) {
                listener.onReceivedError(errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (DebugLog.DBG) DebugLog.i("WebViewClient", "onPageStarted url:"+url + "(" + System.currentTimeMillis() + ")");
            if (pageStat != null) pageStat.onPageStarted(url);
            if (listener != null) listener.onPageStarted(url);
            // Network images stay blocked from page start until onPageFinished clears the flag.
            view.getSettings().setBlockNetworkImage(true);
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onPageFinished url:"+url + "(" + System.currentTimeMillis() + ")");
            if (pageStat != null) pageStat.onPageFinished(url,"",false,false,false,0);
            if (listener != null) {
                // On KitKat and later, the title is read from the view and sent to the listener
                // before onPageFinished, in addition to any onReceivedTitle callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String title = view.getTitle();
                    listener.onReceivedTitle(title);
                }
                listener.onPageFinished(url);
            }
            view.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "onLoadResource url:"+url + "(" + System.currentTimeMillis() + ")");
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "doUpdateVisitedHistory url:"+url + "(" + System.currentTimeMillis() + ")");
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (DebugLog.DBG) DebugLog.d("WebViewClient", "shouldInterceptRequest url:"+url + "(" + System.currentTimeMillis() + ")");
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            String baseUrl = WebSearchUrls.getBaseUrl();
            Activity host = activity;
            // A ctlocal: URL that contains the base URL is mapped to a file by taking the part
            // after the base URL as a path under filesDir/webpages. For example, a URL ending in
            // baseUrl + js/app.js reads filesDir/webpages/js/app.js.
            if (host != null && url != null && url.startsWith(localPrefix) && url.contains(baseUrl)) {
                int pos = url.indexOf(baseUrl);
                String path = url.substring(pos + baseUrl.length());
                String baseDir = host.getFilesDir().getAbsolutePath() + File.separator + "webpages";
                String realPath = baseDir + File.separator + path;
                try {
                    // The file is opened only if its canonical path lies inside webpages, so a
                    // path whose .. leads outside keeps the default response.
                    if (isInsideDirectory(new File(baseDir), new File(realPath))) {
                        FileInputStream is = new FileInputStream(realPath);
                        // Every served file is typed application/javascript, and the open stream
                        // is handed to the response for WebView to read.
                        response = new WebResourceResponse("application/javascript", "UTF8", is);
                    }
                } catch (FileNotFoundException e) {
                    // A missing file only prints the stack trace, and the default response from
                    // super is returned.
                    e.printStackTrace();
                }
            }
            return response;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Requiring the separator after
     * the base rejects a sibling such as webpages2 and the base directory itself, and any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void switchToYpTab() {
        if (listener != null) listener.onSwtichToYPTab();
    }

    public CTWebView createWebView(Context context, Activity hostActivity, ICTWebViewListener webViewListener) {
        // A null host returns null and leaves all fields unchanged.
        if (hostActivity == null) return null;

        // Fields are set before the clients are attached because the callbacks read them. A second
        // call replaces them, so only the latest view is tracked.
        activity = hostActivity;
        webView = new CTWebView(context);
        listener = webViewListener;
        this.pageStat = new PageLoadingStat();

        // This helper is the com.daltedex.webview class of the same simple name, not this class;
        // it attaches the view and installs the clients, the interface and the JsBridge.
        com.daltedex.webview.WebViewManager helper = new com.daltedex.webview.WebViewManager();
        helper.attachWebView(webView);
        helper.setWebViewClient(new PageClient());
        helper.setWebChromeClient(new ChromeClient());

        helper.addJavascriptInterface(new WebSearchJavascriptInterface());

        helper.sendMessage(new JsBridge());

        dialogHandler = new JsDialogHelper(hostActivity);

        // If use proxy
        if (ProxyUtil.shouldUseProxy(WebSearchUrls.indexPageUrl())) {
            // A proxy on port 8080 is enabled only when the utils ProxyUtil says the index page
            // URL needs one; destroyWebView disables it.
            com.daltedex.webview.ProxyUtil.enableProxy(webView, ProxyUtil.pickProxyIp(), 8080, activity.getApplicationInfo().className);
        }

        return webView;
    }

    /**
     * Expects a prior successful createWebView, since it reads activity for the proxy call before
     * clearing it. Clearing activity, listener and pageStat makes later client callbacks do
     * nothing, and the view is emptied and destroyed last.
     */
    public final void destroyWebView(CTWebView view) {
        com.daltedex.webview.ProxyUtil.disableProxy(activity, activity.getApplicationInfo().className);

        activity = null;
        listener = null;
        this.pageStat = null;

        if (view != null) {
            view.removeAllViews();
            view.destroy();
        }
    }
}
