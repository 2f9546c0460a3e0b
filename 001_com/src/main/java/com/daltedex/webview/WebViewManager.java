/*
 * Sets up a BSWebView: attachWebView stores the view, then applies view options, WebSettings,
 * plain WebViewClient and WebChromeClient instances and a new PhoneServiceJsInterface, in that
 * order. Every method that touches the view returns early when none is attached, so calls made
 * before attachWebView have no effect. The bridge is registered only on API 17 or higher, where it
 * receives the view and a DefaultWebHost; below that JavaScript is turned off. Nested listeners
 * consume long presses, move focus on touch for API 10, and hand downloads to a VIEW intent.
 */
package com.daltedex.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltedex.pref.PrefUtil;

public final class WebViewManager
{

    public static final String TAG = "BSWebViewManager";
    private static final String GEOLOCATION_DIR = "geolocation";
    /**
     * Appended to the WebView's default user agent string in applyWebSettings.
     */
    private static final String PROXY_USER_AGENT_SUFFIX = " Proxy/cootekservice";
    private static final String WEB_SEARCH_DB_DIR = "websearchDB";
    /**
     * Name under which pages reach the bridge as a global JavaScript object.
     */
    private static final String JS_HANDLER_NAME = "CTKJavaScriptHandler";
    /**
     * Android API levels compared against Build.VERSION.SDK_INT below.
     */
    private static final int SDK_ECLAIR_MR1 = 7;
    private static final int SDK_GINGERBREAD_MR1 = 10;
    private static final int SDK_HONEYCOMB = 11;
    private static final int SDK_JELLY_BEAN = 16;
    private static final int SDK_JELLY_BEAN_MR1 = 17;
    private static final int SDK_KITKAT = 19;
    private static final int SDK_LOLLIPOP = 21;
    private static final int TEXT_ZOOM_PERCENT = 100;
    private static final int DEFAULT_FONT_SIZE = 16;
    public static final int DEFAULT_FIXED_FONT_SIZE = 13;
    /**
     * Stays null until setJavascriptBridge succeeds on API 17 or higher; sendMessage ignores hosts
     * until then.
     */
    private PhoneServiceJsInterface jsBridge;
    /**
     * Package-private so the nested listeners can reach the view through their owner field.
     */
    BSWebView webView;

    public WebViewManager()
    {
    }


    public final void attachWebView(BSWebView aWebView)
    {
        // Settings are applied before the bridge because setJavascriptBridge may turn JavaScript
        // off below API 17; in the other order applyWebSettings would switch it back on.
        webView = aWebView;
        applyViewSettings();
        applyWebSettings();
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setJavascriptBridge(new PhoneServiceJsInterface());
    }

    private void applyViewSettings()
    {
        if(webView == null)
        {
            return;
        }
        // 0 is SCROLLBARS_INSIDE_OVERLAY and 2 is OVER_SCROLL_NEVER.
        webView.setScrollBarStyle(0);
        webView.setOverScrollMode(2);
        if(android.os.Build.VERSION.SDK_INT == SDK_GINGERBREAD_MR1)
        {
            // 130 is View.FOCUS_DOWN; on API 10 alone the view takes focus now and again on each
            // touch.
            webView.requestFocus(130);
            webView.setOnTouchListener(new FocusOnTouchListener(this));
        }
        webView.setDownloadListener(new UrlViewDownloadListener(this));
        webView.setOnLongClickListener(new LongClickConsumer(this));
        if(android.os.Build.VERSION.SDK_INT >= SDK_HONEYCOMB && !PrefUtil.getBoolean("ENABLE_HARDWARE_ACCELERATE"))
        {
            // 1 is LAYER_TYPE_SOFTWARE: on API 11 and higher rendering drops to software unless
            // the ENABLE_HARDWARE_ACCELERATE preference is true.
            webView.setLayerType(1, null);
        }
    }
    /**
     * @apiNote
     * Registers the bridge as the WebView's JavaScript interface.
     * Below API 17 JavaScript is disabled instead.
     *
     * @param JavascriptBridge: set the bridge to the WebView
     */
    public final void setJavascriptBridge(PhoneServiceJsInterface JavascriptBridge)
    {
        if(webView == null)
        {
            return;
        }
        if(android.os.Build.VERSION.SDK_INT < SDK_JELLY_BEAN_MR1)
        {
            webView.getSettings().setJavaScriptEnabled(false);
            return;
        }
        jsBridge = JavascriptBridge;
        // Clears any interface already under this name before adding the new bridge.
        webView.removeJavascriptInterface(JS_HANDLER_NAME);
        webView.addJavascriptInterface(jsBridge, JS_HANDLER_NAME);
        jsBridge.setWebView(webView);
        // Each newly set bridge starts with a DefaultWebHost; callers may replace it later through
        // sendMessage.
        sendMessage(new DefaultWebHost());
    }

