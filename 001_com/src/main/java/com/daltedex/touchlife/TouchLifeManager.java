/*
 * Singleton that wires the TouchLife web pages into a host app. init() copies the bundled web
 * pages on a background thread, stores the host callback and context, starts the data provider and
 * OEM service, registers two broadcast receivers and binds VoIP; release() undoes these steps and
 * drops the singleton. buildUrl() and startTouchLifePage() turn a Link into a full URL and launch
 * the page activity in the host package. createWebView() and destroyWebView() keep webViewHolders,
 * the tab-bar red-point manager and the DataProvider listener in step. The static flags report
 * progress: initialized is set only at the end of init, and webpagesCopied is set only after the
 * asset copy thread finishes.
 */
package com.daltedex.touchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.webview.WebViewManager;
import com.daltedex.smartdialer.websearch.TabbarRedPointManager;
import com.daltedex.smartdialer.websearch.listener.ActivityNotificationReceiver;
import com.daltedex.touchlife.element.Link;
import com.daltedex.touchlife.net.NetUrls;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.touchlife.utils.TouchLifeConstants;
import com.daltedex.touchlife.view.PermissionQueryDialog;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TouchLifeManager {

	private static final String LOG_TAG = "TouchLife";

    /**
     * Volatile so that getInstance's double-checked locking never hands out a half-built instance
     * to another thread.
     */
    private static volatile TouchLifeManager INSTANCE = null;

	private static boolean initialized = false;
    private static boolean webpagesCopied = false;
    private static TouchLifeHost hostCallback = null;

	/**
	 * Maps each CTWebView created here to the WebViewManager that built it, so destroyWebView can
	 * find the right manager.
	 */
	public HashMap webViewHolders = new HashMap();

	private Context context = null;

	private ActivityNotificationReceiver activityNotificationReceiver = null;
	private VoipRequestReceiver voipRequestReceiver;

    /**
     * The manager from the latest createWebView call; destroyWebView clears it only when that same
     * view is destroyed.
     */
    private WebViewManager webViewWrapper = null;

    public interface TouchLifeHost {
        void setNetworkAccessible(boolean accessible);

        String getPkgName();

        String getProviderName();
    }

    public static TouchLifeManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TouchLifeManager.class) {
                if (INSTANCE == null){
                    INSTANCE = new TouchLifeManager();
                }
            }
        }
        // After release() sets INSTANCE to null, the next call builds a fresh manager with no
        // context until init runs again.
        return INSTANCE;
    }

    public static TouchLifeHost getHostCallback() {
        return hostCallback;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isWebpagesCopied() {
        return webpagesCopied;
    }

	/**
	 * Appends the link's query params and the stored native params to its url,
	 * adding sign params when the link asks for it.
	 */
	public static String buildUrl(Link link) {
		String url = link.url;
		String fullUrl = url;
		if (!TextUtils.isEmpty(link.params)) {
			int position;
			if ((position = fullUrl.indexOf("?")) <= 0) {
				fullUrl = fullUrl + "?";
			} else if (!fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
				fullUrl = fullUrl + "&";
			}
			fullUrl = fullUrl + link.params;
		}
		int nativeParamNum = link.nativeParams != null ? link.nativeParams
				.size() : 0;
		// Each native param's value is read from preferences through CITY_PARAM_MAP. A name
		// missing from the map leaves paramVal null, which String.format writes as "null".
		if (nativeParamNum > 0) {
			int index;
			if ((index = fullUrl.indexOf("?")) <= 0) {
				fullUrl = fullUrl + "?";
			}
			for (int i = 0; i < nativeParamNum; ++i) {
				String paramName = (String) link.nativeParams
						.get(i);
				String paramVal = null;
				if (TouchLifeConstants.CITY_PARAM_MAP.containsKey(paramName)) {
					// Location names get a fixed marker such as "CITY_NULL" when the stored value
					// is empty; other mapped names keep an empty value.
					if (paramName.equals("_city")
							|| paramName.equals("sel_city")
							|| paramName.equals("hotel_city")
							|| paramName.equals("loc_city")
							|| paramName.equals("_loc_city")) {
						paramVal = PrefUtil.readString((String) TouchLifeConstants.CITY_PARAM_MAP.get(paramName));
						if (TextUtils.isEmpty(paramVal))
							paramVal = "CITY_NULL";
					} else if (paramName.equals("_lat")
							|| paramName.equals("latitude")) {
						paramVal = PrefUtil.readString((String) TouchLifeConstants.CITY_PARAM_MAP.get(paramName));
						if (TextUtils.isEmpty(paramVal))
							paramVal = "LAT_NULL";
					} else if (paramName.equals("_lng")
							|| paramName.equals("longitude")) {
						paramVal = PrefUtil.readString((String) TouchLifeConstants.CITY_PARAM_MAP.get(paramName));
						if (TextUtils.isEmpty(paramVal))
							paramVal = "LON_NULL";
					} else if (paramName.equals("_address")) {
						paramVal = PrefUtil.readString((String) TouchLifeConstants.CITY_PARAM_MAP.get(paramName));
						if (TextUtils.isEmpty(paramVal))
							paramVal = "ADDR_NULL";
					} else
						paramVal = PrefUtil.readString((String) TouchLifeConstants.CITY_PARAM_MAP.get(paramName));
				}
				DebugLog.info("TouchLife", paramName + " = " + paramVal);
				if (i != 0 || !fullUrl.endsWith("?"))
					fullUrl = fullUrl
							+ String.format("&%s=%s", new Object[] {
									paramName, paramVal });
				else
					fullUrl = fullUrl
							+ String.format("%s=%s", new Object[] { paramName,
									paramVal });
			}
		}
		// The sign and login flags are applied after all params are appended, so any added sign
		// params cover the full query.
		if (link.needWrap) {
			fullUrl = NetUrls.appendSignParams(fullUrl, link.needLogin, link.needSign, false);
		}
		return fullUrl;
	}

    public final Context getContext() {
        return context;
    }

    public final void init(final Context context, TouchLifeHost hostCallback) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                long time1 = System.currentTimeMillis();

                // The copy runs only when the target directory is missing, so later launches skip
                // it. Readers should check isWebpagesCopied, since init returns before the thread
                // ends.
                File internalDir = FileUtil.getInternalDir(context, null);
                final File file = new File(internalDir, "CTassets/yellowpage/webpages_online");
                if (!file.exists()) {
                    FileUtil.copyAssetsDir(context.getAssets(), "CTassets/yellowpage/webpages_online", internalDir.getAbsolutePath(), "shop_logo");
                }

                long time2 = System.currentTimeMillis();
                if (DebugLog.DBG)
                    DebugLog.error("time", "copy webpage: " + (time2 - time1));

                webpagesCopied = true;
            }
        }).start();

        TouchLifeManager.hostCallback = hostCallback;

		this.context = context;

		// The data provider must be set up before any web view is created, because createWebView
		// sets its listener and dispatches to it.
		DataProvider.getInstance().initialize(context);

		OemPluginManager.getInstance().bindOemService(context);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("activity_notification_click");
		intentFilter.addAction("activity_notification_delete");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		activityNotificationReceiver = new ActivityNotificationReceiver();
		// Both receivers are registered on the application context, so release must unregister
		// them there too.
		this.context.getApplicationContext().registerReceiver(
                activityNotificationReceiver, intentFilter);

		IntentFilter voipFilter = new IntentFilter();
		voipFilter.addAction(VoipRequestReceiver.ACTION_LAUNCH_PERSONAL_CENTER);
		voipFilter.addAction(VoipRequestReceiver.ACTION_LAUNCH_URL);
		voipFilter.addAction(VoipRequestReceiver.ACTION_LOGOUT);
        voipFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        voipFilter.addAction(VoipRequestReceiver.ACTION_VOIP_INIT);
		voipRequestReceiver = new VoipRequestReceiver();
		this.context.getApplicationContext().registerReceiver(
                voipRequestReceiver, voipFilter);

        initVoip();

		// Set last, so isInitialized stays false while any earlier step is still running.
		TouchLifeManager.initialized = true;
    }

	/**
	 * Binds the VoIP service.
	 */
	public final void initVoip() {
        VoipAIDL.bindAIDLService(context);
    }

    public final void stopVoip() {
        VoipAIDL.unbindAIDLService(context);
    }

	public final void release() {
		// Unregistering a receiver that is not registered throws, so each call is wrapped and its
		// error ignored.
		if (activityNotificationReceiver != null)
			try {
				context.getApplicationContext().unregisterReceiver(
						activityNotificationReceiver);
			} catch (Exception ignored) {
			}
		if (voipRequestReceiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(
						voipRequestReceiver);
			} catch (Exception ignored) { }
		}

		OemPluginManager.getInstance().unbindOemService();
		DataProvider.getInstance().deinitialize();

		stopVoip();

		// After this, startTouchLifePage would fail on getHostCallback() until init is called
		// again.
		hostCallback = null;

		INSTANCE = null;

		TouchLifeManager.initialized = false;
	}

	private void openPageFromParams(Context context, String title,
			String state, ArrayList nativeParams, boolean needWrap,
			boolean external, boolean needSign, boolean needLogin, String url, boolean fullScreen, String serviceId, String fromWhere) {
        // The second Link argument is passed as null.
        Link link = new Link(title, null, state, nativeParams, needWrap, needLogin, url, fullScreen, serviceId, external, needSign);
        startTouchLifePage(context, link, fromWhere);
	}

	public static void startTouchLifePage(Context context, Link link, String fromWhere) {

		String url = buildUrl(link);

		// With the debug-server preference on, the known search and portal hosts are replaced by
		// the stored test host and port.
		if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
			StringBuilder search_server = new StringBuilder();
			search_server.append("http://");
			search_server.append(PrefUtil.readString("TEST_SERVER"));
			search_server.append(":");
			search_server.append(PrefUtil.readInt("TEST_SERVER_PORT"));
			url = url.replace("http://search.oem.api.example", search_server.toString())
					.replace("http://search.api.example", search_server.toString());

			StringBuilder touchlife_server = new StringBuilder();
			touchlife_server.append("http://");
			touchlife_server.append(PrefUtil.readString("TEST_TL_SERVER"));
			touchlife_server.append(":");
			touchlife_server.append(PrefUtil.readInt("TEST_TL_SERVER_PORT"));
			url = url.replace("http://oem.portal.api.example", touchlife_server.toString())
					.replace("http://portal.api.example", touchlife_server.toString());
		}

		Intent intent = new Intent();
		// Needs init to have set the host callback; the activity is addressed by class name inside
		// the host's package.
		String packageName = TouchLifeManager.getHostCallback().getPkgName();
		intent.setClassName(packageName, TouchLifePageActivity.class.getName());
		intent.putExtra("EXTRA_FROM", fromWhere);
		intent.putExtra("EXTRA_TITLE", link.titleBar);
		intent.putExtra("EXTRA_URL_STRING", url);
		intent.putExtra("EXTRA_SERVICE_ID", link.identifier);
        intent.putExtra("EXTRA_EXTERNAL", link.external);
		// The intent is handed to the permission dialog to launch, not started here directly.
		PermissionQueryDialog.launchWithIntent(context, intent);
	}

	private static String getSourceName() {
		return null;
	}

	private static ITouchLifeMessage getPendingMessage() {
		return null;
	}

	/**
	 * <p> Creates a webView and registers it in the webView holders. <p/>
	 *
	 * @param callback register web page jsbridge APIs's callback
	 */
	public final CTWebView createWebView(Context context, Activity activity,
                                         ICTWebViewListener callback) {
		webViewWrapper = new WebViewManager();
		CTWebView view = webViewWrapper.createWebView(context, activity, callback);
		// Every view gets its own WebViewManager, but the DataProvider holds one listener, so the
		// newest view's callback replaces any earlier one.
		webViewHolders.put(view, webViewWrapper);

		TabbarRedPointManager.addWebView(view);
		DataProvider.getInstance().setWebViewListener(callback);

		String oldContent = TabbarRedPointManager.getRedPointContent();
		if (DebugLog.DBG)
			DebugLog.error("dev", "onMessageReceived old content:" + oldContent);

		// If red-point content was stored before this view existed, a DefaultTouchLifeMessage is
		// dispatched so the new listener hears about it.
		if (!TextUtils.isEmpty(oldContent))
            DataProvider.getInstance().dispatchMessage(new DefaultTouchLifeMessage());

		return view;
	}

	public final void destroyWebView(CTWebView webView) {
        WebViewManager manager = (WebViewManager) webViewHolders.get(webView);
        if (manager != null) {
            manager.destroyWebView(webView);
        }
		// Clears the field only when it points at the destroyed view's manager, so a newer view's
		// manager is kept.
		if (webViewWrapper == manager)
			webViewWrapper = null;
		webViewHolders.remove(webView);
		TabbarRedPointManager.removeWebView(webView);
		// The red-point content and the provider listener are cleared for every destroy, even when
		// other views are still held.
		TabbarRedPointManager.setRedPointContent("");
		DataProvider.getInstance().clearWebViewListener();
	}

	public final void startLocationUpdates() {
		// Uses the context saved by init, so this should be called only after init.
		LocateManager.getInstance().requestLocation(context, new CityLocationListener());
	}

    private static final class CityLocationListener implements LocateManager.LocationCallback {
        @Override
        public final void onLocated(String city, String district, double latitude, double longitude) {
            if (DebugLog.DBG)
                DebugLog.error(LOG_TAG, "locationUpdate city:" + city + " address:" + district + " latitude:" + latitude + " longitude:" + longitude);
            // Store the located city only when no specific city is set yet.
            String currentCity = PrefUtil.readString("city");
            // Keeps a city the user chose: a located city is stored only when the saved city is
            // empty or equals the fixed string compared here.
            if (TextUtils.isEmpty(currentCity) || currentCity.equals("全国"))
                PrefUtil.putString2("city", city);
        }
    }
}
