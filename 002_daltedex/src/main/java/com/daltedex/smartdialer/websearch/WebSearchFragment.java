/*
 * Hosts one web page inside a fragment and switches between a loading view, an error view and the
 * web view as the page loads, fails or times out. Every view switch goes through one path: a
 * caller sets mPendingStatus (and mErrorCode for errors), then sends an empty message to mHandler,
 * which applies the state only when it differs from mCurStatus. bindViewController reads the
 * fragment arguments and wires the web view, the page and chrome clients and the script bridge. It
 * then loads the start URL after 100 ms, filling placeholder tokens through retryUrl first when
 * the URL holds any. The page client sends links to the host listener, the dialer, SMS or other
 * apps, and starts a 20 second timeout and the animated progress bar on each page start; both stop
 * when the page finishes. Page URLs are loaded through refreshSessionId, which appends a client ID
 * to proxied URLs and sets a session cookie for them.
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
import com.daltedex.phoneservice.netservice.CommonActivateHelper;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.websearch.listener.IWebSearchListener;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.utils.BackIgnoreList;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.AnimationUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.ProxyUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.TelephonyUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.webview.BSJavascriptCallback;
import com.daltedex.webview.BSWebViewManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class WebSearchFragment extends Fragment {
	private static final String TAG = "WebSearchFragment";

	private static final String URL_TEL_PREFIX = "tel:";
	private static final String EXAMPLE_APP_STRING = "example-app:";
	private static final String URL_SMS_PREFIX = "sms:";
	private static final String CONTENT_LOCAL_URL_PRE = "content://local.file.provider";
	private static final String FILTER_URL_1 = "data-news.cdn";
	private static final String FILTER_URL_2 = "express_result.html";

	/**
	 * View states for mCurStatus and mPendingStatus. NONE has the same value as INVALID_PARAM, so
	 * a pending value of -1 means nothing is queued.
	 */
	private static final int NONE = -1;
	private static final int SHOW_LOAD_PAGE = 0;
	private static final int SHOW_ERROR_PAGE = 1;
	private static final int SHOW_WEBVIEW = 2;

	// Error Code
	private static final int ERROR_NETWORK = 0;
	/**
	 * ERROR_EMPTY_DATA shows the no-data image and hint and hides the retry button. ERROR_NETWORK
	 * and any other code get the network-error style with retry.
	 */
	private static final int ERROR_EMPTY_DATA = 4;

	/**
	 * Delay in milliseconds between steps of the progress bar animation in startProgress.
	 */
	private static final int PROGRESS_BAR_TICK = 15;
	private static final int PROGRESS_BAR_WAIT_POINT = 95;// Calculate in progress range 0-100. Wait progress Bar to animated to this point and then wait for loading success event.

	private static final int INVALID_PARAM = -1;
	private static final int PROGRESS_BAR_MAX_RANGE = 100;

	private View mErrorPageContainer;
	private View mLoadPageContainer;
	private View mWebViewContainer;
	private View mNetworkError;
	private View mEmptyDataError;
	private View mLoadingAnimation;
	private TextView mErrorPageHint;
	private int mNetworkErrorStringId;
	private int mEmptyDataErrorStringId;

	private WebSearchWebView mWebView;
	private View mReloadPage;
	private ImageView mProgressBar;
	private Handler mProgressBarHandler = new Handler();
	/**
	 * Progress currently drawn by the startProgress animation. It is INVALID_PARAM when no
	 * animation runs, which is the only state in which startProgress begins a new one.
	 */
	private int mShownProgress = INVALID_PARAM;
	/**
	 * Fade-out length in milliseconds for the progress bar in stopProgress.
	 */
	private int PROGRESS_BAR_DISMISS_DURATION = 1000;
	private Animation mDismissProgressBarAnim;
	/**
	 * WebView state saved in onPause and restored in bindViewController when the view hierarchy is
	 * built again.
	 */
	private Bundle mWebViewBundle;
	private Timer mTimer;
	/**
	 * Latest real progress (0-100) from onProgressChanged. Both the bar animation and the 20
	 * second timeout read it.
	 */
	private int mProgress;
	private RelativeLayout mRootView;
	/**
	 * Highest progress already applied to the bar width. setMyProgress ignores lower values, so
	 * this is reset to -1 when a page starts and when retry is clicked.
	 */
	private int myProgress = -1;

	private String mLoadingUrl;
	/**
	 * URL that last failed, set by onReceivedError or the timeout. A start or finish callback for
	 * this same URL takes the error path, and onLoaded will not reveal the page while it is set.
	 */
	private String mFailedUrl;
	private String mTitle;
	private String mLastTitleReceived;
	/**
	 * Last cookie string handed to the cookie manager, kept so an unchanged cookie is not set
	 * again.
	 */
	private String mCachedSeattleCookie;

	// Current Page's Webview show status.
	private int mCurStatus = NONE;
	/**
	 * State requested for the next mHandler message. Its default of 0 equals SHOW_LOAD_PAGE until
	 * something assigns it.
	 */
	private int mPendingStatus;
	private int mErrorCode = INVALID_PARAM;

	/**
	 * True while refreshFixedPageAction keeps the web view hidden behind the loading container.
	 */
	private boolean mIsFixedPage = false;
	private boolean mIsSlideWebSearch;
	/**
	 * Read from the "external" argument. External pages keep their titles off the title bar and
	 * take a different branch in link routing.
	 */
	private boolean mIsExternal;

	private IWebSearchListener mWebSearchListener;
	private WebSearchJavascriptInterface mJsInterfacer;
	private WebSearchJavascriptDialogHandler mJsDlgHandler;
	/**
	 * First http or base-URL page that finished loading. Reloads use it, and it separates the
	 * start page from later navigation.
	 */
	private String mCurrentUrl;

	private String mUrl;
	private String mOnlineUrl;

	/**
	 * The "pos" argument. It is passed back with each onPageNext call and compared with 1 for the
	 * slide home-page case.
	 */
	private int mPostion;

	private WebPageLoadingInfoStat mLoadingStat;

	// Animation for web view, the first loading page only
	private boolean mShowWebAnimate = true;
	/**
	 * Cleared on every page start.
	 */
	public JSONArray mRightTopMenuJSON;
	private String mServiceId;
	private BSJavascriptCallback mWebSearchJavaScript;

	private boolean requestService = true;
	/**
	 * Applies view-state changes. A message does nothing when the activity is gone, when nothing
	 * is pending, or when the pending state is already current; in that last case mPendingStatus
	 * keeps its value.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (getActivity() == null) {
				return;
			}
			if (mCurStatus == mPendingStatus || mPendingStatus == INVALID_PARAM) {
				return;
			} else {
				mCurStatus = mPendingStatus;
				mPendingStatus = INVALID_PARAM;
			}

			switch (mCurStatus) {
			case SHOW_ERROR_PAGE:
				mWebView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mErrorPageContainer.setVisibility(View.VISIBLE);
				mLoadPageContainer.setVisibility(View.INVISIBLE);
				mWebViewContainer.setVisibility(View.INVISIBLE);

				// Different error code with different error style
				switch (mErrorCode) {
				case ERROR_NETWORK:
					mNetworkError.setVisibility(View.VISIBLE);
					mEmptyDataError.setVisibility(View.INVISIBLE);
					mReloadPage.setVisibility(View.VISIBLE);
					mErrorPageHint.setText(mNetworkErrorStringId);
					break;
				case ERROR_EMPTY_DATA:
					mNetworkError.setVisibility(View.INVISIBLE);
					mEmptyDataError.setVisibility(View.VISIBLE);
					mReloadPage.setVisibility(View.INVISIBLE);
					mErrorPageHint.setText(mEmptyDataErrorStringId);
					break;
				default:
					mNetworkError.setVisibility(View.VISIBLE);
					mEmptyDataError.setVisibility(View.INVISIBLE);
					mReloadPage.setVisibility(View.VISIBLE);
					mErrorPageHint.setText(mNetworkErrorStringId);
					break;
				}
				AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
				break;
			case SHOW_LOAD_PAGE:
				mWebView.setVisibility(View.INVISIBLE);
				mErrorPageContainer.setVisibility(View.INVISIBLE);
				mLoadPageContainer.setVisibility(View.VISIBLE);
				AnimationUtil.startLoadingAnimation(mLoadingAnimation);// Start loading page animation.
				break;
			case SHOW_WEBVIEW:
				mErrorPageContainer.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				mLoadPageContainer.setVisibility(View.INVISIBLE);
				AnimationUtil.stopLoadingAnimation(mLoadingAnimation);
				// animation for the new one page load
				animateShowWebView();
				// On the home page, or before any page has finished, over-scroll effects and the
				// vertical fading edge are turned off.
				if (mCurrentUrl == null || mCurrentUrl.startsWith(WebSearchUrlString.getHomePageUrl())) {
					mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					mWebView.setVerticalFadingEdgeEnabled(false);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * WebSearchWebView calls this when it reports a page loaded. The web view is revealed and the
	 * timeout cancelled only if the progress bar has a nonzero width and no failure is recorded.
	 */
	private WebSearchWebView.ILoadedListener mLoadListener = new WebSearchWebView.ILoadedListener() {

		@Override
		public void onLoaded(String url) {
			if (mProgressBar.getLayoutParams().width > 0 && TextUtils.isEmpty(mFailedUrl)) {

				// Current page is loaded and displayed.
				mPendingStatus = SHOW_WEBVIEW;
				mHandler.sendEmptyMessage(0);
				cancelTimer();
			}
		}
	};

	/**
	 * Clears cached resources, including disk files, and loads the URL after refreshSessionId.
	 * Does nothing once the fragment has no activity.
	 */
	public void reload(String url) {
		if (getActivity() == null) {
			return;
		}
		mWebView.clearCache(true);
		mWebView.loadUrl(refreshSessionId(url));
	}

	/**
	 * View wiring waits for the activity, because bindViewController casts it to ValueProvider and
	 * uses getView().
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() == null) {
			return;
		}

		bindViewController();

	}

	/**
	 * Both casts throw ClassCastException when the activity is not a ValueProvider or its value
	 * lacks either interface. Fields that are already set are kept when the fragment attaches
	 * again.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (mWebSearchListener == null) {
			// The host activity must implement ValueProvider, and the same object serves as
			// both listener and script callback.
			mWebSearchListener = (IWebSearchListener) ((ValueProvider) activity).getValue();
		}

		if (mWebSearchJavaScript == null) {
			mWebSearchJavaScript = (BSJavascriptCallback) ((ValueProvider) activity).getValue();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Inflates the layout found by name through ResUtil and returns it wrapped in a new
	 * RelativeLayout, which is kept in mRootView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), "daltedex_activity_websearch"), container, false);

		mRootView = new RelativeLayout(getActivity());
		mRootView.addView(view);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Stops the timeout and the dialog handler. It then blanks the page and clears history and
		// the in-memory cache, while the WebView object itself survives until onDestroy.
		cancelTimer();
		if (mJsDlgHandler != null) {
			mJsDlgHandler.cancel();
			mJsDlgHandler = null;
		}
		if (mWebView != null) {
			// about:blank is used on 4.3 and later, where clearView is deprecated; older releases
			// call clearView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mWebView.loadUrl("about:blank");
			} else {
				mWebView.clearView();
			}
			mWebView.clearHistory();
			mWebView.clearCache(false);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The listener, script callback and script interface references are dropped only when a
		// web view was built.
		if (mWebView != null) {
			mWebView.destroy();
            mWebView = null;
			mWebSearchListener = null;
			mWebSearchJavaScript = null;
			mJsInterfacer = null;
		}
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		// A fresh bundle on each pause replaces the earlier saved state, which bindViewController
		// restores if the views are rebuilt.
		mWebViewBundle = new Bundle();
		if (mWebView != null) {
			mWebView.saveState(mWebViewBundle);
			pausePlay();
		}
	}

	public void onResume() {
		// The proxy choice on resume follows mUrl, the start URL, not the page now shown. A random
		// proxy is used on port 8080 when one is needed.
		if (ProxyUtil.checkIfProxy(mUrl)) {
			com.daltedex.webview.ProxyUtil.enableProxy(mWebView, ProxyUtil.getRandomProxy(), 8080, getActivity().getApplicationInfo().className);
		} else {
			com.daltedex.webview.ProxyUtil.disableProxy(getActivity(), getActivity().getApplicationInfo().className);
		}

		if (mWebView != null) {
			mWebView.onResume();
			// resumePlay starts every video and audio element, including ones that were already
			// paused before onPause.
			resumePlay();
		}

		super.onResume();
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// When the fragment becomes visible, a page that ended in the error view is loaded again
		// (the current URL, else the start URL), and a page already shown is redrawn.
		if (visible) {
			if (getActivity() != null) {
				// need reload if current page is loading failed
				if (mCurStatus == SHOW_ERROR_PAGE) {
					mWebView.loadUrl(refreshSessionId(mCurrentUrl == null ? mUrl : mCurrentUrl));
				} else if (mCurStatus == SHOW_WEBVIEW) {
					mWebView.invalidate();
				}
			}
		}
		// Runs on every visibility change, so fixed-page mode is left whether the fragment is
		// shown or hidden.
		refreshFixedPageAction(false);
	}

	/**
	 * Runs a script that pauses every video and then every audio element on the page, looping from
	 * the last one down.
	 */
	private void pausePlay() {
		final String pauseVideoAndAudio = "javascript:(function() { var videos = document.querySelectorAll(\"video\"); "
				+ "for (var i = videos.length - 1; i >= 0; i--) { videos[i].pause(); };"
				+ "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].pause(); };" + "})();";
		mWebView.loadUrl(pauseVideoAndAudio);
	}

	private void resumePlay() {
		final String resumeVideoAndAudio = "javascript:(function() { var videos = document.querySelectorAll(\"video\"); "
				+ "for (var i = videos.length - 1; i >= 0; i--) { videos[i].play(); };"
				+ "var audios = document.querySelectorAll(\"audio\"); for (var i = audios.length - 1; i >= 0; i--) { audios[i].play(); };" + "})();";
		mWebView.loadUrl(resumeVideoAndAudio);
	}

	public void detectError() {
		if (mWebView != null) {
				// Invokes WebSearchWebView's scroll-change hook with the current coordinates as
				// both old and new values.
				mWebView.onScrollChanged(mWebView.getScrollX(), mWebView.getScrollY(), mWebView.getScrollX(), mWebView.getScrollY());
		}
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public void bindViewController() {
		// Binding is skipped when the fragment is detached, or when the held listener is not the
		// current activity's value.
		if (isDetached()) {
			return;
		}

		if (mWebSearchListener != null && mWebSearchListener != ((ValueProvider) getActivity()).getValue()) {
			return;
		}

		// getArguments() must not be null here. Without a "url" argument the method stops after
		// setting the title and leaves every view field unbound.
		final Bundle args = getArguments();
		final String url = args.getString("url");
		final String onlineUrl = args.getString("onlineUrl");
		mServiceId = args.getString("serviceId");
		mPostion = args.getInt("pos");
		mTitle = args.getString("title");
		mIsSlideWebSearch = args.getBoolean("slide");
		mIsExternal = args.getBoolean("external");

		setWebViewTitle(mTitle);
		if (TextUtils.isEmpty(url)) {
			TLog.e(TAG, "WebSearchFragment getArguments url is null");
			return;
		} else {
			mUrl = url;
			if (!TextUtils.isEmpty(onlineUrl)) {
				mOnlineUrl = onlineUrl;
			}
		}

		final int reloadPageId = ResUtil.getTypeId(getActivity(), "daltedex_error_retry");
		mReloadPage = getView().findViewById(reloadPageId);
		// Retry button: clears the failure flag and the progress floor. On KitKat and later it
		// does nothing more when network access is disabled; otherwise it shows the loading views
		// and reloads mUrl, through retryUrl with a fresh retry count if the URL has placeholders.
		mReloadPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset the flag and progress bar range for the next page
				mFailedUrl = null;
				myProgress = -1;
				setMyProgress(0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !NetworkAccessUtil.enableNetworkAccess()) {
					if (TLog.DBG) {
						TLog.i(TAG, "NetworkUnavailable, can not use reload");
					}
				} else {
					if (TLog.DBG) {
						TLog.i(TAG, "can use reload");
					}
					if (mWebView != null) {
						mWebView.setVisibility(View.VISIBLE);
					}
					mProgressBar.setVisibility(View.VISIBLE);
					mErrorPageContainer.setVisibility(View.INVISIBLE);
					mLoadPageContainer.setVisibility(View.VISIBLE);
					mWebViewContainer.setVisibility(View.VISIBLE);
					if (needRetryUrl(mUrl)) {
						currentRetryTime = 0;
						retryUrl(mUrl);
					} else if (mWebView != null) {
						mWebView.loadUrl(refreshSessionId(mUrl));
					}
				}
			}
		});

		// Initialize different page's container
		final int loadpage_containerId = ResUtil.getTypeId(getActivity(), "daltedex_loading_container");
		final int loadpage_animationId = ResUtil.getTypeId(getActivity(), "daltedex_loading_animation");
		final int errorpage_containerId = ResUtil.getTypeId(getActivity(), "daltedex_error_container");
		final int webview_containerId = ResUtil.getTypeId(getActivity(), "webview_container");
		mLoadPageContainer = getView().findViewById(loadpage_containerId);
		mLoadingAnimation = getView().findViewById(loadpage_animationId);
		mErrorPageContainer = getView().findViewById(errorpage_containerId);
		mWebViewContainer = getView().findViewById(webview_containerId);

		final int mNetworkErrorDrawableId = ResUtil.getTypeId(getActivity(), "daltedex_error_nonetwork");
		final int mEmptyDataErrorDrawableId = ResUtil.getTypeId(getActivity(), "daltedex_error_nodata");
		mNetworkError = getView().findViewById(mNetworkErrorDrawableId);
		mEmptyDataError = getView().findViewById(mEmptyDataErrorDrawableId);

		final int errorHintId = ResUtil.getTypeId(getActivity(), "daltedex_error_hint");
		mErrorPageHint = (TextView) mErrorPageContainer.findViewById(errorHintId);
		mNetworkErrorStringId = ResUtil.getStringId(getActivity(), "daltedex_websearch_failed");
		mEmptyDataErrorStringId = ResUtil.getStringId(getActivity(), "daltedex_websearch_empty_data_failed");

		final int webviewId = ResUtil.getTypeId(getActivity(), "websearch_webview");
		final int progress_barId = ResUtil.getTypeId(getActivity(), "progress_bar");
		mProgressBar = (ImageView) getView().findViewById(progress_barId);
		// One specific OEM name in preferences selects a different progress bar image.
		if ("feixun".equals(PrefUtil.getKeyString("OEM_NAME"))) {
			mProgressBar.setImageResource(ResUtil.getDrawableId(getActivity(), "daltedex_progress_feixun"));
		}
		mWebView = (WebSearchWebView) getView().findViewById(webviewId);
		if (mWebViewBundle != null) {
			mWebView.restoreState(mWebViewBundle);
		}
		BSWebViewManager bm = new BSWebViewManager();
		bm.init(getActivity(), mWebView);
		bm.setWebViewClient(new WebSearchWebViewClient());
		bm.setWebChromeClient(new WebSearchWebChromeClient());
		// Fallback for when onAttach left the callback unset. Both fields come from the same
		// activity value, and mWebSearchListener must be non-null at the next step.
		if (mWebSearchJavaScript == null) {
			mWebSearchJavaScript = (BSJavascriptCallback) ((ValueProvider) getActivity()).getValue();
			mWebSearchListener = (IWebSearchListener) ((ValueProvider) getActivity()).getValue();
		}
		mWebSearchListener.setSuperSearchVisible(false);
		mJsInterfacer = new WebSearchJavascriptInterface();
		bm.setJavaScriptInterface(mJsInterfacer);
		bm.setJavascriptCallback(mWebSearchJavaScript);
		mWebView.setListener(mLoadListener);
		mJsDlgHandler = new WebSearchJavascriptDialogHandler(getActivity());
		mLoadingStat = new WebPageLoadingInfoStat(getActivity());

		// Prefers mCurrentUrl, so a rebuilt view returns to the last finished page instead of the
		// start URL.
		final String urlToLoad = mCurrentUrl == null ? mUrl : mCurrentUrl;
		
		initReplaceJs();
		
		// Show the empty-data page if the footprint history is empty
		if (urlToLoad != null && urlToLoad.contains("footprint.html") && DataProvider.isInitialized()) {
			// A null or empty history goes straight to the empty-data error and skips loading
			// entirely.
			final List<String> history = DataProvider.getInst().getHistory();
			if (history == null || history.size() == 0) {
				mCurrentUrl = url;
				mPendingStatus = SHOW_ERROR_PAGE;
				mErrorCode = ERROR_EMPTY_DATA;
				mHandler.sendEmptyMessage(0);
				return;
			}
		}
		// Both branches differ only in enabling or disabling the proxy. The load waits 100 ms, and
		// the loading view is requested after the load call, only if the web view still exists.
		if (ProxyUtil.checkIfProxy(urlToLoad)) {
			com.daltedex.webview.ProxyUtil.enableProxy(mWebView, ProxyUtil.getRandomProxy(), 8080, getActivity().getApplicationInfo().className);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mWebView != null) {
						if (needRetryUrl(urlToLoad)) {
							retryUrl(urlToLoad);
						} else {
						    if (mWebView != null) {
						        mWebView.loadUrl(refreshSessionId(urlToLoad));
						    }
						}
						mPendingStatus = SHOW_LOAD_PAGE;
						mHandler.sendEmptyMessage(0);
					}
				}
			}, 100);
		} else {
			com.daltedex.webview.ProxyUtil.disableProxy(getActivity(), getActivity().getApplicationInfo().className);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mWebView != null) {
						if (needRetryUrl(urlToLoad)) {
							retryUrl(urlToLoad);
						} else {
						    if (mWebView != null) {
						        mWebView.loadUrl(refreshSessionId(urlToLoad));
						    }
						}
						mPendingStatus = SHOW_LOAD_PAGE;
						mHandler.sendEmptyMessage(0);
					}
				}
			}, 100);

		}
	}

	/**
	 * Wraps history.back and history.go in the current document so the native CTKJavaScriptHandler
	 * bridge hears each step first. back reports -1; go reports its argument as a number, or 0
	 * when it holds anything besides digits and minus signs. Skipped when mUrl contains either of
	 * two fixed host strings. Called in bindViewController and again after each successful finish,
	 * because a new document brings fresh history functions.
	 */
	private void initReplaceJs() {
		// JS函数替换：history.back/history.go
		if (!mUrl.contains("ele.me") && !mUrl.contains("touch.qunar.com/h5/flight")) {
			mWebView.loadUrl("javascript:(function(){\n" + 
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
	 * Placeholders that retryUrl fills with the activation token and the located city, latitude,
	 * longitude and address. SCHEMA_TAG is a link prefix that shouldOverrideUrlLoading strips.
	 */
	private static final String SCHEMA_TAG = "ctlocal:";
	private static final String TOKEN_WILD_RELACER = "@@@@";
	private static final String CITY_WILD_RELACER = "CITY_NULL";
	private static final String LAT_WILD_RELACER = "LAT_NULL";
	private static final String LON_WILD_RELACER = "LON_NULL";
	private static final String ADDR_WILD_RELACER = "ADDR_NULL";

	private static final int MAX_RETRY_TIME = 5;
	private int currentRetryTime = 0;

	/**
	 * True when the URL holds any placeholder. url must not be null.
	 */
	private boolean needRetryUrl(String url) {
		return url.contains(TOKEN_WILD_RELACER) || url.contains(CITY_WILD_RELACER) || url.contains(LAT_WILD_RELACER) || url.contains(LON_WILD_RELACER)
				|| url.contains(ADDR_WILD_RELACER);
	}

	/**
	 * Posts a runnable that fills placeholders and loads the result. When a value is missing it
	 * asks for activation or a location, then runs itself again one second later.
	 */
	private void retryUrl(String url) {

		final String rUrl = url;
		
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				
				// Counter trace: it starts at 0 (only the retry button resets it) and rises by one
				// per scheduled retry. Runs that see 0 through 5 may schedule another retry, and
				// the run that sees 6 shows the network error, so there are at most 6 retries.
				if (currentRetryTime > MAX_RETRY_TIME) {
					if (TLog.DBG) {
						Log.e("retry", "currentRetryTime is greater than " + MAX_RETRY_TIME + "!");
					}
					mPendingStatus = SHOW_ERROR_PAGE;
					mErrorCode = ERROR_NETWORK;
					mHandler.sendEmptyMessage(0);
					mHandler.removeCallbacks(this);
					return;
				}

				
				// Each run starts again from the original URL, so values found on earlier runs are
				// looked up again.
				String validUrl = rUrl;
				boolean needretry = false;
				int retryType = INVALID_PARAM;
				
				if (validUrl.contains(TOKEN_WILD_RELACER)) {
					String token = Activator.getToken();
					if (!TextUtils.isEmpty(token)) {
						validUrl = validUrl.replace(TOKEN_WILD_RELACER, token);
					} else {
						needretry = true;
						retryType = 0;
					}
				}

				if (validUrl.contains(CITY_WILD_RELACER)) {
					String currentCity = LocateManager.getInstance().getLocatedCity();
					if (!TextUtils.isEmpty(currentCity)) {
						validUrl = validUrl.replace(CITY_WILD_RELACER, currentCity);
					} else {
						needretry = true;
						retryType = 1;
					}
				}
				
				if (validUrl.contains(LAT_WILD_RELACER)) {
					String latitude = LocateManager.getInstance().getLocatedLatitude();
					if (!TextUtils.isEmpty(latitude)) {
						validUrl = validUrl.replace(LAT_WILD_RELACER, latitude);
					} else {
						needretry = true;
						retryType = 1;
					}
				}
				
				if (validUrl.contains(LON_WILD_RELACER)) {
					String longitude = LocateManager.getInstance().getLocatedLongitude();
					if (!TextUtils.isEmpty(longitude)) {
						validUrl = validUrl.replace(LON_WILD_RELACER, longitude);
					} else {
						needretry = true;
						retryType = 1;
					}
				}
				
				if (validUrl.contains(ADDR_WILD_RELACER)) {
					String address = LocateManager.getInstance().getLocatedAddress();
					if (!TextUtils.isEmpty(address)) {
						validUrl = validUrl.replace(ADDR_WILD_RELACER, address);
					} else {
						needretry = true;
						retryType = 1;
					}
				}
				
				// retryType keeps the kind of the last missing value. For example, a missing token
				// followed by a missing city ends as 1, so that run requests only a location.
				if (needretry) {
					// Without a network, retrying stops at once and the network error view is
					// shown.
					if (NetUtil.isNetworkAvailable(getActivity())) {
						if (TLog.DBG) {
							Log.e("retry", "needretry currentRetryTime: " + currentRetryTime + " retryType: " + retryType);
						}
						switch (retryType) {
						case 0:
							CommonActivateHelper.activate("new");
							break;
						case 1:
							TouchLife.getInstance().locate();
							break;
						default:
							break;
						}
						// Reposts this same runnable; the counter rises right after it is
						// scheduled.
						mHandler.postDelayed(this, 1000);
						++currentRetryTime;
					} else {
						if (TLog.DBG) {
							Log.e("retry", "needretry no net");
						}
						mPendingStatus = SHOW_ERROR_PAGE;
						mErrorCode = ERROR_NETWORK;
						mHandler.sendEmptyMessage(0);
						mHandler.removeCallbacks(this);
					}
				} else {
					if (TLog.DBG) {
						Log.e("retry", "needretry is false " + validUrl);
					}
					// Once every placeholder is filled, the URL is loaded through refreshSessionId
					// and the chain ends.
					if (mWebView != null) {
						mWebView.loadUrl(refreshSessionId(validUrl));
					}
					mHandler.removeCallbacks(this);
				}
				
			}
		};
		
		mHandler.post(r);
	}

	/**
	 * The cookie is "phone_service_cookie" in the sharedPreference file.
	 */
	private void refreshAuthToken() {

		// Cookie acceptance is switched on before the empty check, so it is enabled even when no
		// cookie is stored.
		final String seattleCookie = PrefUtil.getKeyString("phone_service_cookie");
		CookieSyncManager.createInstance(getActivity());
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (TextUtils.isEmpty(seattleCookie)) {
			return;
		}

		// We will not set cookie to cookie manager unless its value is changed.
		if (seattleCookie.equals(mCachedSeattleCookie)) {
			return;
		}
		mCachedSeattleCookie = seattleCookie;

		// Seattle Service cookie
		String cookie = seattleCookie.endsWith(";") ? seattleCookie : seattleCookie + ";";
		// The expiry is now plus a fixed millisecond offset, written with the deprecated
		// Date.toGMTString.
		final Date expires = new Date();
		expires.setTime(expires.getTime() + 1471228928);
		final String expiresGMT = expires.toGMTString();
		cookie += "Expires=" + expiresGMT;

		cookieManager.setCookie(mUrl, cookie);
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Appends the client ID to a proxied URL and sets the session cookie for it.
	 *
	 * @param url Original URL, without any modification.
	 * @return URL after the clientID inserted.
	 */
	public String refreshSessionId(String url) {
		// check if it's our url
		if (!ProxyUtil.checkIfProxy(url)) {
			// Non-proxied URLs come back unchanged, with no cookie work.
			TLog.e(TAG, "refreshSessionId: PROXY DISABLE");
			return url;
		}
		
		url = ProxyUtil.appendClientId(url);
		// The client ID is appended even when no stored cookie exists, in which case the URL is
		// returned with no cookie set.
		final String seattleCookie = PrefUtil.getKeyString("phone_service_cookie", "");
		CookieSyncManager.createInstance(getActivity());
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (TextUtils.isEmpty(seattleCookie)) {
			return url;
		}

		// Seattle Service cookie
		String cookie = seattleCookie.endsWith(";") ? seattleCookie : seattleCookie + ";";
		int index = url.indexOf('/', 10);
		if (index < 0) {
			index = url.indexOf('?', 10);
		}
		if (index < 0) {
			index = url.length();
		}
		final String host = url.substring(0, index);
		// The session ID is derived from the scheme-plus-host string by ProxyUtil.encryptHost.
		final String sessionId = ProxyUtil.encryptHost(host);

		cookie += "JSESSIONID=" + sessionId;
		if (TLog.DBG) {
			TLog.e(TAG, "refreshSessionId: session cookie prepared");
		}
		
		// We will not set cookie to cookie manager unless its value is changed.
		if (cookie.equals(mCachedSeattleCookie)) {
			return url;
		}
		mCachedSeattleCookie = cookie;

		cookie = cookie.endsWith(";") ? cookie : cookie + ";";
		final Date expires = new Date();
		expires.setTime(expires.getTime() + 1471228928);
		final String expiresGMT = expires.toGMTString();
		cookie += "Expires=" + expiresGMT;

		// The cookie is set for the URL being loaded.
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
		
		return url;
	}

	/**
	 * Each page start replaces the earlier timer. After 20 seconds, unless real progress has
	 * reached 100, the load counts as failed.
	 */
	private void setupTimer() {
		if (TLog.DBG) {
			TLog.d(TAG, "setupTimer");
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		mTimer = new Timer();
		final TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread, so the view changes are posted to the UI thread.
				if (mProgress < 100) {
					mTimer.cancel();
					mTimer.purge();
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mWebView != null) {
								// Recording the loading URL as failed means a later start or
								// finish callback for it takes the error path, and onLoaded will
								// not reveal the page.
								mFailedUrl = mLoadingUrl;
								mWebView.stopLoading();
								mWebView.setLoadFailed(true);
								mPendingStatus = SHOW_ERROR_PAGE;
								mErrorCode = ERROR_NETWORK;
								mHandler.sendEmptyMessage(0);
							}
						}
					});
				}
			}
		};

		mTimer.schedule(timerTask, 20000L);
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	/**
	 * Forwards the title together with the start URL, not the current page URL. Does nothing
	 * without an activity or a listener.
	 */
	private void setWebViewTitle(final String title) {
		if (getActivity() == null) {
			return;
		}

		if (mWebSearchListener != null) {
			mWebSearchListener.setWebViewTitle(title, mUrl);
		}
	}

	/**
	 * One-shot 800 ms fade-in for the first page shown by this fragment; later pages appear
	 * without it.
	 */
	private void animateShowWebView() {
		if (!mShowWebAnimate) {
			return;
		}
		mShowWebAnimate = false;

		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(800);
		mWebView.startAnimation(animation);
	}

	/**
	 * Re-sends the last usable title received from a page.
	 */
	public void setWebViewTitle() {
		setWebViewTitle(mLastTitleReceived);
	}

	/**
	 * Width is the given percentage of the screen width; for example, 40 on a 1080-pixel screen
	 * gives 432 pixels. Values at or below myProgress are dropped, so within one page the bar only
	 * grows.
	 */
	public void setMyProgress(int progress) {
		if (getActivity() == null || progress <= myProgress) {
			return;
		}

		myProgress = progress;
		FrameLayout.LayoutParams progressBarParams = (FrameLayout.LayoutParams) mProgressBar.getLayoutParams();
		int totalWidth = getResources().getDisplayMetrics().widthPixels;
		progressBarParams.width = (int) (((float) progress / PROGRESS_BAR_MAX_RANGE) * totalWidth);
		mProgressBar.setLayoutParams(progressBarParams);
	}

	/**
	 * Only one animation runs at a time: a second call returns while mShownProgress is set. A
	 * pending fade-out is cancelled so a new page's bar stays visible.
	 */
	public void startProgress() {
		if (mShownProgress != INVALID_PARAM || mProgressBar == null) {
			return;
		}

		if (mShownProgress == INVALID_PARAM && mDismissProgressBarAnim != null) {
			mDismissProgressBarAnim.cancel();
		}
		// In a gradient animation way to replace to the newest position
		mProgressBarHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mProgressBarHandler.removeCallbacks(this);
				// Trace with real progress 40: the first tick jumps to 40, then the bar adds 2
				// every 15 ms while it stays below 60 (40 × 1.5) and below 95, stopping at 60.
				// From 94 it can reach 96 and then holds, so the bar hits 100 and fades only once
				// real progress reaches 100.
				if (mProgress > mShownProgress) {
					mShownProgress = mProgress;
				} else if (mShownProgress < PROGRESS_BAR_WAIT_POINT && mShownProgress < mProgress * 1.5) {
					// Creep forward slowly up to the wait point while the real progress lags behind.
					mShownProgress += 2;
				}

				if (getActivity() == null) {
					return;
				}
				if (mShownProgress < PROGRESS_BAR_MAX_RANGE) {
					setMyProgress(mShownProgress);
					if (mProgressBar.getVisibility() != View.VISIBLE) {
						mProgressBar.bringToFront();
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBarHandler.postDelayed(this, PROGRESS_BAR_TICK);
				} else {
					// Resetting to INVALID_PARAM lets the next page start a new animation.
					mShownProgress = INVALID_PARAM;
					setMyProgress(PROGRESS_BAR_MAX_RANGE);
					stopProgress();
				}
			}

		}, PROGRESS_BAR_TICK);
	}

	/**
	 * Fades the bar out over PROGRESS_BAR_DISMISS_DURATION and hides it at the end. Called when a
	 * page finishes and when the animation reaches 100; the animation is created on first use.
	 */
	public void stopProgress() {
		if (mDismissProgressBarAnim == null) {
			initDismissProgressBarAnim();
		}
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mProgressBar.startAnimation(mDismissProgressBarAnim);
			}

		});
	}

	private void initDismissProgressBarAnim() {
		mDismissProgressBarAnim = new AlphaAnimation(1.0f, 0.0f);
		mDismissProgressBarAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProgressBar.setVisibility(View.GONE);
			}

		});
		mDismissProgressBarAnim.setDuration(PROGRESS_BAR_DISMISS_DURATION);
	}

	/**
	 * Acts only while the web view state is shown, and only when the mode actually changes. true
	 * hides the web view behind the loading container; false brings the web view back.
	 */
	public void refreshFixedPageAction(boolean isFixedPage) {
		if (mCurStatus == SHOW_WEBVIEW) {
			if (isFixedPage && !mIsFixedPage) {
				mIsFixedPage = true;
				mWebView.setVisibility(View.GONE);
				mLoadPageContainer.setVisibility(View.VISIBLE);
			} else if (!isFixedPage && mIsFixedPage) {
				mIsFixedPage = false;
				mWebView.setVisibility(View.VISIBLE);
				mLoadPageContainer.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Records a finish for the URL now loading with the last flag set to true; onPageFinished
	 * records with it set to false.
	 */
	public void recordPageFinishInfo() {
		mLoadingStat.recordPageFinishInfo(mLoadingUrl, false, true);

	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Calls the page's clearAll() script and shows the empty-data error view without waiting for
	 * the script's result.
	 */
	public void clearAllHistory() {
		mWebView.loadUrl("javascript:clearAll()");
		mPendingStatus = SHOW_ERROR_PAGE;
		mErrorCode = ERROR_EMPTY_DATA;
		mHandler.sendEmptyMessage(0);
	}

	public class WebSearchWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (getActivity() == null || mWebSearchListener == null) {
				return true;
			}

			if (TLog.DBG) {
				TLog.i(TAG, "shouldOverrideUrlLoading: " + url);
			}
			
			if (url.startsWith("file:///")) {
				final int index = url.lastIndexOf('/');
				final String uri = url.substring(index);
				url = "file:///android_asset/CTassets/yellowpage/webpages_online" + uri;
			}
			
			// The proxy is switched on or off for each link before it is routed.
			if (ProxyUtil.checkIfProxy(url)) {
				com.daltedex.webview.ProxyUtil.enableProxy(mWebView, ProxyUtil.getRandomProxy(), 8080,
						getActivity().getApplicationInfo().className);
			} else {
				com.daltedex.webview.ProxyUtil.disableProxy(getActivity(),
						getActivity().getApplicationInfo().className);
			}

			// example-app: links that are not in the ignore list are always consumed. Only targets
			// under the local content provider open as a next page, with /index.html appended.
			if (url.startsWith(EXAMPLE_APP_STRING) && !BackIgnoreList.isIgnored(getContext(), url)) {
				final String tarUrl = url.substring(EXAMPLE_APP_STRING.length());
				if (tarUrl.startsWith(CONTENT_LOCAL_URL_PRE)) {
					mWebSearchListener.onPageNext(tarUrl + "/index.html", mPostion, true);
				}
				return true;
			} else if (!TextUtils.isEmpty(url) && url.startsWith(URL_TEL_PREFIX)) {
			    final String phone = url.substring(URL_TEL_PREFIX.length());
				 if (TLog.DBG) {
					 TLog.d(TAG, "[shouldOverrideUrlLoading] phone: %s", phone);
				 }
	             if (!TextUtils.isEmpty(phone)) {
		             getActivity().runOnUiThread(new Runnable() {
		                 @Override
		                 public void run() {
		                     TelephonyUtil.callPhone(getActivity(), phone);
		                 }
		             });
	             }
			    return true;
			} else if (!TextUtils.isEmpty(url) && url.startsWith(URL_SMS_PREFIX)) {
			    if (TLog.DBG) {
			        TLog.d(TAG, "[shouldOverrideUrlLoading] sms: %s", url);
			    }
	            // sms: links go to a SENDTO intent with the whole link as data.
	            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	            IntentUtil.startIntent(getActivity(), it);
	            return true;
	        }

            String transformUrl = url;
			// The ctlocal: prefix is stripped, and links failing isLegalUrl are blocked.
			if (url.startsWith(SCHEMA_TAG)) {
				transformUrl = url.substring(SCHEMA_TAG.length());
			}

			if (!WebSearchUrlString.isLegalUrl(transformUrl)) {
				return true;
			}

			// Two fixed hosts are swapped for their OEM counterparts; the second swap is skipped
			// for transcoding links.
			if (transformUrl.startsWith("http://life.service.example")) {
					transformUrl = transformUrl.replace("http://life.service.example", "http://oem.life.service.example");
			}

			if (transformUrl.startsWith("http://search.service.example") && !transformUrl.contains("wap_transcoding")) {
					transformUrl = transformUrl.replace("http://search.service.example", "http://search.oem.service.example");
			}
			// append cell info
			transformUrl = HttpChannel.appendCellInfo(transformUrl);

			// Links under the online base URL are rebased onto the local base URL while keeping
			// their path.
			if (transformUrl.startsWith(WebSearchUrlString.getBaseUrlOnline())) {
				transformUrl = transformUrl.substring(WebSearchUrlString.getBaseUrlOnline().length());
				transformUrl = WebSearchUrlString.getBaseUrl() + transformUrl;
			}

			// A link clicked from the home page records a usage event. Successful records are
			// counted in preferences and recording stops after 5.
			if (mCurrentUrl != null && mCurrentUrl.equals(WebSearchUrlString.getHomePageUrl())) {
				int count = PrefUtil.getKeyInt("effective_click_index_count");
				if (count < 5) {
					Map<String, Object> map = new HashMap<>();
					map.put("title", "action_click_index_item");
					boolean result = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", map);
					if (result) {
						PrefUtil.setKey("effective_click_index_count", ++count);
					}
				}
			}

			// On non-external pages, an http or base-URL link that differs from the current page
			// is handed to the listener as a new page instead of loading here. While mCurrentUrl
			// is null nothing is handed over.
			if (!mIsExternal) {
				if (transformUrl.startsWith("http") || transformUrl.startsWith(WebSearchUrlString.getBaseUrl())) {
					if (mCurrentUrl != null && !mCurrentUrl.equals(transformUrl) && !BackIgnoreList.isIgnored(getContext(), url)) {
							mWebSearchListener.onPageNext(transformUrl, mPostion, false);
						return true;
					}
				}
			} else {
				// On Gingerbread releases, one fixed desktop host is swapped for its mobile host
				// and loaded here.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
					if (transformUrl.startsWith("http://www.dianping.com")) {
						transformUrl = transformUrl.replace("http://www.dianping.com", "http://m.dianping.com");
						mWebView.loadUrl(refreshSessionId(transformUrl));
						return true;
					}
				} else {
					// Links to one fixed host open through the listener with the flag set to true.
					if (transformUrl.toLowerCase(Locale.US).startsWith("https://jhs.m.taobao.com")) {
						mWebSearchListener.onPageNext(transformUrl, mPostion, true);
						return true;
					} else if (!(transformUrl.toLowerCase(Locale.US).startsWith("http") || transformUrl.startsWith("https:"))) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(transformUrl));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							return true;
						} catch (Exception e) {
							if (TLog.DBG) {
								TLog.e("ActivityNotFoundException -load url from ExternalLinkWebActivity ", transformUrl);
							}

							if (transformUrl.equals("taobaocoupon://index")) {
								// 加载提示页面
								String TAOBAO_NOT_EXIST_URL = "http://search.service.example/page/tdd_not_exist.html";
								mWebView.loadUrl(refreshSessionId(TAOBAO_NOT_EXIST_URL));
							}
							return true;
						}
					}
				}
			}

			// Any rewrite above (asset path, host swap, cell info, rebase) makes the fragment load
			// the new URL itself. An unchanged URL falls through to the default handling.
			if (!transformUrl.equals(url)) {
				mWebView.loadUrl(refreshSessionId(transformUrl));
				return true;
			}
			return super.shouldOverrideUrlLoading(view, transformUrl);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (TLog.DBG) {
				TLog.i(TAG, "onReceivedError errorCode:%d; description:%s, failingUrl:%s", errorCode, description, failingUrl);
			}

			// Records the error for statistics and marks the URL failed; onPageFinished then shows
			// the error view.
			mLoadingStat.recordErrorLoadingInfo(errorCode);

			mFailedUrl = failingUrl;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels that load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			// The soft keyboard is hidden on page start only on KitKat.
			if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ) {
				// hide soft keyboard.
				InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
			}

			// Resetting the floor lets the new page's bar start narrower than the last page's bar.
			myProgress = -1;
			startProgress();
			mLoadingUrl = url;

			boolean isFailed = (mFailedUrl != null && mFailedUrl.equals(url) ? true : false);
			// URLs starting with "data" are treated as failed as well.
			if(url.startsWith("data") && !isFailed){
				TLog.i(TAG, "android 4.4.3 hardcode to forbid this case");
				isFailed = true;
			}
			if (isFailed) {
				setWebViewTitle("");
				((WebSearchWebView) view).setLoadFailed(true);
				mPendingStatus = SHOW_ERROR_PAGE;
				mErrorCode = ERROR_NETWORK;
			} else {
				((WebSearchWebView) view).setLoadFailed(false);
				mPendingStatus = SHOW_LOAD_PAGE;
			}
			mHandler.sendEmptyMessage(0);
			mRightTopMenuJSON = null;

			mLoadingStat.recordPageStartInfo(url);
			setupTimer();

			// Network images are blocked while loading and unblocked in onPageFinished.
			view.getSettings().setBlockNetworkImage(true);

			super.onPageStarted(view, url, favicon);

			if (TLog.DBG) {
				TLog.i(TAG, "onPageStarted url:" + url + "(" + System.currentTimeMillis() + ")");
			}

			if (PhoneassistClient.isInitialized()) {
				// Reports mUrl, the start URL, not the URL now starting.
				PhoneassistClient.getInstance().webPageOpened(mUrl);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			stopProgress();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String title = view.getTitle();
				// On KitKat and later the title is also read here. Empty titles and one fixed
				// error-page title are ignored.
				if (!TextUtils.isEmpty(title) && !title.equals("找不到网页")) {
					mLastTitleReceived = title;
					setWebViewTitle(mLastTitleReceived);
				}
			}
			boolean isFailed = (mFailedUrl != null && mFailedUrl.equals(url) ? true : false);
			if(url.startsWith("data") && !isFailed){
				TLog.i("WebViewClient", "android 4.4.3 hardcode to forbid this case");
				isFailed = true;
			}
			cancelTimer();
			view.getSettings().setBlockNetworkImage(false);
			if (isFailed) {
				//yp url
				if (mFailedUrl != null && mFailedUrl.startsWith(WebSearchUrlString.getBaseUrl()) && !TextUtils.isEmpty(mOnlineUrl)) {
					TLog.i(TAG, "begin load onlineUrl");
					mWebView.loadUrl(refreshSessionId(mOnlineUrl));
					return;
				}
				
				setWebViewTitle("");
				((WebSearchWebView) view).setLoadFailed(true);
				mPendingStatus = SHOW_ERROR_PAGE;
				mErrorCode = ERROR_NETWORK;
				mHandler.sendEmptyMessage(0);
			} else {
				mFailedUrl = null;
				// Tentatively show the web view.
				mPendingStatus = SHOW_WEBVIEW;
				((WebSearchWebView) view).setLoadFailed(false);
				mHandler.sendEmptyMessage(0);
				initReplaceJs();
				// In slide mode at position 1, a finished home-page URL tells the listener whether
				// it equals the recorded current URL.
				if (mIsSlideWebSearch && mPostion == 1 && mCurrentUrl != null && url.startsWith(WebSearchUrlString.getHomePageUrl())
						&& mCurrentUrl.startsWith(WebSearchUrlString.getHomePageUrl())) {
					
					if (mCurrentUrl.equals(url)) {
						mWebSearchListener.onFirstPageHashTriggered(true);
					} else {
						mWebSearchListener.onFirstPageHashTriggered(false);
					}
				}
				// mCurrentUrl is set only once, to the first finished http or base URL. In slide
				// mode at position 1, only a home-page URL qualifies.
				if (mCurrentUrl == null && (url.startsWith("http") || url.startsWith(WebSearchUrlString.getBaseUrl()))
						&& (!mIsSlideWebSearch || mPostion != 1 || url.startsWith(WebSearchUrlString.getHomePageUrl()))) {
					mCurrentUrl = url;
				}

			}
			mLoadingStat.recordPageFinishInfo(url, false, false);

			super.onPageFinished(view, url);

			if (TLog.DBG) {
				TLog.d(TAG, "onPageFinished url:" + url + "(" +System.currentTimeMillis() + ")");
			}

			if (PhoneassistClient.isInitialized()) {
				PhoneassistClient.getInstance().webPageLoaded(mUrl);
			}
		}

		/**
		 * This and the next two overrides only log in debug builds and keep the default behavior.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			if (TLog.DBG) {
				TLog.d(TAG, "onLoadResource url:" + url + "(" +System.currentTimeMillis() + ")");
			}
			super.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (TLog.DBG) {
				TLog.d(TAG, "doUpdateVisitedHistory url:" + url + "(" +System.currentTimeMillis() + ")");
			}
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (TLog.DBG) {
				TLog.d(TAG, "shouldInterceptRequest url:" + url + "(" +System.currentTimeMillis() + ")");
			}
			return super.shouldInterceptRequest(view, url);
		}
	}

	public class WebSearchWebChromeClient extends WebChromeClient {

		/**
		 * Titles are ignored for external pages. An empty title or one fixed error-page title does
		 * not replace the last good title.
		 */
		public void onReceivedTitle(WebView view, String title) {
			if (TLog.DBG) {
				 TLog.d(TAG, "onReceivedTitle:" + title);
			}

			// If it's external, don't display title
			if (mIsExternal) {
				return;
			}

			if (!TextUtils.isEmpty(title) && !title.equals("找不到网页")) {
				mLastTitleReceived = title;
				setWebViewTitle(mLastTitleReceived);
			}
		}

		public void onProgressChanged(WebView view, int newProgress) {
			if (TLog.DBG) {
				TLog.d(TAG, "onProgressChanged:" + newProgress);
			}
			// Stores the real progress for the animation and the timeout, and widens the bar
			// directly; setMyProgress drops values below what is already drawn.
			mProgress = newProgress;
			setMyProgress(newProgress);
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			TLog.d("onJsAlert", url);
			// Once onDestroyView has cleared mJsDlgHandler, dialogs are cancelled so the page
			// script does not wait. Returning true tells the web view the app handled the dialog.
			if (mJsDlgHandler != null) {
				mJsDlgHandler.onJsAlert(view, url, message, result);
			} else {
				result.cancel();
			}
			return true;
		}

		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			TLog.d("onJsConfirm", url);
			if (mJsDlgHandler != null) {
				mJsDlgHandler.onJsConfirm(view, url, message, result);
			} else {
				result.cancel();
			}
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			TLog.d("onJsPrompt", url);
			if (mJsDlgHandler != null) {
				mJsDlgHandler.onJsPrompt(view, url, message, defaultValue, result);
			} else {
				result.cancel();
			}
			return true;
		}

		/**
		 * Outside debug builds, console messages are swallowed.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			if (TLog.DBG) {
				return super.onConsoleMessage(consoleMessage);
			} else {
				return true;
			}
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (TLog.DBG) {
				TLog.d(TAG, "openFileChooser");
			}
			// The callback is handed to the listener, and the chosen image comes back through the
			// activity's onActivityResult under request code 3, as in the other older overloads.
			mWebSearchListener.setUploadMessage(uploadMsg);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
		}

		// For Android 3.0+
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (TLog.DBG) {
				TLog.d(TAG, "openFileChooser");
			}
			mWebSearchListener.setUploadMessage(uploadMsg);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (TLog.DBG) {
				TLog.d(TAG, "openFileChooser");
			}
			mWebSearchListener.setUploadMessage(uploadMsg);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			getActivity().startActivityForResult(Intent.createChooser(intent, "选择"), 3);
		}

		// for Android > 5.0
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// The array callback is stored with setUploadMessage5, and the result returns to the
			// activity under request code 5.
			mWebSearchListener.setUploadMessage5(filePathCallback);
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择");

			getActivity().startActivityForResult(chooserIntent, 5);
			return true;
		}
	}

}