    /**
     * @apiNote: passes the host to the JavaScript bridge, if one is set
     *
     * @param webHost: the WebHost the bridge works with
     */
    public final void sendMessage(WebHost webHost)
    {
        if (jsBridge != null){
            jsBridge.setHost(webHost);
        }
    }

    /**
     * @apiNote: sets the WebViewClient of the attached WebView
     */
    public final void setWebViewClient(WebViewClient client)
    {
        if(webView == null)
        {
            return;
        } else
        {
            webView.setWebViewClient(client);
            return;
        }
    }

    /**
     * @apiNote: sets the WebChromeClient of the attached WebView
     */
    public final void setWebChromeClient(WebChromeClient webChromeClient)
    {
        if(webView == null)
        {
            return;
        } else
        {
            webView.setWebChromeClient(webChromeClient);
            return;
        }
    }

    private void applyWebSettings()
    {
        if(webView == null)
        {
            return;
        } else
        {
            WebSettings settings = webView.getSettings();
            settings.setGeolocationEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setLightTouchEnabled(true);
            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSaveFormData(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
            settings.setTextZoom(TEXT_ZOOM_PERCENT);
            settings.setDefaultFontSize(DEFAULT_FONT_SIZE);
            settings.setDefaultFixedFontSize(DEFAULT_FIXED_FONT_SIZE);
            settings.setNeedInitialFocus(false);
            settings.setSupportMultipleWindows(false);
            // getDir with mode 0 (MODE_PRIVATE) creates the folder in app-private storage if
            // needed.
            settings.setGeolocationDatabasePath(webView.getContext().getDir(GEOLOCATION_DIR, 0).getPath());
            settings.setUserAgentString((new StringBuilder(settings.getUserAgentString())).append(PROXY_USER_AGENT_SUFFIX).toString());
            settings.setAppCacheEnabled(false);
            // -1 is LOAD_DEFAULT, the WebView's normal cache policy.
            settings.setCacheMode(-1);
            settings.setAllowFileAccess(true);
        }
        if(android.os.Build.VERSION.SDK_INT >= SDK_JELLY_BEAN)
        {
            // File access stays on, but from API 16 pages loaded from file URLs cannot read other
            // files or any other origin.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if(android.os.Build.VERSION.SDK_INT >= SDK_ECLAIR_MR1)
        {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Web databases and DOM storage are kept in a private websearchDB folder.
            webView.getSettings().setDatabasePath(webView.getContext().getDir(WEB_SEARCH_DB_DIR, 0).getPath());
        }
        if(android.os.Build.VERSION.SDK_INT >= SDK_HONEYCOMB)
        {
            webView.getSettings().setAllowContentAccess(true);
        }
        if(PrefUtil.getBoolean("ENABLE_DEBUG_SERVER") && android.os.Build.VERSION.SDK_INT >= SDK_KITKAT)
        {
            // This static switch turns on remote debugging for every WebView in the process, only
            // when the ENABLE_DEBUG_SERVER preference is set on API 19 or higher.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if(android.os.Build.VERSION.SDK_INT >= SDK_LOLLIPOP)
        {
            // From API 21 HTTPS pages may not load HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        return;
    }

    /**
     * Returning true consumes every long press, so the WebView's own long-press handling never
     * runs.
     */
    static final class LongClickConsumer implements View.OnLongClickListener
    {
        final WebViewManager owner;

         LongClickConsumer(WebViewManager manager)
        {
            owner = manager;
        }

        @Override
        public boolean onLongClick(View v){
            return true;
        }
    }

    static final class FocusOnTouchListener implements View.OnTouchListener
    {
        final WebViewManager owner;

         FocusOnTouchListener(WebViewManager manager)
        {
            owner = manager;
        }

        @SuppressLint({"ClickableViewAccessibility"})
        public final boolean onTouch(View v, MotionEvent event)
        {
            // 0 and 1 are ACTION_DOWN and ACTION_UP; on either the view grabs focus if it lacks
            // it, and returning false lets the WebView still handle the touch.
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

    static final class UrlViewDownloadListener implements DownloadListener
    {
        final WebViewManager owner;

        UrlViewDownloadListener(WebViewManager manager)
        {
            owner = manager;
        }

        /**
         * Hands each download URL to an ACTION_VIEW intent; if parsing or starting the activity
         * throws, a short toast shows the URL instead.
         */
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
}
