/*
 * Configures a BSWebView. init stores the view and then applies view behaviour, settings, default
 * clients and the JavaScript bridge, in that order. Every configuring method returns early when no
 * view is stored, so init must come first. The order matters: below API 17, setJavaScriptInterface
 * turns JavaScript back off after syncSettings has turned it on.
 */
package com.daltedex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daltedex.pref.PrefUtil;

public class BSWebViewManager {
	public final static String TAG = "BSWebViewManager";
	private static final String GEOLOCATION_DB = "geolocation";
	/**
	 * Appended to the platform user agent; the leading space keeps it a separate token.
	 */
	private static final String AGENT_SIGN_STR = " Proxy/cootekservice";
	private static final String LOCAL_CACHE_DB = "websearchDB";
	/**
	 * Page scripts reach the bridge object under this global name.
	 */
	private static final String JAVASCRIPT_INTERFACE_NAME = "CTKJavaScriptHandler";
	private BSWebView bswebView;
	private BSJavascriptInterface jsInterface;

	private static final int SDK7 = 7;
	private static final int SDK10 = 10;
	private static final int SDK11 = 11;
	private static final int SDK16 = 16;
	private static final int SDK17 = 17;
	private static final int SDK19 = 19;
	private static final int SDK21 = 21;
	private final static int TEXT_ZOOM = 100;
	private final static int DEFAULT_FONT_SIZE = 16;
	public final static int DEFAULT_FIXED_FONT_SIZE = 13;

	public void init(Activity activity, BSWebView webView) {
		bswebView = webView;
		defaultConfig();
		syncSettings();
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
		setJavaScriptInterface(new BSJavascriptInterface());
	}

	public void defaultConfig() {
		if(bswebView == null) {
			return;
		}
		bswebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		bswebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// On API 10 only, a touch down or up requests focus for the view. The listener returns
		// false so the WebView still handles the touch.
		if(Build.VERSION.SDK_INT == SDK10){
			bswebView.requestFocus(View.FOCUS_DOWN);
			bswebView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
							   v.requestFocus();
						    }
							break;
					}
					return false;
				}
			});
		}

		// Downloads are handed to any app that can view the URL. If starting that activity throws,
		// for example because no app handles it, a toast is shown instead.
		bswebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					bswebView.getContext()
							.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(bswebView.getContext(),
							"failed to download this url: " + url, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The long press is consumed, so the WebView's own long-press handling does not run.
		bswebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// Rendering uses a software layer unless the ENABLE_HARDWARE_ACCELERATE preference is set.
		if (Build.VERSION.SDK_INT >= SDK11 && !PrefUtil.getKeyBoolean("ENABLE_HARDWARE_ACCELERATE")) {
			bswebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setJavaScriptInterface(BSJavascriptInterface inter) {
		if(bswebView == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < SDK17) {
			WebSettings set = bswebView.getSettings();
			set.setJavaScriptEnabled(false);
		} else {
			jsInterface = inter;
			// Removing before adding replaces any bridge attached by an earlier call.
			bswebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
			bswebView.addJavascriptInterface(jsInterface, JAVASCRIPT_INTERFACE_NAME);
			jsInterface.setWebView(bswebView);
			// Every attach resets the callback to the no-op one. To use a real callback, call
			// setJavascriptCallback afterwards.
			setJavascriptCallback(new BSJavascriptCallback());
		}
	}

	public void setJavascriptCallback(IJavascriptCallbackInterface callback) {
		// With no bridge, because the API level is below 17 or no bridge was attached, the
		// callback is dropped.
		if (null != jsInterface){
			jsInterface.setCallBack(callback);
		}
	}

	public void setWebViewClient(WebViewClient webClient) {
		if(bswebView == null) {
			return;
		}
		bswebView.setWebViewClient(webClient);
	}

	public void setWebChromeClient(WebChromeClient chromeClient) {
		if(bswebView == null) {
			return;
		}
		bswebView.setWebChromeClient(chromeClient);
	}

	public void syncSettings() {
		if(bswebView == null) {
			return;
		}
		WebSettings set = bswebView.getSettings();
		
		set.setGeolocationEnabled(true);
		set.setJavaScriptEnabled(true);
		set.setLightTouchEnabled(true);
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setLoadsImagesAutomatically(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setSaveFormData(true);
		set.setBuiltInZoomControls(false);
		set.setSupportZoom(false);
		set.setRenderPriority(WebSettings.RenderPriority.HIGH);
		set.setTextZoom(TEXT_ZOOM);
		
		set.setDefaultFontSize(DEFAULT_FONT_SIZE);
		set.setDefaultFixedFontSize(DEFAULT_FIXED_FONT_SIZE);
		
		set.setNeedInitialFocus(false);
		set.setSupportMultipleWindows(false);

		set.setGeolocationDatabasePath(bswebView.getContext().getDir(GEOLOCATION_DB,
				Context.MODE_PRIVATE).getPath());
		// The suffix is appended to the current string, so each call to syncSettings adds it
		// again.
		set.setUserAgentString(set.getUserAgentString()+ AGENT_SIGN_STR);
		set.setAppCacheEnabled(false);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setAllowFileAccess(true);

		if (Build.VERSION.SDK_INT >= SDK16) {

			//Build.VERSION_CODES.JELLY_BEAN==16
			set.setAllowUniversalAccessFromFileURLs(false);
			set.setAllowFileAccessFromFileURLs(false);

		}
		if (Build.VERSION.SDK_INT >= SDK7) {
			set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			set.setDatabaseEnabled(true);
			set.setDomStorageEnabled(true);
			set.setDatabasePath(bswebView.getContext().getDir(LOCAL_CACHE_DB,
					Context.MODE_PRIVATE).getPath());
		}
		if (Build.VERSION.SDK_INT >= SDK11) {
			set.setAllowContentAccess(true);
		}

		// Debugging is switched on for every WebView in the process, not only this one.
		if(PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER") && Build.VERSION.SDK_INT >= SDK19){
			WebView.setWebContentsDebuggingEnabled(true);
		}

		if (Build.VERSION.SDK_INT >= SDK21) {
			// On API 21 and above, pages may load some insecure subresources.
			set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

	}
	
	
}
