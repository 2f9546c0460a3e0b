/*
 * Keeps one process-wide instance that connects the host app to its in-app web service pages.
 * `initialize` copies the bundled web pages on a background thread, registers two broadcast
 * receivers on the application context, binds the OEM and VoIP services and stores the host's
 * assist callbacks; `deinitialize` undoes each of these and drops the singleton. `parseUrl` builds
 * a page address from a link's query string plus native parameters read from preferences, and
 * `startService` feeds that address to the page activity through a network-permission dialog. Web
 * views made here are tracked against their managers so they can be released later.
 */
package com.daltedex.touchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTIndexView;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.plugin.OemPluginManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.websearch.TabbarRedPointManager;
import com.daltedex.smartdialer.websearch.listener.ActivityNotificationReceiver;
import com.daltedex.smartdialer.webview.IndexWebViewManager;
import com.daltedex.touchlife.element.CTLink;
import com.daltedex.touchlife.net.CTHttpBase;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.touchlife.utils.TouchLifeConst;
import com.daltedex.touchlife.view.PermissionQueryDialog;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.LocateManager;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TouchLife {
    private final static String TAG = "TouchLife";
    private volatile static TouchLife sInstance = null;
    private static boolean sInitialized = false;
    // whether the web page assets have been copied
    private static boolean sCopyFinished = false;
    /**
     * Set by initialize and cleared by deinitialize; startService dereferences it without a check,
     * so pages can only be launched between those two calls.
     */
    private static ITouchLifeAssist sTouchLifeAssist = null;
    /**
     * Supplied by the host in initialize; of its methods, only getPkgName is called here, to name
     * the package that holds the page activity.
     */
    public interface ITouchLifeAssist {
        void setNetworkAccessible(boolean flag);
        String getPkgName();
        String getProviderName();
    }

    /**
     * Maps each web view made by createCTWebView to the manager that built it, so destroyCTWebView
     * can hand the view back to that same manager.
     */
    public HashMap<CTWebView, IndexWebViewManager> webviewMap = new HashMap<CTWebView, IndexWebViewManager>();

    private Context mContext = null;

    private ActivityNotificationReceiver mNotificationReceiver = null;

    // voip request
    private VoipRequestReceiver voipRequestReceiver;

    /**
     * Holds only the manager from the latest createCTWebView call, and is cleared only when the
     * view being destroyed belongs to that manager.
     */
    private IndexWebViewManager wm = null;

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock still see a
     * fully built instance. Because deinitialize nulls the field, the next call after it creates a
     * fresh object.
     */
    public static TouchLife getInstance() {
        if (sInstance == null) {
            synchronized (TouchLife.class) {
                if (sInstance == null) {
                    sInstance = new TouchLife();
                }
            }
        }

        return sInstance;
    }

    public static ITouchLifeAssist getTouchLifeAssist() {
        return sTouchLifeAssist;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean isCopyFinished() {
        return sCopyFinished;
    }

    public static String parseUrl(CTLink link) {
        String url = link.mUrl;

        if (!TextUtils.isEmpty(link.mParams)) {
            if (url.indexOf("?") <= 0) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }

            url += link.mParams;
        }

        int nparams = 0;
        if (link.mNativeParams != null) {
            nparams = link.mNativeParams.size();
        }

        // When the URL already has a query that does not end in '?', the first native parameter is
        // joined with '&' by the branch below.
        if (nparams > 0) {
            if (url.indexOf("?") <= 0) {
                url += "?";
            }

            for (int i = 0; i < nparams; ++i) {
                String key = link.mNativeParams.get(i);

                String value = null;
                // Keys missing from NATIVE_PARAM_MAP keep a null value, which String.format writes
                // out as the text "null".
                if (TouchLifeConst.NATIVE_PARAM_MAP.containsKey(key)) {
                    // Location keys fall back to a fixed placeholder when the stored preference is
                    // empty, so the page always receives a non-empty value; other mapped keys pass
                    // through as stored.
                    if (key.equals("_city") || key.equals("sel_city") || key.equals("hotel_city") || key.equals("loc_city") || key.equals("_loc_city")) {
                        value = PrefUtil.getKeyString(TouchLifeConst.NATIVE_PARAM_MAP.get(key));
                        if (TextUtils.isEmpty(value)) {
                            value = "CITY_NULL";
                        }
                    } else if (key.equals("_lat") || key.equals("latitude")) {
                        value = PrefUtil.getKeyString(TouchLifeConst.NATIVE_PARAM_MAP.get(key));
                        if (TextUtils.isEmpty(value)) {
                            value = "LAT_NULL";
                        }
                    } else if (key.equals("_lng") || key.equals("longitude")) {
                        value = PrefUtil.getKeyString(TouchLifeConst.NATIVE_PARAM_MAP.get(key));
                        if (TextUtils.isEmpty(value)) {
                            value = "LON_NULL";
                        }
                    } else if (key.equals("_address")) {
                        value = PrefUtil.getKeyString(TouchLifeConst.NATIVE_PARAM_MAP.get(key));
                        if (TextUtils.isEmpty(value)) {
                            value = "ADDR_NULL";
                        }
                    } else {
                        value = PrefUtil.getKeyString(TouchLifeConst.NATIVE_PARAM_MAP.get(key));
                    }
                }

                TLog.i(TAG, key + " = " + value);

                // Only the first parameter may take the bare "key=value" form, and only right
                // after a trailing '?'.
                if (i == 0 && url.endsWith("?")) {
                    url += String.format("%s=%s", key, value);
                } else {
                    url += String.format("&%s=%s", key, value);
                }
            }
        }

        // Wrapping is a final step over the fully assembled URL, with the link's login and sign
        // flags passed through.
        if (link.mNeedWrap) {
            url = CTHttpBase.getUrl(url, link.mNeedLogin, link.mNeedSign, false);
        }

        return url;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The asset copy runs in parallel with the rest of this method, so sInitialized can become
     * true before sCopyFinished does; callers that need the pages on disk must check
     * isCopyFinished.
     */
    public void initialize(final Context context, ITouchLifeAssist assist) {
        final Context ctx = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time0 = System.currentTimeMillis();
                File targetT9 = FileUtil.getInternalDir(ctx, null);
                // The pages count as copied once their index.json is there (as WebSearchUrlString
                // reads it): others create the directory itself, DataProvider among them.
                File webpage = new File(targetT9, "CTassets/yellowpage/webpages_online/index.json");
                // Once an earlier run has produced index.json, later starts skip the copy
                // entirely.
                if (!webpage.exists()) {
                    FileUtil.copyAssetsDir(ctx.getAssets(), "CTassets/yellowpage/webpages_online", targetT9.getAbsolutePath(), "shop_logo");
                }
                long time1 = System.currentTimeMillis();
                if (TLog.DBG) {
                    TLog.e("time", "copy webpage: " + (time1 - time0));
                }

                sCopyFinished = true;
            }
        }).start();

        sTouchLifeAssist = assist;

        mContext = context;
        DataProvider.getInst().initialize(mContext);
        OemPluginManager.getInstance().bindOemService(mContext);

        IntentFilter notificationReceiverFilter =
                new IntentFilter();

        notificationReceiverFilter
                .addAction("activity_notification_click");
        notificationReceiverFilter
                .addAction("activity_notification_delete");
        notificationReceiverFilter
                .addCategory(Intent.CATEGORY_DEFAULT);

        this.mNotificationReceiver = new ActivityNotificationReceiver();
        // Registered on the application context rather than the given one, so the receiver is not
        // tied to an activity's lifetime; deinitialize unregisters from the same context.
        mContext.getApplicationContext().registerReceiver(
                this.mNotificationReceiver, notificationReceiverFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daltedex.smartdialer.action.launchPersonalCenter");
        filter.addAction("com.daltedex.smartdialer.action.launchUrl");
        filter.addAction("com.daltedex.smartdialer.action.logout");
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("com.daltedex.smartdialer.VOIP_INIT");

        voipRequestReceiver = new VoipRequestReceiver();
        mContext.getApplicationContext().registerReceiver(voipRequestReceiver, filter);

        bindVoipAIDLService();

        sInitialized = true;
    }

    public void bindVoipAIDLService() {
        VoipAIDL.bindAIDLService(mContext);
    }

    public void unBindVoipAIDLService() {
        VoipAIDL.unbindAIDLService(mContext);
    }

    /**
     * Unregister failures, such as a receiver that was never registered, are swallowed so the
     * remaining teardown steps still run.
     */
    public void deinitialize() {
        if (mNotificationReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(
                        this.mNotificationReceiver);
            } catch (Exception e) {
            }
        }

        if (voipRequestReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(voipRequestReceiver);
            } catch (Exception e) {
            }
        }

        OemPluginManager.getInstance().unbindOemService();
        DataProvider.getInst().deinitialize();

        unBindVoipAIDLService();

        sTouchLifeAssist = null;
        // Only the static reference is cleared; a caller still holding this object keeps its old
        // context and receiver fields.
        sInstance = null;
        sInitialized = false;
    }

    /**
     * titleBar goes both into the link and into the title argument, but the overload below reads
     * the title from the link.
     */
    public void startService(Context context, String name, String serviceId, String url, ArrayList<String> params,
            boolean isLight, boolean needLogin, boolean needSign, boolean isOnline, String titleBar,
            boolean hasNavBar, String majiaName, String from) {
        CTLink link = new CTLink(name, null, url, params, isLight, isOnline, titleBar, hasNavBar, majiaName, needLogin, needSign);
        startService(context, titleBar, link, from);
    }

    public void startService(Context context, String title, CTLink link, String from) {
        String _url = parseUrl(link);
        Intent intent = null;

        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER")) {
            StringBuilder testYPDomain = new StringBuilder();
            testYPDomain.append("http://");
            testYPDomain.append(PrefUtil.getKeyString("TEST_SERVER"));
            testYPDomain.append(":");
            testYPDomain.append(PrefUtil.getKeyInt("TEST_SERVER_PORT"));
            _url = _url.replace("http://search.oem.service.example", testYPDomain.toString());
            _url = _url.replace("http://search.service.example", testYPDomain.toString());

            StringBuilder testTLDomain = new StringBuilder();
            testTLDomain.append("http://");
            testTLDomain.append(PrefUtil.getKeyString("TEST_TL_SERVER"));
            testTLDomain.append(":");
            testTLDomain.append(PrefUtil.getKeyInt("TEST_TL_SERVER_PORT"));
            _url = _url.replace("http://oem.life.service.example", testTLDomain.toString());
            _url = _url.replace("http://life.service.example", testTLDomain.toString());
        }

        intent = new Intent();
        // Targets the page activity inside the host's package, as reported by the assist
        // callbacks.
        intent.setClassName(TouchLife.getTouchLifeAssist().getPkgName(), TouchLifePageActivity.class.getName());

        intent.putExtra("EXTRA_FROM", from);
        intent.putExtra("EXTRA_TITLE", link.mTitleBar); // title
        intent.putExtra("EXTRA_URL_STRING", _url);
        intent.putExtra("EXTRA_SERVICE_ID", link.mServiceId);
        intent.putExtra("EXTRA_EXTERNAL", link.mExternal);

        // The intent was assigned just above, so the startIntentWithNetQuery branch is the one
        // taken.
        if (intent == null) {
            PermissionQueryDialog.startNetQuery(context);
        } else {
            PermissionQueryDialog.startIntentWithNetQuery(context, intent);
        }
    }

    /**
     * Always returns null in this class, so callers must handle a missing message.
     */
    public ITouchLifeMessage getMessage(int id) {
        return null;
    }

    /**
     * Always returns null here as well.
     */
    public String getAccessToken() {
        return null;
    }

    public CTIndexView createCTIndexView(Context context) {
        return new CTIndexView(context);
    }

    /**
     * Each call makes a new manager and records it in webviewMap. It also hooks the view into the
     * tab-bar red-point updates and DataProvider's listeners. If red-point content was stored
     * earlier, a default message is pushed so the new view can show it at once.
     */
    public CTWebView createCTWebView(Context context, Activity activity, ICTWebViewListener listener) {
        wm = new IndexWebViewManager();
        CTWebView webview = wm.createCTWebView(context, activity, listener);
        webviewMap.put(webview, wm);
        //设置底栏红点
        TabbarRedPointManager.registerTRPListener(webview);
        DataProvider.getInst().addWebViewListener(listener);

        String oldRedPointString = TabbarRedPointManager.getWebModuleContent();

        if(TLog.DBG){
            TLog.e("nick","onMessageReceived old content:"+oldRedPointString);
        }

        if(!TextUtils.isEmpty(oldRedPointString)){
            DataProvider.getInst().receiveMessage(new DefaultTouchLifeMessage());
        }
        return webview;
    }

    /**
     * A view that is not in the map is tolerated: the manager is null and its destroy call is
     * skipped. Clearing the stored red-point content means a view created later gets no replayed
     * message.
     */
    public void destroyCTWebView(CTWebView webView) {
        IndexWebViewManager manager = webviewMap.get(webView);
        if (manager != null) {
            manager.destroyCTWebView(webView);
        }

        if (wm == manager) {
            wm = null;
        }
        webviewMap.remove(webView);
        TabbarRedPointManager.unregisterTRPListener(webView);
        TabbarRedPointManager.setWebModuleContent("");
        DataProvider.getInst().removeWebViewListener();
    }

    /**
     * Uses mContext, so it only works after initialize has run.
     */
    public void locate() {
        LocateManager.getInstance().update(mContext, new LocationCallback());
    }

    /**
     * Static so it holds no reference to a TouchLife instance; only the city is stored, while the
     * address and coordinates are just logged.
     */
    private static class LocationCallback implements LocateManager.ILocationCallback {
        @Override
        public void locationUpdate(String city, String address, double latitude, double longitude) {
            if (TLog.DBG) {
                TLog.e(TAG, "locationUpdate city:" + city + " address:" + address + " latitude:" + latitude + " longitude:" + longitude);
            }

            String loc_city = PrefUtil.getKeyString("city");
            // Overwrites the stored city only when it is empty or equals "全国", so a city that is
            // already set is kept.
            if (TextUtils.isEmpty(loc_city) || loc_city.equals("全国")) {
                PrefUtil.setKey("city", city);
            }
        }

    }

}
