/*
 * Shows one web page in a fragment and swaps the screen between loading, error and loaded views.
 * It reads the start URL and options from its arguments, then wires a WebSearchWebView with the
 * inner WebSearchViewClient and WebSearchChromeClient. Page callbacks do not change views
 * directly: they set pendingState and errorType and post to stateHandler, which applies the change
 * on the thread that created the fragment. A progress image is stretched by real and fake
 * progress, and a 20-second Timer turns a stalled load into the error state.
 * shouldOverrideUrlLoading routes each link, and most page loads pass through applySessionCookie
 * for the proxy and session cookie.
 */
package com.daltedex.smartdialer.websearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.eden.Activator;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.netservice.PostProcessor;
import com.daltedex.phoneservice.netservice.cmd.ActivateCmd;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.listener.PageEventListener;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.utils.BackIgnoreList;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AnimationUtil;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.ProxyUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.TelephonyHelper;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.DefaultWebHost;
import com.daltedex.webview.WebViewManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class WebSearchFragment extends Fragment {
    private static final String TAG = "WebSearchFragment";
    /**
     * Marker prefix that shouldOverrideUrlLoading strips from a link before checking and rewriting
     * it.
     */
    private final String LOCAL_PREFIX = "ctlocal:";
    /**
     * Tokens that can appear literally in a start URL. hasPlaceholder detects them, and
     * loadWithRetry replaces each one with the auth token or a location value before loading.
     */
    private final String PLACEHOLDER_ID = "@@@@";
    private final String PLACEHOLDER_CITY = "CITY_NULL";
    private final String PLACEHOLDER_LAT = "LAT_NULL";
    private final String PLACEHOLDER_LON = "LON_NULL";
    private final String PLACEHOLDER_ADDR = "ADDR_NULL";
    private static final String TEL_SCHEME = "tel:";
    private static final String APP_SCHEME = "example-app:";
    private static final String SMS_SCHEME = "sms:";
    private static final String LOCAL_FILE_PREFIX = "content://local.file.provider";
    private static final String NEWS_CDN_HOST = "data-news.cdn";
    private static final String EXPRESS_RESULT_PAGE = "express_result.html";
    /**
     * View states applied by stateHandler. STATE_NONE in pendingState means no change is waiting.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_LOADED = 2;
    private static final int ERROR_NO_NETWORK = 0;
    private static final int ERROR_NO_DATA = 4;
    /**
     * Fake progress ticks every 15 ms and climbs on its own only while below 95. Only real
     * progress can push it to 100.
     */
    private static final int FRAME_DELAY_MS = 15;
    private static final int MAX_AUTO_PROGRESS = 95;
    private static final int PROGRESS_NONE = -1;
    private static final int PROGRESS_COMPLETE = 100;
    /**
     * loadWithRetry keeps trying while retryCount is at most this value. Counting from 0, that
     * allows six passes before it gives up with the error state.
     */
    private static final int MAX_RETRY_COUNT = 5;

    WebSearchWebView webView;
    View loadingContainer;
    View errorContainer;
    View webViewContainer;
    private View retryButton;
    private View noNetworkView;
    private View noDataView;
    private View loadingAnimation;
    private TextView errorHint;
    private int failedStringRes;
    private int emptyDataStringRes;
    /**
     * Start URL from the arguments. It is also the URL the retry button reloads and the URL the
     * proxy check in onResume and the history hook use, whatever page is currently shown.
     */
    String url;
    /**
     * Fallback address that onPageFinished loads when a page under the base URL fails.
     */
    private String onlineUrl;
    private String serviceId;
    private String title;
    private String pageTitle;
    /**
     * Filled by onPause and restored into the WebView by setupViews when the view is rebuilt.
     */
    private Bundle savedState;
    /**
     * First http or base-URL page that finished loading. It is set only while null, and it decides
     * which links are handed to the listener as new pages.
     */
    private String currentPageUrl;
    /**
     * Last cookie string written to CookieManager. Shared by setSessionCookie and
     * applySessionCookie so an unchanged cookie is not set again.
     */
    private String lastCookie;
    private JsDialogHelper jsDialogHandler;
    private WebSearchPageLoadStat pageTracker;
    /**
     * URL of the load in progress. The timeout copies it into errorUrl, and reportCurrentPage
     * reports it.
     */
    String currentLoadingUrl;
    /**
     * URL that last failed. onPageStarted and onPageFinished compare against it to choose the
     * error state, and a successful finish or a retry clears it.
     */
    String errorUrl;
    ImageView progressBar;
    /**
     * Value of the animated progress loop, or -1 when no loop is running. startFakeProgress uses
     * -1 to allow only one loop at a time.
     */
    int fakeProgress = PROGRESS_NONE;
    int loadProgress;
    /**
     * Highest progress drawn since the last reset, so the bar never shrinks. It is reset to -1
     * when a page starts and when the user retries.
     */
    int maxProgressShown = PROGRESS_NONE;
    int errorType = -1;
    private int currentState = STATE_NONE;
    /**
     * State requested by a callback but not yet applied. stateHandler consumes it and resets it to
     * STATE_NONE, so several posts before it runs collapse into one change.
     */
    int pendingState;
    Timer loadTimer;
    private int fadeDuration = 1000;
    private boolean slideEnabled;
    private boolean externalLink;
    private int position;
    private boolean overlayVisible = false;
    /**
     * Lets the web view fade in only the first time the loaded state is shown.
     */
    private boolean fadeInPending = true;

    private PageEventListener listener;
    private DefaultWebHost webViewCallback;
    private RelativeLayout rootLayout;

    private WebSearchJavascriptInterface jsBridge;

    private boolean autoReload = true;
    /**
     * Reset to 0 before a retry-button reload, but not before the placeholder loads started by
     * setupViews.
     */
    int retryCount = 0;
    public JSONArray jsonResult;

    /**
     * Clears the WebView cache, including disk files, before loading so the page is fetched again.
     */
    private void loadPage(String url) {
        if (getActivity() == null) return;
        webView.clearCache(true);
        webView.loadUrl(applySessionCookie(url));
    }

    /**
     * Applies pendingState to the views. Messages that arrive after the activity is gone, or that
     * would repeat the current state, are dropped, so posting the same state twice is harmless.
     */
    @SuppressLint("HandlerLeak")
    Handler stateHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {

            if (getActivity() == null || currentState == pendingState || pendingState == STATE_NONE) {
                return;
            }

            // currentState is copied before pendingState is cleared, so a request made during the
            // switch below starts a new change and does not overwrite this one.
            currentState = pendingState;
            pendingState = STATE_NONE;

            switch (currentState) {
                case STATE_LOADING:
                    webView.setVisibility(View.INVISIBLE);
                    errorContainer.setVisibility(View.INVISIBLE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    AnimationUtil.startLoadingAnimation(loadingAnimation);
                    break;
                case STATE_ERROR:
                    webView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.INVISIBLE);
                    webViewContainer.setVisibility(View.INVISIBLE);
                    // Any errorType other than ERROR_NO_DATA, including the initial -1, shows the
                    // no-network view with a retry button.
                    switch (errorType) {
                        case ERROR_NO_NETWORK:
                        default:
                            noNetworkView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            retryButton.setVisibility(View.VISIBLE);
                            errorHint.setText(failedStringRes);
                            break;
                        case ERROR_NO_DATA:
                            noNetworkView.setVisibility(View.INVISIBLE);
                            noDataView.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.INVISIBLE);
                            errorHint.setText(emptyDataStringRes);
                            break;
                    }
                    AnimationUtil.stopLoadingAnimation(loadingAnimation);
                    break;
                case STATE_LOADED:
                    errorContainer.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.INVISIBLE);
                    AnimationUtil.stopLoadingAnimation(loadingAnimation);
                    fadeIn();
                    // On the index page, or before any page has been recorded, the web view gets
                    // no overscroll glow and no vertical fading edge.
                    if (currentPageUrl == null || currentPageUrl.startsWith(WebSearchUrls.indexPageUrl())) {
                        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        webView.setVerticalFadingEdgeEnabled(false);
                    }
                    break;
            }

        }
    };

    /**
     * Called by WebSearchWebView when it reports ready. If some progress has already been drawn
     * (bar width above zero) and no error is recorded, it shows the page at once and cancels the
     * timeout without waiting for onPageFinished.
     */
    private WebSearchWebView.ReadyListener scrollListener = new WebSearchWebView.ReadyListener() {

        @Override
        public final void onReady() {
            if (progressBar.getLayoutParams().width > 0 && TextUtils.isEmpty(errorUrl)) {
                pendingState = STATE_LOADED;
                stateHandler.sendEmptyMessage(0);
                cancelLoadTimer();
            }
        }
    };
    private Handler progressHandler = new Handler();
    private Animation fadeOutAnimation;

    /**
     * Views are wired here rather than in onCreateView because setupViews calls getView(), which
     * is only set after onCreateView returns.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            setupViews();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (null == listener) {
            // The same object from the activity's ValueProvider serves as both the page listener
            // and the web host, so the activity must implement ValueProvider and return an object
            // of both types, or these casts throw.
            listener = (PageEventListener) ((ValueProvider) activity).getValue();
        }
        if (null == webViewCallback) {
            webViewCallback = (DefaultWebHost) ((ValueProvider) activity).getValue();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdUtil.getResourceId(getActivity(), "daltedex_activity_websearch", "layout"), container, false);
        // The inflated layout is wrapped in a new RelativeLayout, so the fragment's root view is
        // the wrapper and the layout's views are found through it.
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.addView(view);
        return rootLayout;
    }

    /**
     * The timer and pending JS dialogs are cancelled first because both can still call back into
     * views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        cancelLoadTimer();

        if (this.jsDialogHandler != null) {
            this.jsDialogHandler.cancelPending();
            this.jsDialogHandler = null;
        }

        if (webView != null) {
            // From API 18 the page is replaced with about:blank; older versions use clearView.
            // Either way the page stops drawing before history and memory cache are cleared, and
            // the cache files are kept (argument false).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.loadUrl("about:blank");
            } else {
                webView.clearView();
            }

            webView.clearHistory();
            webView.clearCache(false);
        }

        super.onDestroyView();
    }

    /**
     * The WebView is destroyed only here, after onDestroyView. Listener, host and bridge
     * references are dropped only when a WebView existed.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            this.webView = null;
            this.listener = null;
            this.webViewCallback = null;
            this.jsBridge = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A new Bundle is made on every pause, so setupViews restores the state from the most
        // recent pause.
        savedState = new Bundle();
        if (webView != null) {
            webView.saveState(savedState);
            // 暂停页面中的音频/视频
            webView.loadUrl("javascript:(function() { var videos = document.querySelectorAll(\"video\"); for (var i = videos.length - 1; i >= 0; i--) { videos[i].pause(); };" +
                    "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].pause(); };})();");
        }
    }

    @Override
    public void onResume() {
        // The proxy setting follows the start URL, not the page currently shown. getActivity() is
        // dereferenced before any check, so this expects the fragment to be attached.
        if (ProxyUtil.shouldUseProxy(url)) {
            com.daltedex.webview.ProxyUtil.enableProxy(webView, ProxyUtil.pickProxyIp(),
                    8080, getActivity().getApplicationInfo().className);
        } else {
            com.daltedex.webview.ProxyUtil.disableProxy(getActivity(), getActivity().getApplicationInfo().className);
        }
        if (webView != null) {
            // 恢复页面中的音频/视频
            webView.loadUrl("javascript:(function() { var videos = document.querySelectorAll(\"video\"); for (var i = videos.length - 1; i >= 0; i--) { videos[i].play(); };" +
                    "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].play(); };})();");
        }

        super.onResume();
    }

    /**
     * Runs when the fragment is made visible or hidden, for example by a pager. Becoming visible
     * in the error state reloads the recorded page, or the start URL if none is recorded.
     */
    @Override
    public void setMenuVisibility(boolean isVisible) {
        super.setMenuVisibility(isVisible);
        if (isVisible && getActivity() != null) {
            if (currentState == STATE_ERROR) {

                webView.loadUrl(applySessionCookie(currentPageUrl == null ? url : currentPageUrl));
            } else if (currentState == STATE_LOADED) {

                webView.invalidate();
            }
        }
        // Runs on both show and hide, so the loading overlay never stays over a loaded page after
        // a visibility change.
        setOverlayVisible(false);
    }

    /**
     * Runs the same pause script as onPause on demand.
     */
    private void pauseMedia() {
        webView.loadUrl("javascript:(function() { var videos = document.querySelectorAll(\"video\"); for (var i = videos.length - 1; i >= 0; i--) { videos[i].pause(); };" +
                "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].pause(); };})();");
    }

    private void resumeMedia() {
        webView.loadUrl("javascript:(function() { var videos = document.querySelectorAll(\"video\"); for (var i = videos.length - 1; i >= 0; i--) { videos[i].play(); };" +
                "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].play(); };})();");
    }

    /**
     * Replays the current scroll position as a scroll event with identical old and new
     * coordinates, so WebSearchWebView's scroll handling runs without moving the page.
     */
    public final void notifyScrollChanged() {
        if (webView != null) {
            webView.onScrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
        }
    }

    /**
     * Chrome callbacks: title and progress updates, routing of JS dialogs to JsDialogHelper,
     * console filtering and image pickers for file inputs.
     */
    public final class WebSearchChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "onReceivedTitle:" + title);
            }
            // External-link pages never push their document title to the listener.
            if (externalLink)
                return;

            // Empty titles and the WebView's not-found title are ignored, so the last good title
            // stays on screen.
            if (!TextUtils.isEmpty(title) && !title.equals("找不到网页")) {
                pageTitle = title;
                updateTitle(pageTitle);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "onProgressChanged:" + progress);
            }
            // loadProgress stores real WebView progress for the fake progress loop and the
            // timeout. updateProgress draws it only if it beats what is already shown.
            loadProgress = progress;
            updateProgress(progress);
        }

        /**
         * Returning true means the app handles the dialog. Without a helper, cancelling the result
         * lets the page's script continue as if the dialog were dismissed.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            DebugLog.debug("onJsAlert", url);
            if (jsDialogHandler != null) {
                jsDialogHandler.showAlert(message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DebugLog.debug("onJsConfirm", url);
            if (jsDialogHandler != null) {
                jsDialogHandler.showConfirm(message, result);
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DebugLog.debug("onJsPrompt", url);
            if (jsDialogHandler != null) {
                jsDialogHandler.showPrompt(view, message, defaultValue, result);
            } else {
                result.cancel();
            }
            return true;
        }

        /**
         * Returning true with logging off marks the message as handled, so page console output is
         * not passed on to the default handler.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            if (DebugLog.enabled) {
                return super.onConsoleMessage(cm);
            }
            return true;
        }

        /**
         * Gives the upload callback to the listener before starting an image picker with request
         * code 3. onShowFileChooser uses code 5 for array callbacks, which lets the result be
         * routed apart.
         */
        private void openFileChooser(ValueCallback<Uri> uploadFile) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "openFileChooser");
            }
            listener.requestFileChooser(uploadFile);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "选择"), 3);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            openFileChooser(uploadFile);
        }

        private void openDocumentChooser(ValueCallback<Uri> uploadFile) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "openFileChooser");
            }
            listener.requestFileChooser(uploadFile);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "选择"), 3);
        }

        private void openImageChooser(ValueCallback<Uri> uploadFile) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "openFileChooser");
            }
            listener.requestFileChooser(uploadFile);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "选择"), 3);
        }

        /**
         * Array-callback version of the picker. It gives the callback to the listener's
         * requestImageCapture and returns true, so the WebView waits for that callback instead of
         * using its default chooser.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            listener.requestImageCapture(filePathCallback);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            chooser.putExtra(Intent.EXTRA_TITLE, "选择");

            getActivity().startActivityForResult(chooser, 5);
            return true;
        }
    }

    /**
     * Navigation and load-lifecycle callbacks. They feed the state machine, the timeout, progress,
     * titles and load statistics.
     */
    public final class WebSearchViewClient extends WebViewClient {

        /**
         * Decides where a link goes. Returning true consumes it, and returning false lets the
         * WebView load it in place. Checks run in order: rewrite file paths, toggle the proxy,
         * handle the app, tel and sms schemes, strip the local prefix, reject tel-style links,
         * rewrite hosts and the provider prefix, then either hand the link to the listener or load
         * the rewritten URL here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no activity or listener every link is swallowed, so nothing navigates while the
            // fragment is detached.
            if (getActivity() == null || listener == null) {
                return true;
            }

            if (DebugLog.enabled) {
                DebugLog.info(TAG, "shouldOverrideUrlLoading: " + url);
            }
            if (url.startsWith("file:///")) {
                String assetsPath = url.substring(url.lastIndexOf('/'));
                url = "file:///android_asset/CTassets/yellowpage/webpages_online" + assetsPath;
            }

            // The proxy is switched on or off per link, before the scheme checks, so any later
            // load here uses the matching setting.
            if (ProxyUtil.shouldUseProxy(url)) {
                com.daltedex.webview.ProxyUtil.enableProxy(webView, ProxyUtil.pickProxyIp(),
                        8080, getActivity().getApplicationInfo().className);
            } else {
                com.daltedex.webview.ProxyUtil.disableProxy(getActivity(), getActivity().getApplicationInfo().className);
            }

            if (url.startsWith(APP_SCHEME) && !BackIgnoreList.isIgnored(getContext(), url)) {
                // Twelve is the length of APP_SCHEME, so targetUrl is whatever follows the scheme.
                // Only local file provider targets are opened, as their index.html page with the
                // new-page flag true. Every other app-scheme link is swallowed.
                String targetUrl = url.substring(12);
                if (targetUrl.startsWith(LOCAL_FILE_PREFIX)) {
                    listener.notifyLoadResult(targetUrl + "/index.html", position, true);
                }
                return true;
            } else if (!TextUtils.isEmpty(url) && url.startsWith(TEL_SCHEME)) {

                // Dialing happens on the UI thread. An empty number after tel: is swallowed
                // without dialing.
                final String phone = url.substring(TEL_SCHEME.length());
                if (DebugLog.enabled) {
                    DebugLog.debugFormat(TAG, "[shouldOverrideUrlLoading] phone: %s", phone);
                }
                if (!TextUtils.isEmpty(phone)) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TelephonyHelper.dialNumber(getActivity(), phone);
                        }
                    });
                }
                return true;

            } else if (!TextUtils.isEmpty(url) && url.startsWith(SMS_SCHEME)) {
                if (DebugLog.enabled) {
                    DebugLog.debugFormat(TAG, "[shouldOverrideUrlLoading] sms: %s", url);
                }
                // sms links become an ACTION_SENDTO intent launched through IntentUtil, so the
                // WebView never loads them.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                IntentUtil.launchIntent(getActivity(), intent, 0);
                return true;
            }
            String pageUrl = url;
            // From here pageUrl is the working URL, without the local marker, that every rewrite
            // below builds on.
            if (pageUrl.startsWith(LOCAL_PREFIX)) {
                pageUrl = pageUrl.substring(LOCAL_PREFIX.length());
            }
            // When isNotTelLink returns false, the link is consumed with nothing loaded.
            if (!WebSearchUrls.isNotTelLink(pageUrl)) {
                return true;
            }

            String FinalUrl;
            // Hosts on the two service domains are rewritten to their OEM counterparts. Search
            // links that contain wap_transcoding keep their host.
            if (pageUrl.startsWith("http://life.service.example")) {
                pageUrl = pageUrl.replace("http://life.service.example", "http://oem.life.service.example");
            }

            if (pageUrl.startsWith("http://search.service.example") && !pageUrl.contains("wap_transcoding")) {
                pageUrl = pageUrl.replace("http://search.service.example", "http://search.oem.service.example");
            }

            // Cell info is appended before the provider-prefix check, so the prefix swap below
            // keeps the appended parameters.
            final String cellUrl = HttpChannel.appendCellInfo(pageUrl);
            // A URL that begins with the provider prefix keeps its tail under the base URL. For
            // example, prefix plus /page.html becomes base URL plus /page.html.
            if (cellUrl.startsWith(WebSearchUrls.getProviderPrefix())) {
                FinalUrl = WebSearchUrls.getBaseUrl() + cellUrl.substring(WebSearchUrls.getProviderPrefix().length());
            } else {
                FinalUrl = cellUrl;
            }

            // 首页点击计数，最多记录5次
            if (currentPageUrl != null && currentPageUrl.equals(WebSearchUrls.indexPageUrl())) {
                // The counter only grows when UsageUtil reports that the event was recorded, so a
                // failed record can be tried again on the next click.
                int count = PrefUtil.readInt("effective_click_index_count");
                if (count < 5) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("title", "action_click_index_item");
                    boolean isRecorded = UsageUtil.getIns().record(
                            "oem_effective_activate",
                            "yellowpage", args);
                    if (isRecorded) {
                        count++;
                        PrefUtil.putInt2("effective_click_index_count", count);
                    }
                }
            }

            // For a normal page, an http or base-URL link that differs from the current page and
            // is not on the ignore list goes to the listener as a new page (flag false) instead of
            // loading here.
            if (!externalLink) {
                if ((FinalUrl.startsWith("http") || FinalUrl.startsWith(WebSearchUrls.getBaseUrl()))
                        && currentPageUrl != null && !currentPageUrl.equals(FinalUrl) && !BackIgnoreList.isIgnored(getContext(), url)) {
                    listener.notifyLoadResult(FinalUrl, position, false);
                    return true;
                }
            } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD
                    && Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1) {

                // On external pages outside API 9 and 10, links to one specific https host go to
                // the listener with the new-page flag true.
                if (FinalUrl.toLowerCase(Locale.US).startsWith("https://jhs.m.taobao.com")) {
                    listener.notifyLoadResult(FinalUrl, position, true);
                    return true;
                }

                // Non-http schemes are handed to the system as ACTION_VIEW in a new task. The link
                // is consumed whether or not an activity was found.
                if (!FinalUrl.toLowerCase(Locale.US).startsWith("http") && !FinalUrl.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(FinalUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        if (DebugLog.enabled) {
                            DebugLog.error("ActivityNotFoundException -load url from ExternalLinkWebActivity ", FinalUrl);
                        }
                        // 判断是否为淘点点的链接无法处理。
                        if (FinalUrl.equals("taobaocoupon://index")) {
                            // If the app for one specific custom scheme is missing, a fixed
                            // fallback page is loaded in this WebView instead.
                            String url_del = "http://search.service.example/page/tdd_not_exist.html";
                            webView.loadUrl(applySessionCookie(url_del));
                        }
                    }
                    return true;
                }
            } else if (FinalUrl.startsWith("http://www.dianping.com")) {
                // Reached only for external pages on API 9 or 10, where links to one desktop host
                // are sent to its mobile host.
                String newUrl = FinalUrl.replace("http://www.dianping.com", "http://m.dianping.com");
                webView.loadUrl(applySessionCookie(newUrl));
                return true;
            }

            // Any rewrite above makes FinalUrl differ from the original link, so the new URL is
            // loaded here with the cookie applied. Otherwise the default handling decides.
            if (!FinalUrl.equals(url)) {
                webView.loadUrl(applySessionCookie(FinalUrl));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, FinalUrl);
        }

        /**
         * Failures are not shown here. The failing URL is stored so the later onPageStarted or
         * onPageFinished for that URL chooses the error state.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "onReceivedError errorCode:%d; description:%s, failingUrl:%s", errorCode, description, failingUrl);
            }
            pageTracker.setErrorCode(errorCode);
            WebSearchFragment.this.errorUrl = failingUrl;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any request whose certificate fails validation, so such pages end
            // as load errors.
            handler.cancel();
        }

        /**
         * Resets drawn progress, starts the fake loop, picks the loading or error state, starts
         * the 20-second timeout, and blocks network images until the page finishes.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 收起软键盘
            if (Build.VERSION.SDK_INT == 19) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }

            // Resetting the high-water mark lets the bar start again from zero for the new page.
            maxProgressShown = PROGRESS_NONE;
            startFakeProgress();

            currentLoadingUrl = url;
            boolean hasError = false;
            // A start for the URL that just failed, or for any URL beginning with data, goes
            // straight to the error view instead of loading.
            if (errorUrl != null && errorUrl.equals(url)) {
                hasError = true;
            }
            if (url.startsWith("data")) {
                if (!hasError) {
                    DebugLog.info(TAG, "android 4.4.3 hardcode to forbid this case");
                    hasError = true;
                }

            }
            if (hasError) {
                updateTitle("");
                ((WebSearchWebView) view).setLoadFailed(true);
                pendingState = STATE_ERROR;
                errorType = ERROR_NO_NETWORK;
                stateHandler.sendEmptyMessage(0);
            } else {
                ((WebSearchWebView) view).setLoadFailed(false);
                pendingState = STATE_LOADING;
                stateHandler.sendEmptyMessage(0);
            }

            // Clears any result stored for the previous page.
            WebSearchFragment.this.jsonResult = null;
            pageTracker.onPageStart(url);
            startLoadTimer();

            // Network images stay blocked until onPageFinished allows them again, so text can
            // render first.
            view.getSettings().setBlockNetworkImage(true);

            super.onPageStarted(view, url, favicon);
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "onPageStarted url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            // Reports the fragment's start URL, not the page that is starting.
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().webPageOpened(WebSearchFragment.this.url);
            }
        }

        /**
         * Ends progress and the timeout. A failed local page falls back to onlineUrl once.
         * Otherwise it shows the error or the loaded state, installs the history hook, notifies
         * tab switches, and records the first real page as currentPageUrl.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            fadeOutProgress();
            // From API 19 the title is also read here, using the same filter as onReceivedTitle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title) && !title.equals("找不到网页")) {
                    pageTitle = title;
                    updateTitle(pageTitle);
                }
            }
            // The failure check matches onPageStarted, so a page that failed at start stays failed
            // at finish.
            boolean hasError = false;
            if (errorUrl != null && errorUrl.equals(url)) {
                hasError = true;
            }
            if (url.startsWith("data")) {
                if (!hasError) {
                    DebugLog.info("WebViewClient", "android 4.4.3 hardcode to forbid this case");
                    hasError = true;
                }

            }
            // Both the timeout and the image block end here, whatever the outcome.
            cancelLoadTimer();
            view.getSettings().setBlockNetworkImage(false);

            if (hasError) {
                // 本地页面加载失败时改为加载线上地址
                if (errorUrl != null && errorUrl.startsWith(WebSearchUrls.getBaseUrl()) && !TextUtils.isEmpty(onlineUrl)) {
                    // Only failures under the base URL fall back, and only when an online address
                    // was passed in. The return skips the error view, because the new load starts
                    // a fresh cycle.
                    DebugLog.info(TAG, "begin load onlineUrl");
                    webView.loadUrl(applySessionCookie(onlineUrl));
                    return;
                }
                updateTitle("");
                ((WebSearchWebView) view).setLoadFailed(true);
                pendingState = STATE_ERROR;
                errorType = ERROR_NO_NETWORK;
                stateHandler.sendEmptyMessage(0);
            } else {
                // Success clears the recorded failure, so a later visit to the same URL is not
                // treated as an error.
                errorUrl = null;
                pendingState = STATE_LOADED;
                ((WebSearchWebView) view).setLoadFailed(false);
                stateHandler.sendEmptyMessage(0);
                injectHistoryHook();

                // On the slide-enabled page at position 1, finishing any index URL tells the
                // listener whether the recorded index page itself loaded (true) or another index
                // variant (false).
                if (slideEnabled
                        && position == 1
                        && currentPageUrl != null
                        && url.startsWith(WebSearchUrls.indexPageUrl())
                        && currentPageUrl.startsWith(WebSearchUrls.indexPageUrl())) {
                    if (currentPageUrl.equals(url)) {
                        listener.onTabSwitched(true);
                    } else {
                        listener.onTabSwitched(false);
                    }
                }
                // A page becomes currentPageUrl only if none is recorded yet and it is http or
                // under the base URL. On slide-enabled position 1 it must also be an index page.
                if (currentPageUrl == null && (url.startsWith("http") || url.startsWith(WebSearchUrls.getBaseUrl()))
                        && (!slideEnabled || position != 1 || url.startsWith(WebSearchUrls.indexPageUrl()))) {
                    currentPageUrl = url;
                }
            }

            // Load statistics are recorded for success and failure alike.
            pageTracker.onPageLoaded(url, false, false);

            super.onPageFinished(view, url);
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "onPageFinished url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().webPageLoaded(WebSearchFragment.this.url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "onLoadResource url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "doUpdateVisitedHistory url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (DebugLog.enabled) {
                DebugLog.debug(TAG, "shouldInterceptRequest url:" + url + "(" + System.currentTimeMillis() + ")");
            }
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            return response;
        }
    }

    /**
     * Titles go to the listener's openUrl. The updates with "" on errors clear the shown title.
     */
    private void updateTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        if (listener != null) {

            listener.openUrl(title);
        }
    }

    /**
     * Wraps history.back and history.go so each step is reported through
     * window.CTKJavaScriptHandler.go before the original runs. Numeric arguments pass as numbers
     * and others become 0, so history.go("-2") reports -2 and history.go("abc") reports 0. The
     * skip check looks at the fragment's start URL, not the page shown.
     */
    private void injectHistoryHook() {
        // 拦截 history.back / history.go 并通知客户端
        if (!url.contains("touch.qunar.com/h5/flight")) {
            webView.loadUrl("javascript:(function(){\n" +
                    "    var _back = history.back;\n" +
                    "    history.back = function(a){\n" +
                    "        window.CTKJavaScriptHandler.go(-1);\n" +
                    "        _back.call(history,a);\n" +
                    "    };\n" +
                    "\n" +
                    "    var _go = history.go;\n" +
                    "    history.go = function(a){\n" +
                    "        if(!(/^[0-9-]*$/g.test(a))){\n" +
                    "            a = 0;\n" +
                    "        }else{\n" +
                    "            a = Number(a);\n" +
                    "        }\n" +
                    "        window.CTKJavaScriptHandler.go(a);\n" +
                    "        _go.call(history,a);\n" +
                    "    }\n" +
                    "})();");
        }
    }

    /**
     * Writes the stored service cookie, with an Expires attribute, for the start URL. Cookies are
     * always accepted, but an empty cookie or one equal to lastCookie writes nothing.
     */
    private void setSessionCookie() {
        String cookie = PrefUtil.readString("phone_service_cookie");
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        if (cookie.equals(this.lastCookie)) {
            return;
        }
        this.lastCookie = cookie;
        // A trailing semicolon is added so the Expires attribute is joined as a separate cookie
        // attribute.
        if (!cookie.endsWith(";")) {
            cookie += ";";
        }
        Date date = new Date();
        long milliseconds = date.getTime();
        milliseconds += 1471228928L;// about 17 days
        date.setTime(milliseconds);
        String Expires = date.toGMTString();
        cookie += ("Expires=" + Expires);
        cookieManager.setCookie(this.url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Matches the same literal tokens as the PLACEHOLDER constants, so any URL that needs
     * substitution goes through loadWithRetry.
     */
    private static boolean hasPlaceholder(String url) {
        return url.contains("@@@@") || url.contains("CITY_NULL") || url.contains("LAT_NULL") || url.contains("LON_NULL") || url.contains("ADDR_NULL");
    }

    /**
     * Fills every placeholder it can on each pass. If any value is still missing and the network
     * is up, it asks for that value, posts itself again 1 s later and counts the attempt. With no
     * network, or after the retry limit, it shows the no-network error. Once all values are filled
     * it loads the URL.
     */
    private void loadWithRetry(final String url) {
        Runnable task = new Runnable() {
            public void run() {
                if (retryCount <= MAX_RETRY_COUNT) {
                    boolean needRetry = false;
                    int retryType = -1;
                    // Each pass starts again from the original URL, so values found on an earlier
                    // pass are filled in again.
                    String urlToLoad = url;
                    String var;
                    // A missing auth token sets retryType 0. Any missing location value sets 1,
                    // and a later missing value overwrites the type set before it.
                    if (urlToLoad.contains(PLACEHOLDER_ID)) {
                        if (!TextUtils.isEmpty((var = Activator.getAuthToken()))) {
                            urlToLoad = urlToLoad.replace(PLACEHOLDER_ID, var);
                        } else {
                            needRetry = true;
                            retryType = 0;
                        }
                    }
                    if (urlToLoad.contains(PLACEHOLDER_CITY)) {
                        if (!TextUtils.isEmpty((var = LocateManager.getInstance().getCity()))) {
                            urlToLoad = urlToLoad.replace(PLACEHOLDER_CITY, var);
                        } else {
                            needRetry = true;
                            retryType = 1;
                        }
                    }
                    if (urlToLoad.contains(PLACEHOLDER_LAT)) {
                        if (!TextUtils.isEmpty((var = LocateManager.getInstance().getLatitude()))) {
                            urlToLoad = urlToLoad.replace(PLACEHOLDER_LAT, var);
                        } else {
                            needRetry = true;
                            retryType = 1;
                        }
                    }
                    if (urlToLoad.contains(PLACEHOLDER_LON)) {
                        if (!TextUtils.isEmpty((var = LocateManager.getInstance().getLongitude()))) {
                            urlToLoad = urlToLoad.replace(PLACEHOLDER_LON, var);
                        } else {
                            needRetry = true;
                            retryType = 1;
                        }
                    }
                    if (urlToLoad.contains(PLACEHOLDER_ADDR)) {
                        if (!TextUtils.isEmpty((var = LocateManager.getInstance().getAddress()))) {
                            urlToLoad = urlToLoad.replace(PLACEHOLDER_ADDR, var);
                        } else {
                            needRetry = true;
                            retryType = 1;
                        }
                    }
                    if (needRetry) {
                        if (NetworkUtil.isNetworkConnected(getActivity())) {
                            if (DebugLog.enabled)
                                Log.e("jdoe", "needretry currentRetryTime: " + retryCount + " retryType: " + retryType);
                            // Type 0 queues an activation command and type 1 restarts location
                            // updates, so the next pass has a chance of finding the value.
                            switch (retryType) {
                                case 0:
                                    ActivateCmd cmd = new ActivateCmd("new");
                                    if (PostProcessor.getInstance() != null) {
                                        PostProcessor.getInstance().insertCmd(cmd);
                                    }
                                    break;
                                case 1:
                                    TouchLifeManager.getInstance().startLocationUpdates();
                                    break;
                            }
                            // retryCount rises after the repost. Starting from 0, passes run with
                            // counts 0 through 5 and the seventh run shows the error.
                            stateHandler.postDelayed(this, 1000);
                            retryCount++;
                            return;
                        } else {
                            // Without network, a missing value ends the retries at once with the
                            // no-network error.
                            if (DebugLog.enabled) Log.e("jdoe", "needretry no net");
                            pendingState = STATE_ERROR;
                            errorType = ERROR_NO_NETWORK;
                            stateHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // Every placeholder was filled, so the final URL loads with the cookie and
                        // proxy handling of applySessionCookie.
                        if (DebugLog.enabled) Log.e("jdoe", "needretry is false " + urlToLoad);
                        if (webView != null) {
                            webView.loadUrl(applySessionCookie(urlToLoad));
                        }
                    }
                } else {
                    // The retry limit has been passed, so the loading view gives way to the
                    // no-network error.
                    if (DebugLog.enabled) Log.e("jdoe", "currentRetryTime is greater than 5!");
                    pendingState = STATE_ERROR;
                    errorType = ERROR_NO_NETWORK;
                    stateHandler.sendEmptyMessage(0);
                }
                // Any repeat of this task still queued is removed, so only one instance stays
                // pending.
                stateHandler.removeCallbacks(this);
            }
        };
        stateHandler.post(task);
    }

    /**
     * Returns the URL to load and, as a side effect, writes the session cookie for it. URLs
     * outside the proxy come back unchanged. Proxied URLs gain a client id, and the returned URL
     * keeps that id even when there is no cookie to set.
     */
    public final String applySessionCookie(String url) {
        if (!ProxyUtil.shouldUseProxy(url)) {
            DebugLog.error(TAG, "refreshSessionId: PROXY DISABLE");
            return url;
        }
        url = ProxyUtil.appendClientId(url);
        String cookie = PrefUtil.getString("phone_service_cookie", "");

        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // An empty stored cookie sets nothing but still returns the URL with the client id.
        if (TextUtils.isEmpty(cookie)) {
            return url;
        }
        if (!cookie.endsWith(";")) {
            cookie += ";";
        }

        int hostEnd = url.indexOf('/', 10);
        if (hostEnd < 0) {
            hostEnd = url.indexOf('?', 10);
        }
        if (hostEnd < 0) {
            hostEnd = url.length();
        }
        // The origin goes through ProxyUtil.decryptText, and the result is sent as the JSESSIONID
        // cookie value.
        String cid = ProxyUtil.decryptText(url.substring(0, hostEnd));

        cookie += ("JSESSIONID=" + cid);
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "refreshSessionId");
        }

        // The JSESSIONID is part of the compared string, so the cookie is written again whenever
        // the origin changes it.
        if (cookie.equals(this.lastCookie)) {
            return url;
        }
        this.lastCookie = cookie;
        if (!cookie.endsWith(";")) {
            cookie += ";";
        }
        Date date = new Date();
        long milliseconds = date.getTime();
        milliseconds += 1471228928L;// about 17 days
        date.setTime(milliseconds);
        String Expires = date.toGMTString();
        cookie += ("Expires=" + Expires);
        // Unlike setSessionCookie, the cookie is scoped to the URL being loaded, not the start
        // URL.
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
        return url;
    }

    /**
     * Only one timeout exists at a time. A new page start cancels the old timer before scheduling
     * a fresh one-shot task.
     */
    private void startLoadTimer() {
        if (DebugLog.enabled) DebugLog.debug(TAG, "setupTimer");
        // Cancelled Timer objects cannot be reused, so a new Timer is created each time.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer.purge();
        }
        loadTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread. When real progress is still below 100, it
                // cancels its own timer and moves the failure to the UI thread.
                if (loadProgress < 100) {
                    loadTimer.cancel();
                    loadTimer.purge();

                    // Skipped when the fragment has lost its activity. The inner webView null
                    // check covers the view being destroyed before the runnable runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (webView == null) {
                                    return;
                                }
                                // Recording the stalled URL as failed makes the finish callback
                                // that follows stopLoading also choose the error state.
                                errorUrl = currentLoadingUrl;
                                webView.stopLoading();
                                webView.setLoadFailed(true);
                                pendingState = STATE_ERROR;
                                errorType = ERROR_NO_NETWORK;
                                stateHandler.sendEmptyMessage(0);
                            }
                        });
                    }
                }
            }
        };
        // 最多不超过20秒
        loadTimer.schedule(timerTask, 20000);
    }

    /**
     * Safe to call repeatedly. Cancelling an already cancelled Timer does nothing.
     */
    private void cancelLoadTimer() {
        if (this.loadTimer != null) {
            this.loadTimer.cancel();
            this.loadTimer.purge();
        }
    }

    /**
     * Reads arguments, finds views by resource name, wires the WebView through WebViewManager, and
     * starts the first load 100 ms later. It must run after the view exists, because it calls
     * getView().
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void setupViews() {
        // Stops when detached, or when the stored listener is no longer the activity's current
        // value object.
        if (isDetached()) {
            return;
        }

        if (listener != null && listener != ((ValueProvider) getActivity()).getValue()) {

            return;
        }

        // Expected argument keys are url, onlineUrl, serviceId, pos, title, slide and external. A
        // missing url leaves the title set but wires no views.
        Bundle args = getArguments();
        String url = args.getString("url");
        String onlineUrl = args.getString("onlineUrl");
        serviceId = args.getString("serviceId");
        position = args.getInt("pos");
        title = args.getString("title");
        slideEnabled = args.getBoolean("slide");
        externalLink = args.getBoolean("external");

        // The title from the arguments is shown before the page loads, and a page title later
        // replaces it.
        updateTitle(title);

        if (TextUtils.isEmpty(url)) {
            DebugLog.error(TAG, "WebSearchFragment getArguments url is null");
            return;
        }

        this.url = url;
        if (!TextUtils.isEmpty(onlineUrl)) {
            this.onlineUrl = onlineUrl;
        }

        retryButton = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_error_retry", "id"));
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry clears the failure and resets the bar to zero. From API 19 it stops here
                // if background tasks are not allowed, so the error view stays on screen.
                WebSearchFragment.this.errorUrl = null;
                maxProgressShown = PROGRESS_NONE;
                updateProgress(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !BackgroundTaskUtil.isBackgroundTaskAllowed()) {
                    if (DebugLog.enabled) {
                        DebugLog.info(TAG, "NetworkUnavailable, can not use reload");
                    }
                    return;

                }
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "can use reload");
                }
                // Views are switched to loading by hand, because stateHandler ignores a request
                // for the state it is already in.
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.INVISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
                webViewContainer.setVisibility(View.VISIBLE);
                // Retry reloads the start URL, using placeholder substitution with a fresh retry
                // count when it has tokens.
                if (hasPlaceholder(WebSearchFragment.this.url)) {
                    retryCount = 0;
                    loadWithRetry(WebSearchFragment.this.url);
                } else {
                    if (webView != null) {
                        webView.loadUrl(applySessionCookie(WebSearchFragment.this.url));
                    }
                }
            }
        });

        loadingContainer = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_loading_container", "id"));

        loadingAnimation = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_loading_animation", "id"));

        errorContainer = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_error_container", "id"));

        webViewContainer = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "webview_container", "id"));

        noNetworkView = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_error_nonetwork", "id"));
        noDataView = getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_error_nodata", "id"));

        errorHint = (TextView) errorContainer.findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_error_hint", "id"));

        // These fields hold string resource ids for the error hint, looked up by name like the
        // views.
        failedStringRes = ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_websearch_failed", "string");
        emptyDataStringRes = ResourceIdUtil.getResourceId(
                getActivity(), "daltedex_websearch_empty_data_failed", "string");

        webView = (WebSearchWebView) getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "websearch_webview", "id"));
        progressBar = (ImageView) getView().findViewById(ResourceIdUtil.getResourceId(
                getActivity(), "progress_bar", "id"));

        // One OEM name swaps the progress bar drawable.
        String oem_name = PrefUtil.readString("OEM_NAME");
        if ("oem_partner".equals(oem_name)) {
            progressBar.setImageResource(ResourceIdUtil.getResourceId(
                    getActivity(), "daltedex_progress_feixun", "drawable"));
        }

        // Restores history saved by onPause, so a rebuilt view returns to where it was.
        if (savedState != null) {
            webView.restoreState(savedState);
        }

        // The manager attaches both clients and the JavaScript bridge, then receives the web host
        // object.
        WebViewManager webViewManager = new WebViewManager();
        webViewManager.attachWebView(webView);
        webViewManager.setWebViewClient(new WebSearchViewClient());
        webViewManager.setWebChromeClient(new WebSearchChromeClient());

        // If onAttach did not set the host, both host and listener are taken from the activity
        // here.
        if (null == webViewCallback) {
            webViewCallback = (DefaultWebHost) ((ValueProvider) getActivity()).getValue();
            listener = (PageEventListener) ((ValueProvider) getActivity()).getValue();
        }
        jsBridge = new WebSearchJavascriptInterface();
        webViewManager.setJavascriptBridge(jsBridge);
        webViewManager.sendMessage(webViewCallback);
        webView.setListener(scrollListener);
        jsDialogHandler = new JsDialogHelper(getActivity());
        pageTracker = new WebSearchPageLoadStat(getActivity());
        // After a view rebuild the recorded page is loaded again instead of the start URL.
        final String startUrl = currentPageUrl == null ? this.url : currentPageUrl;
        // Runs before any page loads. The hook that stays in effect is installed again by
        // onPageFinished after each successful load.
        injectHistoryHook();

        // 足迹页没有历史记录时直接显示空数据
        if (startUrl != null && startUrl.contains("footprint.html")) {
            // The history check only runs when DataProvider is initialized. Empty or null history
            // shows the no-data view, records the start URL as the current page, and skips
            // loading.
            if (DataProvider.isInitialized()) {
                List result = DataProvider.getInstance().getHistory();
                if (result == null || result.size() == 0) {
                    currentPageUrl = url;
                    pendingState = STATE_ERROR;
                    errorType = ERROR_NO_DATA;
                    stateHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }

        // The proxy is set before the delayed load, so the first request uses the matching route.
        if (ProxyUtil.shouldUseProxy(startUrl)) {
            com.daltedex.webview.ProxyUtil.enableProxy(webView, ProxyUtil.pickProxyIp(),
                    8080, getActivity().getApplicationInfo().className);
            // The load waits 100 ms on a Handler bound to the current thread, and does nothing if
            // the WebView was destroyed in that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (hasPlaceholder(startUrl)) {
                            loadWithRetry(startUrl);
                        } else {
                            if (webView != null) {
                                webView.loadUrl(applySessionCookie(startUrl));
                            }
                        }
                        // The loading state is requested after the load call, and onPageStarted
                        // may request it again. stateHandler applies it only once.
                        pendingState = STATE_LOADING;
                        stateHandler.sendEmptyMessage(0);
                    }
                }
            }, 100);
        } else {
            com.daltedex.webview.ProxyUtil.disableProxy(getActivity(), getActivity().getApplicationInfo().className);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (hasPlaceholder(startUrl)) {
                            loadWithRetry(startUrl);
                        } else {
                            if (webView != null) {
                                webView.loadUrl(applySessionCookie(startUrl));
                            }
                        }
                        pendingState = STATE_LOADING;
                        stateHandler.sendEmptyMessage(0);
                    }
                }
            }, 100);
        }
    }

    /**
     * Sends the last accepted page title to the listener again, for example after another page
     * changed the shared title.
     */
    public void refreshTitle() {
        updateTitle(pageTitle);
    }

    /**
     * Draws progress as a share of screen width. On a 1080 px screen, 40 gives a 432 px wide bar.
     */
    public final void updateProgress(int progress) {
        if (getActivity() == null) {
            return;
        }

        // Values at or below the largest drawn so far are ignored, so the real and fake sources
        // can both call this without the bar moving back.
        if (progress <= maxProgressShown) {
            return;
        }

        maxProgressShown = progress;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        params.width = (int) ((progress / 100f) * maxWidth);
        progressBar.setLayoutParams(params);
    }

    /**
     * Starts a 15 ms loop that pulls the fake value up to real progress, or lets it creep ahead by
     * 2 per tick while below 95 and below 1.5 times real progress. With real progress at 10, it
     * goes 10, 12, 14, 16 and then waits.
     */
    public final void startFakeProgress() {
        // A running loop (fakeProgress not -1) is left alone, and nothing starts before the bar
        // view exists.
        if (fakeProgress != PROGRESS_NONE) {
            return;
        } else if (progressBar == null) {
            return;
        }

        // A fade still running from the last page is cancelled so it does not hide the new bar.
        if (fakeProgress == PROGRESS_NONE && fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
        }

        progressHandler.postDelayed(new Runnable() {

            public void run() {
                // Removes any other queued copy of this runnable, so only one tick is pending at a
                // time.
                progressHandler.removeCallbacks(this);

                if (loadProgress > fakeProgress) {
                    fakeProgress = loadProgress;
                } else if (fakeProgress < MAX_AUTO_PROGRESS &&
                        fakeProgress < loadProgress * 1.5) {
                    fakeProgress += 2;
                }

                // The loop stops for good once the activity is gone, and fakeProgress keeps its
                // last value.
                if (getActivity() != null) {
                    if (fakeProgress < PROGRESS_COMPLETE) {
                        updateProgress(fakeProgress);
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressHandler.postDelayed(this, FRAME_DELAY_MS);
                    } else {
                        // Real progress of 100 ends the loop. fakeProgress returns to -1 so the
                        // next page can start a new loop, and the bar is drawn full before it
                        // fades.
                        fakeProgress = PROGRESS_NONE;
                        updateProgress(PROGRESS_COMPLETE);
                        fadeOutProgress();
                    }
                }

            }
        }, FRAME_DELAY_MS);
    }

    /**
     * The animation is posted, so it starts after the current callback finishes.
     */
    public final void fadeOutProgress() {
        if (fadeOutAnimation == null) {
            initFadeOut();
        }
        new Handler().post(new Runnable() {

            public void run() {
                progressBar.startAnimation(fadeOutAnimation);
            }
        });
    }

    /**
     * Fades from opaque to transparent over fadeDuration (1000 ms), then hides the bar so it takes
     * no touches or space.
     */
    private void initFadeOut() {
        fadeOutAnimation = new AlphaAnimation(1.0f, 0f);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.GONE);
            }
        });
        fadeOutAnimation.setDuration(fadeDuration);
    }

    /**
     * Fades the web view in over 800 ms. fadeInPending limits this to the first loaded state of
     * the fragment's life.
     */
    private void fadeIn() {
        if (!fadeInPending) {
            return;
        }

        fadeInPending = false;
        AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(800);
        webView.startAnimation(fadeAnimation);
    }

    /**
     * Only acts in the loaded state. The overlayVisible flag makes repeated show or hide requests
     * do nothing until the opposite request comes.
     */
    public final void setOverlayVisible(boolean visible) {
        if (currentState == STATE_LOADED) {
            if (visible && !overlayVisible) {
                overlayVisible = true;
                webView.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            } else if (!visible && overlayVisible) {
                overlayVisible = false;
                webView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports the load in progress with the last flag set to true, where onPageFinished passes
     * false.
     */
    public final void reportCurrentPage() {
        pageTracker.onPageLoaded(currentLoadingUrl, false, true);
    }

    public final WebView getWebView() {
        return webView;
    }

    /**
     * Calls the page's own clearAll function, then shows the no-data view without a retry button.
     */
    public final void clearPage() {
        webView.loadUrl("javascript:clearAll()");
        pendingState = STATE_ERROR;
        errorType = ERROR_NO_DATA;
        stateHandler.sendEmptyMessage(0);
    }
}
