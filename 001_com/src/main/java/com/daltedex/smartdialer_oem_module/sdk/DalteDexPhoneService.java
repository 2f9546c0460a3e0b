/*
 * Serves as the single public entry point of the SDK: a lazily created singleton whose constructor
 * starts the utility helpers, the phone service, the yellow-page, SMS and TouchLife subsystems
 * (mostly gated by stored PrefUtil flags), then registers download and connectivity receivers and
 * a timer callback. deinitialize undoes this, releasing the subsystems in the reverse of their
 * start order and clearing sInstance. Most instance methods first check isInitialized and then
 * delegate. Caller-ID queries strip spaces and the country code before handing the number to
 * CallerCacheUtil. Marking calls both send a request through PhoneServiceManager and write the
 * local database. Every launch method except launchNumberYellowPage applies any pending web page
 * and index JSON replacement before starting TouchLifePageActivity, and state is shared through
 * sInstance, the "core_pref" preferences and PrefUtil keys.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.TimerManager;
import com.daltedex.net.android.DownloadNotificationManager;
import com.daltedex.net.android.DownloadReceiver;
import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.phoneservice.netservice.Comment2;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.PhoneNumberInfo;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.net.ConnectivityChangeReceiver;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.smartdialer.update.DataUpdateChecker;
import com.daltedex.smartdialer.utils.NoahCallbackImpl;
import com.daltedex.smartdialer.utils.ShopLogoPathResolver;
import com.daltedex.smartdialer.utils.VoipActionReceiver;
import com.daltedex.smartdialer.voip.aidl.VoipAidlManager;
import com.daltedex.smartdialer.websearch.WebSearchUrls;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerCacheUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetailEx;
import com.daltedex.smartdialer_oem_module.sdk.element.Comment;
import com.daltedex.smartdialer_oem_module.sdk.element.Grade;
import com.daltedex.smartdialer_oem_module.sdk.element.SMSCallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.touchlife.TouchLifeManager;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.element.Element;
import com.daltedex.touchlife.element.Section;
import com.daltedex.touchlife.net.IndexJsonUpdater;
import com.daltedex.touchlife.net.WebPageUpdater;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.CoreInitializer;
import com.daltedex.utils.CountryCodeUtil;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.ResourceIdUtil;
import com.daltedex.utils.ShortcutUtil;
import com.daltedex.utils.TelephonyHelper;
import com.daltedex.utils.UtilsHelper;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.webview.ProxyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DalteDexPhoneService {
    private static final String TAG = "DalteDexPhoneService";

    /**
     * Scene values are not validated here; the caller-ID queries forward them unchanged to
     * CallerCacheUtil.
     */
    public static final int SCENE_INOUT_CALL = 0; // 接打电话界面
    public static final int SCENE_CALL_LOG = 1; // 通话记录界面

    /**
     * Strategies are forwarded untouched to CallerCacheUtil.queryCallerIdDetail; DEFAULT is what
     * the overloads without a strategy argument pass.
     */
    public static final int CALLERID_QUERY_STRATEGY_DEFAULT = 0;
    public static final int CALLERID_QUERY_STRATEGY_ONLINE_ONLY = 1;
    public static final int CALLERID_QUERY_STRATEGY_OFFLINE_ONLY = 2;

    /**
     * Holds the singleton. It is volatile so that the double-checked locking in initialize
     * publishes a fully constructed object to other threads. It stays null before initialize,
     * after a failed construction, and again after deinitialize.
     */
    private static volatile DalteDexPhoneService sInstance = null;

    /**
     * Context given to initialize. It is shared with every subsystem and is the fallback for
     * building and launching intents when a caller passes no Context.
     */
    private Context mContext = null;
    /**
     * Kept so that unregisterReceiver removes exactly the receiver instances that registerReceiver
     * added.
     */
    private ConnectivityChangeReceiver mConnectivityChangeReceiver;
    private DownloadReceiver mDownloadReceiver;
    public static final String COUNTRY_ISO_CN = "CN";
    public static final String COUNTRY_ISO_TW = "TW";
    public static final String COUNTRY_ISO_HK = "HK";

    /**
     * Built after all subsystems start, because its constructor takes mPhoneService, which only
     * exists once initTools has run.
     */
    private SettingsManager mSettingsManager;
    private PhoneServiceManager mPhoneService;

    public static String sRemoteSystemConfig = null;

    /**
     * Returns null until initialize succeeds and again after deinitialize, so callers must check
     * the result or isInitialized.
     */
    public static DalteDexPhoneService getInstance() {
        return sInstance;
    }

    /**
     * True exactly when sInstance is non-null; most instance methods use it as their first guard
     * and return null, false or nothing otherwise.
     */
    public static boolean isInitialized() {
        if (sInstance != null)
            return true;

        return false;
    }

    /**
     * The first null check avoids taking the lock on later calls, and the second, inside the lock,
     * stops two racing threads from both constructing. Later calls ignore ctx, key and alt and
     * return the existing instance. Any exception from the constructor, including the one for a
     * null ctx, is printed and leaves sInstance null, so this returns null instead of throwing.
     */
    public static DalteDexPhoneService initialize(Context ctx, String key, String alt) {
        Log.e(TAG, "initialize ");
        if (sInstance == null) {
            synchronized (DalteDexPhoneService.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new DalteDexPhoneService(ctx, key, alt);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        sInstance = null;
                    }
                }
            }
        }

        return sInstance;
    }

    /**
     * Static, so it does not need a live instance; a null context is only logged and ProxyUtil is
     * left as it was.
     */
    public static void setWebViewProxyApplication(Context appContext) {
        if (appContext != null) {
            Log.e(TAG, "setWebViewProxyApplication " + appContext.hashCode());
            ProxyUtil.setAppContext(appContext);
        }
        else {
            Log.e(TAG, "setWebViewProxyApplication: appContext is null! ");
        }
    }

    /**
     * Writes a static field of VoipAidlManager directly, so it takes effect whether or not the SDK
     * is initialized.
     */
    public static void setVoipPkgName(String pkgName) {
        Log.e(TAG, "setVoipPkgName " + pkgName);
        VoipAidlManager.packageName = pkgName;
    }

    /**
     * Stores the flag and DBG_IS_MODIFIED in core_pref with apply, which writes asynchronously,
     * then sets DebugLog.enabled directly so logging changes at once in the running process.
     */
    public static void setDebugMode(Context ctx, boolean value) {
        Log.e(TAG, "setDebugMode " + value);
        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ENABLE_DEBUG_LOG", value);
            editor.putBoolean("DBG_IS_MODIFIED", true);
            editor.apply();
        }
        DebugLog.enabled = value;
    }

    /**
     * Only records in core_pref that onResume has been called; deinitialize resets a key of the
     * same name through PrefUtil.
     */
    public static void onResume(Context ctx) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "onResume");
        }

        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasOnResumed", true);
            editor.apply();
        }
    }

    /**
     * Marks HasOnSelectTab, always records a select-tab usage event, and may record one more event
     * through the bounded counter below.
     */
    public static void onSelectTab(Context ctx) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "onSelectTab");
        }

        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasOnSelectTab", true);
            editor.apply();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_select_tab");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        // The counter caps the show-index event at five successful records. Example: with a stored
        // count of 4, a successful record raises it to 5 and every later call skips this block.
        // The count rises only when record returns true, so a failed record is retried on the next
        // call.
        int usagePageCount = PrefUtil.readInt("effective_show_index_count");
        if (usagePageCount < 5) {
            params = new HashMap<String, String>();
            params.put("title", "action_show_index_page");
            if (UsageUtil.getIns().record("oem_effective_activate", "yellowpage", params)) {
                ++ usagePageCount;
                PrefUtil.putInt2("effective_show_index_count", usagePageCount);
            }
        }
    }

    /**
     * Parses a fixed digit string into a long; the constructor's log line prints the same digits.
     */
    public static long getBuildNumber() {
        return Long.parseLong("20170705163046");
    }

    /**
     * Subsystems start in a fixed order. initTools must come first because it creates
     * mPhoneService and stores SDK_INIT_NUMBER. Each step is timed, and the elapsed milliseconds
     * are logged only when DebugLog is enabled. A null ctx throws IllegalArgumentException, which
     * initialize catches.
     */
    private DalteDexPhoneService(Context ctx, String key, String alt) throws Exception {
        Log.e(TAG, "creator 20170705163046");
        if (ctx == null) {
            throw new IllegalArgumentException("ctx null");
        }

        mContext = ctx;

        long begin = System.currentTimeMillis();
        initTools(key, alt);
        long end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "tool time: " + (end - begin));

        begin = System.currentTimeMillis();
        initYellowPage();
        end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "yellowpage time: " + (end - begin));

        begin = System.currentTimeMillis();
        initNoah();
        end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "noah time: " + (end - begin));

        begin = System.currentTimeMillis();
        initSms();
        end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "sms time: " + (end - begin));

        begin = System.currentTimeMillis();
        initTouchLife();
        end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "touchlife time: " + (end - begin));

        begin = System.currentTimeMillis();
        // mPhoneService was set by initTools above; creating the SettingsManager before that step
        // would hand it null.
        mSettingsManager = new SettingsManager(mContext, mPhoneService);
        // Registers the download and connectivity receivers, then adds a DataUpdateChecker to
        // TimerManager, after every subsystem has been started.
        registerReceiver();
        addTimerObservers();
        end = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.error("time", "other time: " + (end - begin));

        // VoipActionReceiver is registered on mContext last here, and unregistered after
        // deinitTools in deinitialize.
        VoipActionReceiver.register(mContext);
    }

    /**
     * Returns at once if no instance is live. Otherwise the receivers are removed first and the
     * resume and select flags cleared. The subsystems are then released in the reverse of the
     * constructor's order, and sInstance is nulled so that a later initialize builds a fresh
     * instance.
     */
    public void deinitialize() {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "deinitialize");
        }

        if (sInstance == null) {
            return;
        }

        unregisterReceiver();

        // Clears the flags that onResume, onSelectTab and the launch methods set, so a new session
        // starts from false.
        PrefUtil.putBoolean2("HasOnResumed", false);
        PrefUtil.putBoolean2("HasOnSelectTab", false);

        deinitTouchLife();
        deinitSms();
        deinitNoah();
        deinitYellowPage();
        deinitTools();

        VoipActionReceiver.unregister(mContext);

        sInstance = null;
    }

    /**
     * Has no initialization guard. A null number is logged and yields null, and any other value,
     * including an empty string, goes straight to AttrManager.
     */
    public String getPhoneAttribute(String number) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "getPhoneAttribute: number = " + number);
        }

        if (number == null) {
            Log.e(TAG, "number is null");
            return null;
        }

        String str = AttrManager.getInstance().getPhoneAttribute(number);
        return str;
    }

    /**
     * Looks up each element through the single-number method, so the result has the input's length
     * and order and null entries give null slots.
     */
    public String[] getPhoneAttribute(String[] number) {
        String[] attrArray = new String[number.length];
        for (int index = 0; index < number.length; ++index) {
            attrArray[index] = getPhoneAttribute(number[index]);
        }
        return attrArray;
    }

    /**
     * Returns null before initialize or after deinitialize, even though mSettingsManager may still
     * be referenced by the old object.
     */
    public SettingsManager getSettingsManager() {
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        return mSettingsManager;
    }

    public CTUrl createCTUrl(String targetUrl) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "createCTUrl");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (!TouchLifeManager.isWebpagesCopied() && targetUrl.startsWith("content://")) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "copy unfinished, load assets webpage");
            }
            String lastSeg = targetUrl.substring(targetUrl.lastIndexOf('/'));
            String url = "file:///android_asset/CTassets/yellowpage/webpages_online" + lastSeg;
            return new CTUrl(url);
        }
        else {
            return new CTUrl(targetUrl);
        }
    }

    /**
     * Records usage, applies any pending web page and index JSON replacement, and triggers the
     * index and web page update checks before starting the activity on the index page URL. It
     * launches from the caller's Context when one is given, otherwise from mContext.
     */
    public void launchYellowPage(Context from) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchYellowPage");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_launch_yellowpage");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        IndexJsonUpdater.getInstance().checkAndUpdate(mContext);
        WebPageUpdater.update(mContext);
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrls.indexPageUrl());
        if (from != null) {
            IntentUtil.launchIntent(from, intent, 0);
        }
        else {
            IntentUtil.launchIntent(mContext, intent, 0);
        }
    }

    /**
     * Follows the launchYellowPage flow but skips tryReplaceIndexV2Json and the IndexJsonUpdater
     * check, and opens the number index page URL. It records the same usage title as
     * launchYellowPage.
     */
    public void launchNumberYellowPage(Context from) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchNumberYellowPage");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_launch_yellowpage");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        tryReplaceWebPage();
        WebPageUpdater.update(mContext);
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrls.indexNumberPageUrl());
        if (from != null) {
            IntentUtil.launchIntent(from, intent, 0);
        }
        else {
            IntentUtil.launchIntent(mContext, intent, 0);
        }
    }

    /**
     * Overload without a title; the started activity then receives no EXTRA_TITLE extra.
     */
    private void launchUrl(Context from, CTUrl ctUrl) {
        launchUrl(from, ctUrl, null);
    }

    /**
     * Used by launchYellowPageCategory for its fixed aliases. A non-null Context also gets
     * HasOnSelectTab set in its core_pref and is used to launch. With a null Context the activity
     * starts from mContext and no flag is written. The intent itself is always built against
     * mContext.
     */
    private void launchUrl(Context from, CTUrl ctUrl, String title) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchUrl url:" + ctUrl.toString());
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        Context ctx;
        if (from != null) {
            ctx = from;

            SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("HasOnSelectTab", true);
                editor.apply();
            }
        }
        else {
            ctx = mContext;
        }

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        IndexJsonUpdater.getInstance().checkAndUpdate(mContext);
        WebPageUpdater.update(mContext);
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", ctUrl.toString());
        if (title != null) {
            intent.putExtra("EXTRA_TITLE", title);
        }
        IntentUtil.launchIntent(ctx, intent, 0);
    }

    /**
     * Public entry that opens the search page without a keyword.
     */
    public void launchYellowPageQuery(Context from) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchYellowPageQuery");
        }
        launchYellowPageQuery(from, null);
    }

    /**
     * keyWord is only logged; the search page URL is the same for any value. The HasOnSelectTab
     * flag and the usage event are written only when a Context is supplied.
     */
    private void launchYellowPageQuery(Context from, String keyWord) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchYellowPageQuery " + keyWord);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        if (from != null) {
            SharedPreferences pref = from.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("HasOnSelectTab", true);
                editor.apply();
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("title", "action_launch_yellowpage_query");
            UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);
        }

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        IndexJsonUpdater.getInstance().checkAndUpdate(mContext);
        WebPageUpdater.update(mContext);
        // The intent is built against the caller's Context when there is one, unlike launchUrl,
        // which always builds it against mContext.
        Intent intent = new Intent(from != null ? from : mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrls.searchPageUrl());
        if (from != null) {
            IntentUtil.launchIntent(from, intent, 0);
        }
        else {
            IntentUtil.launchIntent(mContext, intent, 0);
        }
    }

    /**
     * Routes by alias. "search", "fujin", "changyongdianhua" and "pinpaishouhou" open fixed pages
     * through launchUrl with mContext. Any other alias is looked up as a DataProvider
     * recommendation and opened through TouchLifeManager from the given context. Both the SDK and
     * DataProvider must be initialized, or it logs and returns.
     */
    public void launchYellowPageCategory(Context context, String categoryAlias) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "launchYellowPageCategory category:" + categoryAlias);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        if (!DataProvider.isInitialized()) {
            Log.e(TAG, "DataProvider not initialized!");
            return;
        }

        // search 打开搜索页
        if (categoryAlias.equals("search")) {
            CTUrl ctUrl = createCTUrl(WebSearchUrls.searchPageUrl());
            launchUrl(mContext, ctUrl);
            return;
        }
        // fujin/changyongdianhua 对应二级页面
        else if (categoryAlias.equals("fujin") || categoryAlias.equals("changyongdianhua")) {
            // The section's raw JSON and source reach the section page through preferences, not
            // intent extras; the section's name becomes the activity title.
            Section section = DataProvider.getInstance().getCategory(categoryAlias);
            PrefUtil.putString2("index_section_source", "index");
            PrefUtil.putString2("index_section_item", section.rawJson);
            CTUrl ctUrl = createCTUrl(WebSearchUrls.indexSectionPageUrl());
            launchUrl(mContext, ctUrl, section.name);
            return;
        }
        else if (categoryAlias.equals("pinpaishouhou")) {
            // Navigation parameters travel through the navigate_info preference. A JSON failure is
            // only printed, and whatever keys were already put are still stored.
            JSONObject params = new JSONObject();
            try {
                params.put("classify", "售后服务");
                params.put("_city", PrefUtil.readString("city"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            PrefUtil.putString2("navigate_info", params.toString());
            CTUrl ctUrl = createCTUrl(WebSearchUrls.navigatePageUrl());
            launchUrl(mContext, ctUrl);
            return;
        }

        // Only the generic recommendation path writes HasOnSelectTab to the caller's context here;
        // the fixed aliases above write it to mContext through launchUrl.
        SharedPreferences pref = context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasOnSelectTab", true);
            editor.apply();
        }

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        IndexJsonUpdater.getInstance().checkAndUpdate(mContext);
        WebPageUpdater.update(mContext);

        // An alias without a recommendation ends here, after the replacement and update steps have
        // already run, without opening anything.
        Element item = DataProvider.getInstance().getRecommendation(categoryAlias);
        if (item == null) {
            Log.e(TAG, "IndexItem is null");
            return;
        }

        if (!TouchLifeManager.isInitialized()) {
            Log.e(TAG, "TouchLife not initialized!");
            return;
        }

        TouchLifeManager.getInstance();
        TouchLifeManager.startTouchLifePage(context, item.link, "api");
    }

    /**
     * Passes the host activity's application context as appContext.
     */
    public CTWebView createCTWebViewForTab(Activity hostTab, ICTWebViewListener ctwvListener) {
        return createCTWebViewForTab(hostTab.getApplicationContext(), hostTab, ctwvListener);
    }

    /**
     * Returns null before initialize, for a null hostTab, or when TouchLifeManager is not
     * initialized. A created view has clearCache(true) called on it before it is returned. When
     * ENABLE_CREATE_SHORTCUT is set, every call also adds the home-screen shortcut, even when no
     * view was created.
     */
    public CTWebView createCTWebViewForTab(Context appContext, Activity hostTab, ICTWebViewListener ctwvListener) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "createCTWebViewForTab");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (hostTab == null) {
            Log.e(TAG, "wrong param");
            return null;
        }

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        IndexJsonUpdater.getInstance().checkAndUpdate(mContext);
        WebPageUpdater.update(mContext);
        CTWebView ctWebView = null;
        if (TouchLifeManager.isInitialized()) {
            TouchLifeManager mgr = TouchLifeManager.getInstance();
            ctWebView = mgr.createWebView(appContext, hostTab, ctwvListener);

            ctWebView.clearCache(true);
        }
        else {
            DebugLog.error("nick", "mDexLoader is null");
        }

        if (PrefUtil.readBoolean("ENABLE_CREATE_SHORTCUT")) {
            DebugLog.error(TAG, "create shortcut");
            createShortcut();
        }

        return ctWebView;
    }

    /**
     * Counterpart of createCTWebViewForTab. It hands the view back to TouchLifeManager, which must
     * still be initialized, or it only logs.
     */
    public void destroyCTWebViewForTab(CTWebView ctWebView) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "destroyCTWebViewForTab");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        if (ctWebView == null) {
            Log.e(TAG, "wrong param");
            return;
        }

        if (TouchLifeManager.isInitialized()) {
            TouchLifeManager mgr = TouchLifeManager.getInstance();
            mgr.destroyWebView(ctWebView);
        }
        else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * True when the prefix has at least three characters and starts with 9, 10, 11, 12, 16 or 179,
     * when it equals one fixed number, or when it has at least eight characters whose second and
     * third are '0'. Example: "10123" matches the 10 rule, while "13912345678" matches none. Its
     * second character is '3', so the double-zero rule fails too.
     */
    private boolean isNotificationSMS(String prefixNumber){
        int length = prefixNumber.length() ;
        char [] arrayChar = prefixNumber.toCharArray();
        return (length >= 3 &&prefixNumber.startsWith("9") || length>=3&&prefixNumber.startsWith("10")
                || length>=3&&prefixNumber.startsWith("11") || length>=3&&prefixNumber.startsWith("12")
                || length>=3&&prefixNumber.startsWith("16") || length>=3&&prefixNumber.startsWith("179") || prefixNumber.equals("13800138000")
                || length>= 8 && arrayChar[1] == '0' && arrayChar[2] == '0');
    }

    /**
     * Only numbers without a leading + or starting with +86 are handled. The number is normalized
     * by PhoneNumberInfo and looked up in TEngine, and a result string is split into a name and
     * tags. A logo is attached when CallerCacheUtil's SMS map knows the normalized number. Returns
     * null for empty input, for other international numbers, or when no name was found and the
     * prefix is not notification-style.
     */
    public SMSCallerIdDetail querySMSCallerId(String number) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "querySMSCallerId");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (number == null || number.length() == 0) {
            return null;
        }

        //not China number!
        boolean isChina = true;
        // A number starting with + but not +86 is treated as foreign; any number without + is
        // treated as domestic.
        if (!number.startsWith("+86") && number.startsWith("+")) {
            isChina = false;
        }
        if(!isChina){
            return null;
        }
        String formatNumber = number;
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(formatNumber, true);
        // normalized is the lookup key for TEngine and the SMS logo map, while the four-argument
        // form gives the prefix tested by isNotificationSMS.
        String normalized = numberInfo.getAreaCode();
        String prefixNumber = numberInfo.getAreaCode(4);

        if (DebugLog.enabled) {
            DebugLog.error("nick", "normalized " + formatNumber + " " + normalized + " "
                    + prefixNumber);
        }

        boolean isNotificationSMS = isNotificationSMS(prefixNumber);

        String callerName = null;
        String[] callerTags = null;
        if (TEngine.isInitialized()) {
            String smsResult = TEngine.getInstance().getSMSCallerIdResult(normalized);
            if (DebugLog.enabled) {
                DebugLog.error("nick", "SMS callerid result: " + smsResult);
            }
            if (!TextUtils.isEmpty(smsResult)) {
                // Example: "Shop&tagA&tagB" gives callerName "Shop" and tags {"tagA","tagB"}. A
                // result without & yields only a name, and split drops trailing empty parts, so
                // "Shop&" also leaves callerTags null.
                String[] strArray = smsResult.split("&");
                if (strArray != null && strArray.length > 0) {
                    callerName = strArray[0];
                }
                if (strArray != null && strArray.length >= 2) {
                    callerTags = new String[strArray.length - 1];
                    for (int i = 1; i < strArray.length; ++i) {
                        callerTags[i - 1] = strArray[i];
                    }
                }
            }
        }

        if (DebugLog.enabled) {
            DebugLog.error("nick", "SMS callerid name: " + callerName);
            if (callerTags != null) {
                for (String tag : callerTags) {
                    DebugLog.error("nick", "-----SMS callerid tag: " + tag);
                }
            }
            else {
                DebugLog.error("nick", "-----SMS callerid tag: null");
            }
        }

        String fileName = null;
        String filepath = null;
        // A notification-style prefix still produces a detail when no name was found, so callers
        // can receive a detail whose name is null.
        if (callerName == null && !isNotificationSMS) {
            return null;
        }
        if (CallerCacheUtil.smsCallerIdMap != null
                && CallerCacheUtil.smsCallerIdMap.containsKey(normalized)) {
            // The logo file name is built from the map value and resolved to a path by
            // ShopLogoPathResolver; both stay null when the map has no entry.
            fileName = "YELLOWPAGE_" + CallerCacheUtil.smsCallerIdMap.get(normalized) + ".jpg";
            filepath = ShopLogoPathResolver.getShopLogoPath(mContext, fileName);
        }

        SMSCallerIdDetail detail = new SMSCallerIdDetail(number, callerName, callerTags, fileName, filepath);
        return detail;
    }

    /**
     * 查询电话号信息
     *
     * @param number 待查询的电话号码
     * @param scene 发起查询的场景。
     * 有效值：{@link #SCENE_INOUT_CALL} 代表在接打电话时发起查询；
     * {@link #SCENE_CALL_LOG} 代表在通话记录页发起查询。
     *
     * @return 查询结果
     */
    public CallerIdDetail queryCallerIdDetail(String number, int scene) {
      return queryCallerIdDetail(number, scene, CALLERID_QUERY_STRATEGY_DEFAULT);
    }

    /**
     * 查询电话号信息
     *
     * @param number 待查询的电话号码
     * @param scene 发起查询的场景。
     * 有效值：{@link #SCENE_INOUT_CALL} 代表在接打电话时发起查询；
     * {@link #SCENE_CALL_LOG} 代表在通话记录页发起查询。
     * @param strategy 查询策略，有以下取值：
     * 1. {@link #CALLERID_QUERY_STRATEGY_ONLINE_ONLY}: 只查询在线；
     * 2. {@link #CALLERID_QUERY_STRATEGY_OFFLINE_ONLY}: 只查询本地缓存；
     * 3. {@link #CALLERID_QUERY_STRATEGY_DEFAULT}: 默认策略。
     *
     * @return 查询结果
     */
    public CallerIdDetail queryCallerIdDetail(String number, int scene, int strategy) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "queryCallerId");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return null;
        }

        try{
            // Spaces are stripped first. With a +, the country code is parsed, then the + and the
            // first occurrence of the code's digits are removed. Example: "+86 138 0000 1111"
            // becomes "+8613800001111", code 86, then "13800001111". Without +, the local country
            // code is used and the digits pass unchanged.
            number = number.replaceAll(" ", "");
            int countryCode;
            if (number.contains("+")) {
                countryCode = CountryCodeUtil.getInstance().parseCountryCode(number);
                number = number.replace("+", "").replaceFirst(countryCode + "", "");
            } else {
                countryCode = CountryCodeUtil.getInstance().getLocalCountryCode();
            }

            return CallerCacheUtil.queryCallerIdDetail(countryCode, number, scene, strategy, null);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询电话号信息
     *
     * @param numbers 待查询的电话号码数组
     * @param scene 发起查询的场景。
     * 有效值：{@link #SCENE_INOUT_CALL} 代表在接打电话时发起查询；
     * {@link #SCENE_CALL_LOG} 代表在通话记录页发起查询。
     *
     * @return 查询结果
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int scene) {
        return queryCallerIdDetail(numbers, scene, CALLERID_QUERY_STRATEGY_DEFAULT);
    }

    /**
     * 查询电话号信息
     *
     * @param numbers 待查询的电话号码数组
     * @param scene 发起查询的场景。
     * 有效值：{@link #SCENE_INOUT_CALL} 代表在接打电话时发起查询；
     * {@link #SCENE_CALL_LOG} 代表在通话记录页发起查询。
     * @param strategy 查询策略，有以下取值：
     * 1. {@link #CALLERID_QUERY_STRATEGY_ONLINE_ONLY}: 只查询在线；
     * 2. {@link #CALLERID_QUERY_STRATEGY_OFFLINE_ONLY}: 只查询本地缓存；
     * 3. {@link #CALLERID_QUERY_STRATEGY_DEFAULT}: 默认策略。
     *
     * @return 查询结果
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int scene, int strategy) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "queryCallerId");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }

        try{
            // The result is index-aligned with the input, and null entries leave a null slot. A
            // throw on any element discards the results gathered so far and the whole call returns
            // null.
            CallerIdDetail[] details = new CallerIdDetail[numbers.length];
            for (int index = 0; index < numbers.length; ++index) {
                if (numbers[index] == null) {
                    continue;
                }

                int countryCode;
                String number = numbers[index].replaceAll(" ", "");
                if (number.contains("+")) {
                    countryCode = CountryCodeUtil.getInstance().parseCountryCode(number);
                    number = number.replace("+", "").replaceFirst(countryCode + "", "");
                } else {
                    countryCode = CountryCodeUtil.getInstance().getLocalCountryCode();
                }

                details[index] = CallerCacheUtil.queryCallerIdDetail(countryCode, number, scene, strategy, null);
            }

            return details;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扩展的号码信息查询
     */
    public CallerIdDetailEx queryCallerIdDetailEx(String number) {
        // Defaults the scene to SCENE_INOUT_CALL.
        return queryCallerIdDetailEx(number, SCENE_INOUT_CALL);
    }

    /**
     * 扩展的号码信息查询
     */
    public CallerIdDetailEx queryCallerIdDetailEx(String number, int scene) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "queryCallerIdEx");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return null;
        }

        try{
            // Uses the same space and country-code stripping as queryCallerIdDetail, but the
            // extended lookup takes no strategy argument.
            number = number.replaceAll(" ", "");
            int countryCode;
            if (number.contains("+")) {
                countryCode = CountryCodeUtil.getInstance().parseCountryCode(number);
                number = number.replace("+", "").replaceFirst(countryCode + "", "");
            } else {
                countryCode = CountryCodeUtil.getInstance().getLocalCountryCode();
            }

            return CallerCacheUtil.queryCallerIdDetailEx(countryCode, number, scene);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扩展的号码信息批量查询
     */
    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers) {
        return queryCallerIdDetailEx(numbers, SCENE_INOUT_CALL);
    }

    /**
     * 扩展的号码信息批量查询
     */
    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers, int scene) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "queryCallerIdEx");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }

        try{
            // Index-aligned like the basic batch query; a failure on any element makes the whole
            // batch return null.
            CallerIdDetailEx[] details = new CallerIdDetailEx[numbers.length];
            for (int index = 0; index < numbers.length; ++index) {
                if (numbers[index] == null) {
                    continue;
                }

                int countryCode;
                String number = numbers[index].replaceAll(" ", "");
                if (number.contains("+")) {
                    countryCode = CountryCodeUtil.getInstance().parseCountryCode(number);
                    number = number.replace("+", "").replaceFirst(countryCode + "", "");
                } else {
                    countryCode = CountryCodeUtil.getInstance().getLocalCountryCode();
                }

                details[index] = CallerCacheUtil.queryCallerIdDetailEx(countryCode, number, scene);

            }

            return details;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a raw List of Comment, converted field by field from the Comment2 results of
     * mPhoneService.queryWithJson in their original order. Returns null before initialize, for a
     * null grade or empty type, when mPhoneService is missing, or when the service returns null.
     */
    public List queryComment(Grade grade) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "queryComment ");
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        if (grade == null) {
            Log.e(TAG, "null param");
            return null;
        }

        if (TextUtils.isEmpty(grade.getType())) {
            Log.e(TAG, "wrong param");
            return null;
        }

        if (mPhoneService != null) {
            List<Comment2> list = mPhoneService.queryWithJson(grade.getType(),grade.getParams());
            if (list == null) {
                return null;
            }

            List<Comment> RetList = new LinkedList<Comment>();
            for (Comment2 comment : list) {
                Comment c = new Comment(comment.getNickname(), comment.getRating(), comment.getExcerpt(), comment.getCreatedTime(), comment.getKey());
                RetList.add(c);
            }
            return RetList;
        }
        else {
            Log.e(TAG, "mDexLoader is null");
            return null;
        }
    }

    /**
     * After the guards, records a usage event and sends the mark through the phone service when it
     * exists, then writes the local database. The return value reflects only the database write,
     * so true can come back even when no request was sent.
     */
    public boolean markCallerName(String number, String name) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "markCallerName: " + number + " " + name);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return false;
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_mark_caller_name");
        params.put("name", name);
        params.put("number", number);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        if (mPhoneService != null) {
            mPhoneService.sendRequest(number, name);
        }
        else {
            Log.e(TAG, "mDexLoader is null");
        }
        return CallerCacheUtil.markCallerName2Db(number, name);
    }

    /**
     * Same pattern as markCallerName, using sendAlternateRequest for the remote side and
     * markCallerClassify2Db for the local result.
     */
    public boolean markCallerClassify(String number, String classify) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "markCallerClassify: " + number + " " + classify);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return false;
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_mark_caller_classify");
        params.put("number", number);
        params.put("classify", classify);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        if (mPhoneService != null) {
            mPhoneService.sendAlternateRequest(number, classify);
        }
        else {
            Log.e(TAG, "mDexLoader is null");
        }
        return CallerCacheUtil.markCallerClassify2Db(number, classify);
    }

    /**
     * Same pattern as the mark methods, using sendQuery remotely and then removing the local mark;
     * no result is reported to the caller.
     */
    public void unMarkCaller(String number) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "unMarkCaller: " + number);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "action_unmark_caller");
        params.put("number", number);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", params);

        if (mPhoneService != null) {
            mPhoneService.sendQuery(number);
        }
        else {
            Log.e(TAG, "mDexLoader is null");
        }

        CallerCacheUtil.unmarkCaller(number);
    }

    /**
     * A non-empty source number is reduced to its area-code form by PhoneNumberInfo, while an
     * empty or null one is passed through as is. Classification needs SmsManager to be both
     * initialized and loaded, or the method returns null.
     */
    public SmsInfo parseSMS(String content, String sourceNumber, String smsTime) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "parseSMS: " + content + " " + sourceNumber + " " + smsTime);
        }

        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }

        String number = sourceNumber;
        if (!TextUtils.isEmpty(sourceNumber)) {
            PhoneNumberInfo numberInfo = new PhoneNumberInfo(sourceNumber, true);
            number = numberInfo.getAreaCode();
        }
        if (DebugLog.enabled) {
            DebugLog.error("nick", "sourceNumber " + sourceNumber + " " + number + " " + number);
        }

        if (SmsManager.isInitialized() && SmsManager.isLoaded()) {
            return SmsManager.getInstance().classify(content, number, smsTime);
        }
        else {
            Log.e(TAG, "SmsManager has not been initialized");
            return null;
        }
    }

    /**
     * UtilsHelper is initialized before the other steps. setInitNumber stores SDK_INIT_NUMBER, and
     * then the phone service is created and initialized. CallerCacheUtil is set up only when
     * INIT_YELLOWPAGE is set, the same flag that gates initYellowPage.
     */
    private void initTools(String key, String alt) {
        UtilsHelper.getInstance().init(mContext);
        setInitNumber(key, alt);
        mPhoneService = new PhoneServiceManager();
        mPhoneService.initialize(mContext);
        if (PrefUtil.readBoolean("INIT_YELLOWPAGE")) {
            CallerCacheUtil.initialize(mContext, mPhoneService);
        }
    }

    /**
     * Skipped when INIT_YELLOWPAGE is false; deinitYellowPage releases only when YellowPageManager
     * reports itself initialized.
     */
    private void initYellowPage() {
        if (!PrefUtil.readBoolean("INIT_YELLOWPAGE")) {
            Log.e(TAG, "init yellowpage false");
            return;
        }
        YellowPageManager.getInstance().init(mContext);
    }

    /**
     * Skipped when INIT_SMS is false; deinitSms likewise releases only when SmsManager reports
     * itself initialized.
     */
    private void initSms() {
        if (!PrefUtil.readBoolean("INIT_SMS")) {
            Log.e(TAG, "init sms false");
            return;
        }
        SmsManager.getInstance().init(mContext);
    }

    /**
     * Runs without a preference flag, unlike the gated subsystems; deinitNoah stops it through a
     * static call.
     */
    private void initNoah(){
        CoreInitializer.getInstance().startPhoneassist(new NoahCallbackImpl());
    }

    private void deinitYellowPage() {
        if (YellowPageManager.isInitialized()) {
            YellowPageManager.getInstance().release();
        }
    }

    private void deinitSms() {
        if (SmsManager.isInitialized()) {
            SmsManager.getInstance().release();
        }
    }

    private void deinitNoah(){
        CoreInitializer.getInstance();
        CoreInitializer.stopPhoneassist();
    }

    /**
     * Gated by INIT_TOUCHLIFE. The anonymous host returns no provider name, gives the host package
     * name, and forwards network-access changes to the SettingsManager.
     */
    private void initTouchLife()
    {
        if (!PrefUtil.readBoolean("INIT_TOUCHLIFE")) {
            Log.e(TAG, "init touchlife false");
            return;
        }
        TouchLifeManager.getInstance().init(mContext, new TouchLifeManager.TouchLifeHost() {

            @Override
            public String getProviderName() {
                return null;
            }

            @Override
            public String getPkgName() {
                return mContext.getPackageName();
            }

            @Override
            public void setNetworkAccessible(boolean val) {
                // Resolves the SettingsManager through getInstance at each call instead of reading
                // this object's field.
                DalteDexPhoneService.getInstance().getSettingsManager().setNetworkAccessible(val);
            }
        });
    }

    private void deinitTouchLife()
    {
        if (TouchLifeManager.isInitialized()) {
            TouchLifeManager.getInstance().release();
        }
    }

    /**
     * Reverse of initTools. The phone service is torn down through a static call when it was
     * created, CallerCacheUtil.deinitialize runs unconditionally, and UtilsHelper is released
     * last.
     */
    private void deinitTools() {
        if (mPhoneService != null) {
            PhoneServiceManager.deinitialize();
        }
        CallerCacheUtil.deinitialize();

        UtilsHelper.getInstance().release();
    }

    /**
     * The download receiver listens for the first two NotificationItem actions and the
     * connectivity receiver for CONNECTIVITY_ACTION. Both registration and unregistration pick the
     * application context when it exists, so the same Context is used on both sides.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadNotificationManager.NotificationItem.ACTIONS[0]);
        filter.addAction(DownloadNotificationManager.NotificationItem.ACTIONS[1]);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mDownloadReceiver = new DownloadReceiver();
        if (mContext.getApplicationContext() != null) {
            mContext.getApplicationContext().registerReceiver(mDownloadReceiver, filter);
        }
        else {
            mContext.registerReceiver(mDownloadReceiver, filter);
        }

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        if (mContext.getApplicationContext() != null) {
            mContext.getApplicationContext().registerReceiver(mConnectivityChangeReceiver, filter2);
        }
        else {
            mContext.registerReceiver(mConnectivityChangeReceiver, filter2);
        }
    }

    /**
     * Exceptions such as the IllegalArgumentException thrown for a receiver that is not registered
     * are swallowed, so deinitialize goes on to release the rest.
     */
    private void unregisterReceiver(){
        if (mDownloadReceiver != null) {
            try {
                if (mContext.getApplicationContext() != null) {
                    mContext.getApplicationContext().unregisterReceiver(mDownloadReceiver);
                }
                else {
                    mContext.unregisterReceiver(mDownloadReceiver);
                }
            }
            catch (Exception e) {}
        }

        if (mConnectivityChangeReceiver != null) {
            try {
                if (mContext.getApplicationContext() != null) {
                    mContext.getApplicationContext().unregisterReceiver(mConnectivityChangeReceiver);
                }
                else {
                    mContext.unregisterReceiver(mConnectivityChangeReceiver);
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Adds a new DataUpdateChecker bound to mContext to TimerManager's callbacks.
     */
    private void addTimerObservers() {
        TimerManager.addCallback(new DataUpdateChecker(mContext));
    }

    /**
     * Returns true when the string holds at least one character in the range U+4E00 to U+9FA5; the
     * pattern is compiled again on every call.
     */
    private boolean hasChinese(String str){
        String reg = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(str);
        return mat.find();
    }

    /**
     * Has no initialization guard and returns whatever initTools created.
     */
    public PhoneServiceManager getPhoneService() {
        return mPhoneService;
    }

    /**
     * When NEED_REPLACE_WEBPAGE is set, copies the webpages folder under the stored path into the
     * internal webpages_online directory. On success it records the version from the path, deletes
     * the source directory and reinitializes DataProvider. The flag stays set after a failed copy,
     * so the next launch tries again.
     */
    private void tryReplaceWebPage() {
        if (DebugLog.enabled) {
            DebugLog.error("nick", "tryReplaceWebPage: " + PrefUtil.readBoolean("NEED_REPLACE_WEBPAGE"));
        }

        if (!PrefUtil.readBoolean("NEED_REPLACE_WEBPAGE")) {
            return;
        }

        String path = PrefUtil.readString("NEED_REPLACE_WEBPAGE_PATH");
        String src = path + File.separator + "webpages";
        File file = FileUtil2.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        String dst = file.getAbsolutePath();

        if (DebugLog.enabled) {
            DebugLog.error("nick", "copy webpage: " + src + " " + dst);
        }

        boolean ret = FileUtil2.copyDir(src, dst);
        if (ret) {
            // Example: a path ending in "_42" stores version 42, and a path without an underscore
            // leaves the stored version unchanged. A non-numeric suffix makes Integer.valueOf
            // throw NumberFormatException.
            int index = path.lastIndexOf('_');
            if (index != -1) {
                PrefUtil.putInt2("webpage_version_code", Integer.valueOf(path.substring(index + 1)));
            }

            FileUtil2.deleteDir(new File(path));

            DataProvider.getInstance().initialize(mContext);
        }

        if (DebugLog.enabled) {
            DebugLog.error("nick", "copy webpage result: " + ret);
        }

        // Cleared only when the copy succeeded.
        PrefUtil.putBoolean2("NEED_REPLACE_WEBPAGE", !ret);
    }

    /**
     * Picks key, else alt, else the device country code from TelephonyHelper, and finally an empty
     * string, then stores it as SDK_INIT_NUMBER. Example: an empty key with alt "x" stores "x".
     * createShortcut reads the stored value back.
     */
    private String setInitNumber(String key, String alt) {
        String num = null;
        if (!TextUtils.isEmpty(key)) {
            num = key;
        }
        else {
            if (!TextUtils.isEmpty(alt)) {
                num = alt;
            }
        }

        if (TextUtils.isEmpty(num)) {
            num = TelephonyHelper.getCountryCode(mContext);
        }

        if (num == null) {
            num = "";
        }

        PrefUtil.putString2("SDK_INIT_NUMBER", num);

        return num;
    }

    /**
     * Runs when need_replace_index_json is set and a downloaded index.json exists in downloadTmp;
     * then the whole downloadTmp folder is copied over webpages_online. If index.json is absent,
     * the flag stays set and nothing else changes.
     */
    private void tryReplaceIndexV2Json() {
        if (DebugLog.enabled) {
            DebugLog.error("nick", "tryReplaceIndexV2Json: " + PrefUtil.readBoolean("need_replace_index_json"));
        }

        if (!PrefUtil.readBoolean("need_replace_index_json")) {
            return;
        }

        File srcFile = FileUtil2.getInternalDir(mContext, "CTassets/yellowpage/webpages_online/downloadTmp");
        File indexFile = new File(srcFile, "index.json");
        if (!indexFile.exists()) {
            return;
        }

        File dstFile = FileUtil2.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        boolean ret = FileUtil2.copyDir(srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
        if (DebugLog.enabled) {
            DebugLog.error("nick", "copy index json result: " + ret);
        }

        // A successful copy reloads DataProvider; a failed one sets index_json_last_copy to false
        // instead.
        if (ret) {
            DataProvider.getInstance().initialize(mContext);
        }
        else {
            PrefUtil.putBoolean2("index_json_last_copy", false);
        }

        // The flag is cleared whatever the copy result, and the temporary index.json is deleted so
        // a later call sees no pending file.
        PrefUtil.putBoolean2("need_replace_index_json", false);

        indexFile.delete();
    }

    /**
     * Builds an intent for TouchLifePageActivity, limited to the host package, that carries the
     * stored init number and the index page URL and marks a direct launch from a shortcut. It adds
     * that intent as a shortcut with a fixed label and an icon drawable looked up by name through
     * ResourceIdUtil.
     */
    private void createShortcut() {
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_NUMBER", PrefUtil.readString("SDK_INIT_NUMBER"));
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrls.indexPageUrl());
        intent.putExtra("EXTRA_DIRECT_LAUNCH", true);
        intent.putExtra("EXTRA_FROM", "shortcut");
        intent.setPackage(mContext.getPackageName());
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(mContext, ResourceIdUtil.getResourceId(mContext, "daltedex_shortcut_icon", "drawable"));
        ShortcutUtil.addShortcut(mContext, intent, "生活服务", iconResource);
    }
}
