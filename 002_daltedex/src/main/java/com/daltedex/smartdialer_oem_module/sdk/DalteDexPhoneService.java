/*
 * Acts as the single entry point that a host app calls to reach the caller-ID, SMS,
 * number-attribute and life-service page features. initialize builds the one instance, and its
 * constructor brings the modules up in a fixed order: shared tools and PhoneService first, then
 * yellow page, Venus, SMS and TouchLife, and last the SettingsManager, broadcast receivers and a
 * timer observer. Public instance methods first check isInitialized and return null, false or
 * nothing when the SDK is not ready. Page launches first apply pending web page and index.json
 * replacements from internal storage, then start TouchLifePageActivity. deinitialize tears the
 * modules down and clears the singleton so initialize can build a fresh one.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.alarm.TimerUtil;
import com.daltedex.net.android.DownloadNotificationManager;
import com.daltedex.net.android.DownloadReceiver;
import com.daltedex.phoneservice.CTIndexView;
import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.phoneservice.netservice.CommentEntity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.net.ConnectivityChangeReceiver;
import com.daltedex.webview.ProxyUtil;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.smartdialer.update.DataUpdateChecker;
import com.daltedex.smartdialer.utils.LogoUtil;
import com.daltedex.smartdialer.utils.NoahAssist;
import com.daltedex.smartdialer.utils.VoipActionReceiver;
import com.daltedex.smartdialer.voip.aidl.VoipAIDL;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerCacheUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetailEx;
import com.daltedex.smartdialer_oem_module.sdk.element.Comment;
import com.daltedex.smartdialer_oem_module.sdk.element.Grade;
import com.daltedex.smartdialer_oem_module.sdk.element.SMSCallerIdDetail;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.touchlife.TouchLife;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.touchlife.element.EachHotCategoryItem;
import com.daltedex.touchlife.element.IndexItem;
import com.daltedex.touchlife.net.UpdateIndexV2JSON;
import com.daltedex.touchlife.net.UpdateWebPage;
import com.daltedex.touchlife.utils.DataProvider;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.ExtractCountryCodeUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.ResUtil;
import com.daltedex.utils.ShortcutUtil;
import com.daltedex.utils.TelephonyUtil;
import com.daltedex.utils.UtilsHelper;
import com.daltedex.utils.Venus;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通话增值服务的入口类，这是一个单例对象
 */
public class DalteDexPhoneService {

    /**
     * 查询接电来源的地点
     */
    public static final int SCENE_INOUT_CALL = 0;

    /**
     * 查询通话记录的地点
     */
    public static final int SCENE_CALL_LOG = 1;

    /**
     * 默认查询接口
     */
    public static final int CALLERID_QUERY_STRATEGY_DEFAULT = 0;

    /**
     * 联网查询接口
     */
    public static final int CALLERID_QUERY_STRATEGY_ONLINE_ONLY = 1;

    /**
     * 离线查询接口
     */
    public static final int CALLERID_QUERY_STRATEGY_OFFLINE_ONLY = 2;

    /**
     * Log tag used by the public entry points; the detailed debug traces in the query and
     * file-replacement code use a separate tag instead.
     */
    private static final String TAG = "DalteDexPhoneService";

    public static final String COUNTRY_ISO_CN = "CN";
    public static final String COUNTRY_ISO_HK = "HK";
    public static final String COUNTRY_ISO_TW = "TW";

    /**
     * 单例对象
     */
    private static volatile DalteDexPhoneService sInstance = null;

    /**
     * SDK初始化时提供的上下文对象
     */
    private Context mContext;

    private PhoneService mPhoneService;

    /**
     * 需要注册的组件
     */
    private DownloadReceiver mDownloadReceiver;
    private ConnectivityChangeReceiver mConnectivityChangeReceiver;

    private SettingsManager mSettingsManager;

    public static String sRemoteSystemConfig = null;

    private static final int MSG_FINISH_INIT = 0x123;

    /**
     * Any exception thrown here is caught by initialize, which leaves sInstance null, so a failed
     * construction can be retried by calling initialize again.
     */
    private DalteDexPhoneService(Context ctx, String simNum1, String simNum2) throws Exception {
        Log.e(TAG, "creator 20180614101753");
        if (ctx == null) {
            throw new IllegalArgumentException("ctx null");
        }
        mContext = ctx;
        long startTool = System.currentTimeMillis();
        // Runs first because it creates mPhoneService, which the SettingsManager constructor below
        // needs, and stores the SDK_INIT_NUMBER preference that createShortcut reads later.
        initTools(simNum1, simNum2);
        long endTool = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "tool time: " + (endTool - startTool));
        }

        long startYellowpage = System.currentTimeMillis();
        initYellowPage();
        long endYellowpage = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "yellowpage time: " + (endYellowpage - startYellowpage));
        }

        long startNoah = System.currentTimeMillis();
        initNoah();
        long endNoah = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "noah time: " + (endNoah - startNoah));
        }

        long startSms = System.currentTimeMillis();
        initSms();
        long endSms = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "sms time: " + (endSms - startSms));
        }

        long startTouchLife = System.currentTimeMillis();
        initTouchLife();
        long endTouchLife = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "touchlife time: " + (endTouchLife - startTouchLife));
        }

        long startOther = System.currentTimeMillis();
        // Built only after every module init has returned, so the settings object always wraps the
        // PhoneService created in initTools.
        mSettingsManager = new SettingsManager(mContext, mPhoneService);
        registerReceiver();
        addTimerObservers();
        long endOther = System.currentTimeMillis();
        if (TLog.DBG) {
            TLog.e("time", "other time: " + (endOther - startOther));
        }
        // Registered last and undone in deinitialize through VoipActionReceiver.unRegister with
        // the same mContext.
        VoipActionReceiver.register(mContext);

        // 10秒后关闭初始化状态
        delayCloseInitState();
    }

    /**
     * Schedules Venus.closeInitState to run once, 10 * 1000 = 10000 ms after construction, on a
     * new Timer's background thread; the constructor does not wait for it.
     */
    private void delayCloseInitState() {
        // 保持 10 秒的初始化状态
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Venus.closeInitState();
            }
        };
        // A new Timer is created on each call and never kept in a field, so nothing here can
        // cancel the task once it is scheduled.
        Timer timer = new Timer();
        timer.schedule(task, 10 * 1000);
    }

    /**
     * 获取CooTekPhoneService对象实例
     *
     * @return DalteDexPhoneService，如果返回null，表示SDK还没有成功初始化
     */
    public static DalteDexPhoneService getInstance() {
        // Returns null until initialize succeeds and again after deinitialize, so callers must
        // null-check the result.
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * 初始化CooTekPhoneService
     *
     * @param ctx 上下文对象
     * @param simNum1 SIM卡1的号码，如未获取到，请传null
     * @param simNum2 SIM卡2的号码，如未获取到，请传null
     * @return 如果初始化成功，返回非null的CooTekPhoneService对象实例，如果为null，则初始化失败
     */
    public static DalteDexPhoneService initialize(Context ctx, String simNum1, String simNum2) {
        Log.e(TAG, "initialize ");
        // Double-checked locking: the unsynchronized check skips the lock once an instance exists,
        // and the second check inside the lock stops two threads from both constructing. sInstance
        // is volatile, so a thread outside the lock sees a fully published reference.
        if (sInstance == null) {
            synchronized (DalteDexPhoneService.class) {
                if (sInstance == null) {
                    try {
                        // Concurrent callers block on the class lock while this constructor runs,
                        // and the constructor does all module setup on this thread.
                        sInstance = new DalteDexPhoneService(ctx, simNum1, simNum2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Leaves the singleton empty so getInstance and isInitialized report
                        // failure and a later initialize call tries again.
                        sInstance = null;
                    }
                }
            }
        }
        return sInstance;
    }

    public static void setWebViewProxyApplication(Context appContext) {
        if (appContext != null) {
            Log.e(TAG, "setWebViewProxyApplication " + appContext.hashCode());
            ProxyUtil.setAppContext(appContext);
        } else {
            Log.e(TAG, "setWebViewProxyApplication: appContext is null! ");
        }
    }

    public static void setVoipPkgName(String pkgname) {
        Log.e(TAG, "setVoipPkgName " + pkgname);
        // Static, so it can be set before initialize; it writes straight to VoipAIDL's shared
        // package name field.
        VoipAIDL.sPkgName = pkgname;
    }

    /**
     * 设置是否输出debug级别日志
     *
     * @param ctx 上下文对象
     * @param flag 是否输出debug级别日志
     */
    public static void setDebugMode(final Context ctx, boolean flag) {
        Log.e(TAG, "setDebugMode " + flag);
        // Writes both the flag and a marker showing it was set explicitly to the core_pref store,
        // then sets TLog.DBG at once so logging changes in this process without waiting for the
        // asynchronous apply.
        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ENABLE_DEBUG_LOG", flag);
            editor.putBoolean("DBG_IS_MODIFIED", true);
            editor.apply();
        }
        TLog.DBG = flag;
    }

    /**
     * SDK入口界面的onResume回调接口
     *
     * @param ctx 上下文对象
     */
    public static void onResume(Context ctx) {
        if (TLog.DBG) {
            TLog.e(TAG, "onResume");
        }
        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasOnResumed", true);
            editor.apply();
        }
    }

    /**
     * SDK入口界面的切换回调接口，表示用户切换到了SDK所在的Tab
     *
     * @param ctx 上下文对象
     */
    public static void onSelectTab(Context ctx) {
        if (TLog.DBG) {
            TLog.e(TAG, "onSelectTab");
        }
        SharedPreferences pref = ctx.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasOnSelectTab", true);
            editor.apply();
        }

        // Each tab switch is recorded as a usage event, with no upper limit.
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_select_tab");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);

        /**
         * 记录生活服务首页展示生效的次数，最多记录5次
         */
        int count = PrefUtil.getKeyInt("effective_show_index_count");
        // Capped counter: the effective-show event is recorded at most 5 times in total. For
        // example, with count 4 a successful record stores 5, and from then on this branch is
        // skipped.
        if (count < 5) {
            Map<String, Object> map2 = new HashMap<>();
            map2.put("title", "action_show_index_page");
            boolean result = UsageUtil.getIns().record("oem_effective_activate", "yellowpage", map2);
            // The counter only grows when record reports success, so failed records are retried on
            // later tab switches and do not use up the 5 slots.
            if (result) {
                ++count;
                PrefUtil.setKey("effective_show_index_count", count);
            }
        }
    }

    /**
     * 获取SDK编译时的时间戳
     *
     * @return long类型的sdk编译的时间戳
     */
    public static long getBuildNumber() {
        // Parses the same literal that the constructor logs, so both always report the same build
        // number.
        return Long.parseLong("20180614101753");
    }

    public void deinitialize() {
        if (TLog.DBG) {
            TLog.e(TAG, "deinitialize");
        }
        // Returns quietly when the SDK is not initialized, so a repeated call does not unregister
        // receivers or deinit modules a second time.
        if (sInstance == null) {
            return;
        }
        // Teardown runs in roughly the reverse of the constructor's order, and deinitTools comes
        // after the feature modules. The two tab/resume flags are reset through PrefUtil.
        unregisterReceiver();
        PrefUtil.setKey("HasOnResumed", false);
        PrefUtil.setKey("HasOnSelectTab", false);
        deinitTouchLife();
        deinitSms();
        deinitNoah();
        deinitYellowPage();
        deinitTools();
        VoipActionReceiver.unRegister(mContext);
        // Clearing the singleton last makes isInitialized false and lets initialize build a new
        // instance later.
        sInstance = null;
    }

    /**
     * 获取一个电话号码的运营商及归属地信息
     *
     * @param number 要查询的电话号码
     * @return 运营商和地域信息的描述说明
     */
    public String getPhoneAttribute(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttribute: number = " + number);
        }
        // A null number returns null right away instead of reaching AttrManager.
        if (number == null) {
            Log.e(TAG, "number is null");
            return null;
        }
        return AttrManager.getInstance().getPhoneAttribute(number);
    }

    /**
     * 获取多个电话号码的运营商及归属地信息
     *
     * @param numbers 要查询的电话号码
     * @return 运营商和地域信息的描述说明
     */
    public String[] getPhoneAttribute(String[] numbers) {
        // The array must not be null. Each element goes through the single-number overload, so a
        // null element gives a null entry at the same index.
        String[] result = new String[numbers.length];
        for (int i = 0; i < numbers.length; ++i) {
            result[i] = getPhoneAttribute(numbers[i]);
        }
        return result;
    }

    /**
     * 获取SDK的参数设置管理对象
     *
     * @return 参数设置管理对象
     */
    public SettingsManager getSettingsManager() {
        // mSettingsManager is set in the constructor, so this check only matters when a stale
        // reference is used after deinitialize.
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        return mSettingsManager;
    }

    /**
     * 创建一个可用于url加载的CTUrl对象
     *
     * @param url 基本的url string
     * @return CTUrl
     */
    public CTUrl createCTUrl(String url) {
        if (TLog.DBG) {
            TLog.e(TAG, "createCTUrl");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (!TouchLife.isCopyFinished() && url.startsWith("content://")) {
            if (TLog.DBG) {
                TLog.i(TAG, "copy unfinished, load assets webpage");
            }
            int index = url.lastIndexOf('/');
            String uri = url.substring(index);
            final String newUrl = "file:///android_asset/CTassets/yellowpage/webpages_online" + uri;
            return new CTUrl(newUrl);
        }
        return new CTUrl(url);
    }

    /**
     * 启动生活服务
     *
     * @param context 上下文对象
     */
    public void launchYellowPage(Context context) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchYellowPage");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_launch_yellowpage");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);

        // Pending web page replacement runs before the index.json replacement; both copy into the
        // same webpages_online directory, and the index copy runs second.
        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        UpdateIndexV2JSON.getInst().run(mContext);
        UpdateWebPage.update(mContext);
        // The intent targets mContext's package, while the caller's context, when given, is only
        // used to start it.
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getHomePageUrl());
        if (context != null) {
            IntentUtil.startIntent(context, intent);
        } else {
            IntentUtil.startIntent(mContext, intent);
        }
    }

    /**
     * 启动号码服务页
     *
     * @param context 上下文对象
     */
    public void launchNumberYellowPage(Context context) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchNumberYellowPage");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_launch_yellowpage");
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);

        // Unlike launchYellowPage this path does not apply a pending index.json replacement or run
        // UpdateIndexV2JSON; only the web page files are refreshed.
        tryReplaceWebPage();
        UpdateWebPage.update(mContext);
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getNumberHomePageUrl());
        if (context != null) {
            IntentUtil.startIntent(context, intent);
        } else {
            IntentUtil.startIntent(mContext, intent);
        }
    }

    private void launchUrl(Context context, CTUrl url) {
        // Passing a null title leaves EXTRA_TITLE off the intent.
        launchUrl(context, url, null);
    }

    private void launchUrl(Context context, CTUrl url, String title) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchUrl url:" + url.toString());
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        // HasOnSelectTab is set only when a caller context is given; with a null context the
        // activity is started from mContext and no flag is written.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("HasOnSelectTab", true);
                editor.apply();
            }
        } else {
            context = mContext;
        }

        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        UpdateIndexV2JSON.getInst().run(mContext);
        UpdateWebPage.update(mContext);

        // The same replacement and update steps as the public launchers run first, so a page
        // opened by URL sees any web page files copied just before.
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", url.toString());
        if (title != null) {
            intent.putExtra("EXTRA_TITLE", title);
        }
        IntentUtil.startIntent(context, intent);
    }

    /**
     * 启动生活服务搜索页
     *
     * @param context 上下文对象
     */
    public void launchYellowPageQuery(Context context) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchYellowPageQuery");
        }
        // Always passes a null query; the query argument of the private overload is only logged
        // and never changes the URL, which is always getSearchPageUrl.
        launchYellowPageQuery(context, null);
    }

    private void launchYellowPageQuery(Context context, String query) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchYellowPageQuery " + query);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        // The flag write and the usage record both happen only with a non-null context, so a call
        // from mContext alone is not counted.
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("HasOnSelectTab", true);
                editor.apply();
            }

            Map<String, Object> map = new HashMap<>();
            map.put("title", "action_launch_yellowpage_query");
            UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);
        }

        // The page is started from the caller's context when given, otherwise from mContext.
        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        UpdateIndexV2JSON.getInst().run(mContext);
        UpdateWebPage.update(mContext);
        Intent intent = new Intent(mContext, TouchLifePageActivity.class);
        intent.putExtra("EXTRA_FROM", "api");
        intent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getSearchPageUrl());
        if (context != null) {
            IntentUtil.startIntent(context, intent);
        } else {
            IntentUtil.startIntent(mContext, intent);
        }
    }

    /**
     * 启动生活服务特定分类
     *
     * @param context 上下文对象
     * @param category 要启动的分类类别
     */
    public void launchYellowPageCategory(Context context, String category) {
        if (TLog.DBG) {
            TLog.e(TAG, "launchYellowPageCategory category:" + category);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        // DataProvider must be ready here because the category branches below read hot-category
        // and index items from it.
        if (!DataProvider.isInitialized()) {
            Log.e(TAG, "DataProvider not initialized!");
            return;
        }
        // The named categories open through launchUrl with mContext, not the caller's context.
        // Only the final branch uses context, and it falls back to mContext when context is null.
        if (category.equals("search_native")) {
            CTUrl url = createCTUrl(WebSearchUrlString.getSearchNativePageUrl());
            launchUrl(mContext, url);
            return;
        } else if (category.equals("search")) {
            CTUrl url = createCTUrl(WebSearchUrlString.getSearchPageUrl());
            launchUrl(mContext, url);
            return;
        } else if (category.equals("fujin") || category.equals("changyongdianhua")) {
            final EachHotCategoryItem categoryItem = DataProvider.getInst().getEachHotCategoryItem(category);
            // The section page reads its content from these two preferences, so they must be
            // written before launchUrl starts the page.
            PrefUtil.setKey("index_section_source", "index");
            PrefUtil.setKey("index_section_item", categoryItem.mObjString);
            CTUrl url = createCTUrl(WebSearchUrlString.getSectionPageUrl());
            launchUrl(mContext, url, categoryItem.mName);
            return;
        } else if (category.equals("pinpaishouhou")) {
            // A JSON put failure is only logged, and whatever was built so far is still stored as
            // navigate_info.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("classify", "售后服务");
                jsonObject.put("_city", PrefUtil.getKeyString("city"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefUtil.setKey("navigate_info", jsonObject.toString());
            CTUrl url = createCTUrl(WebSearchUrlString.getNavigatePageUrl());
            launchUrl(mContext, url);
            return;
        } else {
            // Any other category is treated as an index item key: after the replacement steps it
            // is looked up in DataProvider and opened through TouchLife with the item's title and
            // link, and the call stops quietly if either the item or TouchLife is missing.
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("HasOnSelectTab", true);
                    editor.apply();
                }
            } else {
                context = mContext;
            }
            tryReplaceWebPage();
            tryReplaceIndexV2Json();
            UpdateIndexV2JSON.getInst().run(mContext);
            UpdateWebPage.update(mContext);

            // The lookup runs after tryReplaceWebPage and tryReplaceIndexV2Json, which may have
            // re-initialized DataProvider with fresh data.
            IndexItem item = DataProvider.getInst().getIndexItem(category);
            if (item == null) {
                Log.e(TAG, "IndexItem is null");
                return;
            }
            if (!TouchLife.isInitialized()) {
                Log.e(TAG, "TouchLife not initialized!");
                return;
            }
            TouchLife.getInstance().startService(context, item.mTitle, item.mLink, "api");
        }

    }

    /**
     * 创建CTIndexView对象
     *
     * @param context 上下文对象
     * @return CTIndexView
     */
    public CTIndexView createCTIndexViewForTab(Context context) {
        if (TLog.DBG) {
            TLog.e(TAG, "createCTIndexViewForTab");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (context == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        // Only the web page update runs here; pending file replacements are not applied before the
        // index view is built.
        UpdateWebPage.update(mContext);
        CTIndexView result = null;
        if (TouchLife.isInitialized()) {
            result = TouchLife.getInstance().createCTIndexView(context);
        }
        // A shortcut is created whenever this preference is true, even if TouchLife was not ready
        // and the result is null.
        if (PrefUtil.getKeyBoolean("ENABLE_CREATE_SHORTCUT")) {
            TLog.e(TAG, "create shortcut");
            createShortcut();
        }
        return result;
    }

    /**
     * 创建CTWebView对象
     *
     * @param activity 要嵌入该WebView的Activity
     * @param listener CTWebView的回调接口
     * @return CTWebView
     */
    public CTWebView createCTWebViewForTab(Activity activity, ICTWebViewListener listener) {
        // A null activity gives a null ctx, and the overload then returns null because of its own
        // activity check.
        return createCTWebViewForTab(activity != null ? activity.getApplicationContext() : null, activity, listener);
    }

    /**
     * 创建CTWebView对象，使用ctx作为其Context
     *
     * @param ctx 上下文对象
     * @param activity 要嵌入该WebView的Activity
     * @param listener CTWebView的回调接口
     * @return CTWebView
     */
    public CTWebView createCTWebViewForTab(Context ctx, Activity activity, ICTWebViewListener listener) {
        if (TLog.DBG) {
            TLog.e(TAG, "createCTWebViewForTab");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (activity == null) {
            Log.e(TAG, "wrong param");
            return null;
        }

        // Same replacement and update order as the launch methods, so the embedded web view loads
        // the newest copied files.
        tryReplaceWebPage();
        tryReplaceIndexV2Json();
        UpdateIndexV2JSON.getInst().run(mContext);
        UpdateWebPage.update(mContext);
        CTWebView result = null;
        if (TouchLife.isInitialized()) {
            result = TouchLife.getInstance().createCTWebView(ctx, activity, listener);
            // The WebView cache is cleared on each creation so pages copied into webpages_online
            // are not served from an older cache.
            result.clearCache(true);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_CREATE_SHORTCUT")) {
            TLog.e(TAG, "create shortcut");
            createShortcut();
        }
        return result;
    }

    /**
     * 销毁CTWebView对象
     *
     * @param webview 要销毁的CTWebView对象
     */
    public void destroyCTWebViewForTab(CTWebView webview) {
        if (TLog.DBG) {
            TLog.e(TAG, "destroyCTWebViewForTab");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (webview == null) {
            Log.e(TAG, "wrong param");
            return;
        }
        // Destruction goes through TouchLife so the view is released the same way createCTWebView
        // built it; if TouchLife is gone only an error is logged.
        if (TouchLife.isInitialized()) {
            TouchLife.getInstance().destroyCTWebView(webview);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    private boolean isNotificationSMS(String cutNumber) {
        // Decides if the cut number looks like a service sender: three or more digits starting
        // with 9, 10, 11, 12, 16 or 179, one exact fixed number, or eight or more digits whose
        // second and third characters are both '0'. For example, "12345" matches by prefix and
        // "20012345" matches by its zeros.
        int cutNumberLength = cutNumber.length();
        char[] cutNumberArray = cutNumber.toCharArray();
        // Each length test comes before the index reads, so cutNumberArray[1] and [2] are only
        // read when the string has at least 8 characters.
        return (cutNumberLength >= 3 && cutNumber.startsWith("9")) || (cutNumberLength >= 3 && cutNumber.startsWith("10")) || (cutNumberLength >= 3 && cutNumber.startsWith("11")) || (cutNumberLength >= 3 && cutNumber.startsWith("12")) || (cutNumberLength >= 3 && cutNumber.startsWith("16")) || (cutNumberLength >= 3 && cutNumber.startsWith("179")) || cutNumber.equals("13800138000") || (cutNumberLength >= 8 && cutNumberArray[1] == '0' && cutNumberArray[2] == '0');
    }

    /**
     * 查询短信的号码信息
     *
     * @param number 要查询的短信号码
     * @return 号码的附加信息
     */
    public SMSCallerIdDetail querySMSCallerId(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "querySMSCallerId");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        // Null and empty numbers return null before any parsing.
        if (number == null || number.length() == 0) {
            return null;
        }

        // 只处理大陆地区的短信号码
        boolean isChinaNumber = number.startsWith("+86") || !number.startsWith("+");
        // Numbers with no plus sign are treated as domestic, while any other international prefix
        // returns null. For example, "+8613..." and "13..." go on, and "+1650..." stops here.
        if (!isChinaNumber) {
            return null;
        }

        // The normalized form is the key for the TEngine lookup and the logo map, and the
        // formatted form only feeds the service-sender test.
        PhoneNumber pn = new PhoneNumber(number, true);
        final String normalizedNumber = pn.getNormalized();
        final String cutNumber = pn.getFormatted(4);
        if (TLog.DBG) {
            TLog.e("robin", "normalized " + number + " " + normalizedNumber + " " + cutNumber);
        }
        boolean isNotificationSMS = isNotificationSMS(cutNumber);
        String name = null;
        String[] tag = null;
        if (TEngine.isInitialized()) {
            final String result = TEngine.getInst().getSMSCallerIdResult(normalizedNumber);
            if (TLog.DBG) {
                TLog.e("robin", "SMS callerid result: " + result);
            }
            // The engine result is '&'-separated: the first field is the name and the rest are
            // tags. For example, "A&b&c" gives name "A" and tags {"b", "c"}, and "A" alone gives
            // name "A" and null tags.
            if (!TextUtils.isEmpty(result)) {
                final String[] split = result.split("&");
                if (split != null && split.length >= 1) {
                    name = split[0];
                }
                // String.split drops trailing empty fields, so "A&" yields one element and leaves
                // tag null.
                if (split != null && split.length >= 2) {
                    final int length = split.length - 1;
                    tag = new String[length];
                    for (int i = 1; i < split.length; ++i) {
                        tag[i - 1] = split[i];
                    }
                }
            }
        }
        if (TLog.DBG) {
            TLog.e("robin", "SMS callerid name: " + name);
            if (tag != null) {
                for (String t : tag) {
                    TLog.e("robin", "-----SMS callerid tag: " + t);
                }
            } else {
                TLog.e("robin", "-----SMS callerid tag: null");
            }
        }
        // A number with neither an engine name nor a service-sender pattern returns null; a
        // service sender with no name still returns a detail with a null name.
        if (name == null && !isNotificationSMS) {
            return null;
        }
        String logoName = null;
        String logoPath = null;
        // A logo is attached only when the cache map has this normalized number; the file name is
        // built as "YELLOWPAGE_" + the mapped value + ".jpg", and the path is resolved by
        // LogoUtil.
        if (CallerCacheUtil.smsCallerIdMap != null && CallerCacheUtil.smsCallerIdMap.containsKey(normalizedNumber)) {
            logoName = "YELLOWPAGE_" + CallerCacheUtil.smsCallerIdMap.get(normalizedNumber) + ".jpg";
            logoPath = LogoUtil.getLogoPath(mContext, logoName);
        }
        return new SMSCallerIdDetail(number, name, tag, logoName, logoPath);
    }

    /**
     * 查询号码的归属地，运营商、标记、服务
     *
     * @param number 要查询的号码
     * @param sceneType 场景类型，目前取值为来电场景或者通话记录场景
     * @return 查询信息的详细描述
     */
    public CallerIdDetail queryCallerIdDetail(String number, int sceneType) {
        // Strategy 0 is CALLERID_QUERY_STRATEGY_DEFAULT.
        return queryCallerIdDetail(number, sceneType, 0);
    }

    /**
     * 查询号码的归属地，运营商、标记、服务
     *
     * @param number 要查询的号码
     * @param strategy 查询策略
     * @param sceneType 场景类型，目前取值为来电场景或者通话记录场景
     * @return 查询信息的详细描述
     */
    public CallerIdDetail queryCallerIdDetail(String number, int sceneType, int strategy) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryCallerId");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return null;
        }
        try {
            // Spaces are removed before the plus sign is checked, so "+86 138" and "+86138" are
            // treated the same way.
            number = number.replaceAll(" ", "");
            int countryCode;
            if (number.contains("+")) {
                countryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
                // Removes the plus sign and then the first occurrence of the country code's
                // digits. For example, if the code extracted from "+86138..." is 86, "86138..."
                // becomes "138...". Numbers without a plus use the current country code and are
                // left as they are.
                number = number.replace("+", "").replaceFirst(countryCode + "", "");
            } else {
                countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
            }

            // The final argument is always null on this path.
            return CallerCacheUtil.queryCallerIdDetail(countryCode, number, sceneType, strategy, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询多个号码的归属地信息，运营商、标记、服务
     *
     * @param numbers 要查询的号码
     * @param sceneType 场景类型，目前取值为来电场景或者通话记录场景
     * @return 查询信息的详细描述
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int sceneType) {
        // Strategy 0 is CALLERID_QUERY_STRATEGY_DEFAULT, as in the single-number overload.
        return queryCallerIdDetail(numbers, sceneType, 0);
    }

    /**
     * 查询多个号码的归属地信息，运营商、标记、服务
     *
     * @param numbers 要查询的号码
     * @param sceneType 场景类型，目前取值为来电场景或者通话记录场景
     * @param strategy 查询策略
     * @return 查询信息的详细描述
     */
    public CallerIdDetail[] queryCallerIdDetail(String[] numbers, int sceneType, int strategy) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryCallerId");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        try {
            // The result has one slot per input. Null inputs leave a null slot, and any exception
            // on any element drops the whole batch and returns null.
            CallerIdDetail[] result = new CallerIdDetail[numbers.length];
            for (int i = 0; i < numbers.length; ++i) {
                if (numbers[i] != null) {
                    String number = numbers[i].replaceAll(" ", "");
                    int countryCode;
                    if (number.contains("+")) {
                        countryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
                        number = number.replace("+", "").replaceFirst(countryCode + "", "");
                    } else {
                        countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
                    }
                    result[i] = CallerCacheUtil.queryCallerIdDetail(countryCode, number, sceneType, strategy, null);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询号码的归属地，运营商，标记，服务，以及国家归属地信息。
     *
     * @param number 要查询的号码
     * @return 查询信息的详细描述
     */
    public CallerIdDetailEx queryCallerIdDetailEx(String number) {
        // Delegates with strategy 0, the default query strategy.
        return queryCallerIdDetailEx(number, 0);
    }

    /**
     * 查询号码的归属地信息，号码可以带有以+开头的国家代码，如+1650,+86
     *
     * @param number 要查询的号码
     * @param strategy 查询策略
     * @return 查询信息的详细描述
     */
    public CallerIdDetailEx queryCallerIdDetailEx(String number, int strategy) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryCallerIdEx");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return null;
        }
        // Same space stripping and country-code split as queryCallerIdDetail, but the result comes
        // from the Ex lookup, which takes no scene type.
        try {
            number = number.replaceAll(" ", "");
            int countryCode;
            if (number.contains("+")) {
                countryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
                number = number.replace("+", "").replaceFirst(countryCode + "", "");
            } else {
                countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
            }
            //get result
            return CallerCacheUtil.queryCallerIdDetailEx(countryCode, number, strategy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询多个号码的归属地信息，号码可以带有以+开头的国家代码，如+1650,+86
     *
     * @param numbers 要查询的号码
     * @return 查询信息的详细描述
     */
    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers) {
        return queryCallerIdDetailEx(numbers, 0);
    }

    /**
     * 查询多个号码的归属地信息，号码可以带有以+开头的国家代码，如+1650,+86
     *
     * @param numbers 要查询的号码
     * @param strategy 查询策略
     * @return 查询信息的详细描述
     */
    public CallerIdDetailEx[] queryCallerIdDetailEx(String[] numbers, int strategy) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryCallerIdEx");
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        if (numbers == null) {
            Log.e(TAG, "wrong param");
            return null;
        }
        try {
            // Null input elements stay null in the same position. A failure on any element
            // discards earlier results and returns null.
            CallerIdDetailEx[] result = new CallerIdDetailEx[numbers.length];
            for (int i = 0; i < numbers.length; ++i) {
                if (numbers[i] != null) {
                    String number = numbers[i].replaceAll(" ", "");
                    int countryCode;
                    if (number.contains("+")) {
                        countryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
                        number = number.replace("+", "").replaceFirst(countryCode + "", "");
                    } else {
                        countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
                    }
                    result[i] = CallerCacheUtil.queryCallerIdDetailEx(countryCode, number, strategy);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询评论信息
     *
     * @param grade 要查询的评价对象
     * @return 评论信息的列表
     */
    public List<Comment> queryComment(Grade grade) {
        if (TLog.DBG) {
            TLog.e(TAG, "queryComment ");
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
        // The type was checked non-empty above; the params go to queryGrade as they are.
        if (mPhoneService != null) {
            final List<CommentEntity> list = mPhoneService.queryGrade(grade.getType(), grade.getParams());
            if (list == null) {
                return null;
            }
            // Each CommentEntity is copied field by field into a Comment, so a null list gives
            // null and an empty list gives an empty result.
            final List<Comment> result = new LinkedList<>();
            for (CommentEntity comment : list) {
                Comment r = new Comment(comment.getUser(), comment.getRating(), comment.getComment(), comment.getTime(), comment.getMoreLink());
                result.add(r);
            }
            return result;
        } else {
            Log.e(TAG, "mDexLoader is null");
            return null;
        }
    }

    /**
     * 设置用户对某个号码进行了标记
     *
     * @param number 号码
     * @param name 号码对应的用户备注
     * @return 是否标记成功
     */
    public boolean markCallerName(String number, String name) {
        if (TLog.DBG) {
            TLog.e(TAG, "markCallerName: " + number + " " + name);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return false;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_mark_caller_name");
        map.put("name", name);
        map.put("number", number);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);
        // The PhoneService call is extra; the return value comes only from the local database
        // write below, so the mark can report success even when mPhoneService is null.
        if (mPhoneService != null) {
            mPhoneService.markCallerName(number, name);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        // The name may be null or empty; only the number is validated above.
        return CallerCacheUtil.markCallerName2Db(number, name);
    }

    /**
     * 设置用户对某个号码标记的分类
     *
     * @param number 号码
     * @param classify 号码对应的分类标记
     * @return 是否标记成功
     */
    public boolean markCallerClassify(String number, String classify) {
        if (TLog.DBG) {
            TLog.e(TAG, "markCallerClassify: " + number + " " + classify);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return false;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_mark_caller_classify");
        map.put("number", number);
        map.put("classify", classify);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);
        // As with markCallerName, PhoneService is told if present, but the result depends only on
        // the database write.
        if (mPhoneService != null) {
            mPhoneService.markCallerClassify(number, classify);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        // The classify value is not validated, so null or empty values reach the database call as
        // they are.
        return CallerCacheUtil.markCallerClassify2Db(number, classify);

    }

    /**
     * 取消标记功能
     *
     * @param number 要取消标记的号码
     */
    public void unMarkCaller(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "unMarkCaller: " + number);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            Log.e(TAG, "wrong param");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", "action_unmark_caller");
        map.put("number", number);
        UsageUtil.getIns().record("phone_service_usage", "path_api_usage", map);
        // Both the PhoneService and the local cache are cleared, and the method returns nothing,
        // so callers cannot tell if either step took effect.
        if (mPhoneService != null) {
            mPhoneService.unMarkCaller(number);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
        // The local unmark runs even when mPhoneService is null.
        CallerCacheUtil.unmarkCaller(number);
    }

    /**
     * 对给定的短信内容进行解析
     *
     * @param message 短信内容
     * @param sourceNumber 发送该短信的号码
     * @param messageCenter 短信中心号码
     * @return 返回短信解析的结果，如果短信模块未就绪，则返回null
     */
    public SmsInfo parseSMS(String message, String sourceNumber, String messageCenter) {
        if (TLog.DBG) {
            TLog.e(TAG, "parseSMS: " + message + " " + sourceNumber + " " + messageCenter);
        }
        if (!isInitialized()) {
            Log.e(TAG, "sdk not initialized!");
            return null;
        }
        // Only non-empty source numbers are normalized; null or empty values go to the parser
        // unchanged.
        String normalizedNumber = sourceNumber;
        if (!TextUtils.isEmpty(sourceNumber)) {
            PhoneNumber pn = new PhoneNumber(sourceNumber, true);
            normalizedNumber = pn.getNormalized();
        }
        if (TLog.DBG) {
            TLog.e("robin", "sourceNumber " + sourceNumber + " " + normalizedNumber + " " + normalizedNumber);
        }
        // Returns null until the SMS module is initialized and its yellow page data has finished
        // loading, so early calls after initialize can get null even with valid input.
        if (!SmsManager.isInitialized() || !SmsManager.isYpLoadFinish()) {
            Log.e(TAG, "SmsManager has not been initialized");
            return null;
        }
        return SmsManager.getInstance().parseSMS(message, normalizedNumber, messageCenter);
    }

    private void initTools(String sim1, String sim2) {
        // UtilsHelper is initialized first in the whole constructor, before any other helper is
        // used.
        UtilsHelper.getInstance().initialize(mContext);

        // The return value is ignored here; the number only matters through the SDK_INIT_NUMBER
        // preference.
        setInitNumber(sim1, sim2);

        //load phoneservice
        mPhoneService = new PhoneService();
        // mPhoneService is created on every init, while the caller cache below depends on the
        // INIT_YELLOWPAGE preference.
        mPhoneService.initialize(mContext);

        //yellowpage
        if (PrefUtil.getKeyBoolean("INIT_YELLOWPAGE")) {
            // The caller cache is tied to the same PhoneService instance that the mark and query
            // methods forward to.
            CallerCacheUtil.initialize(mContext, mPhoneService);
        }
    }

    private void initTouchLife() {
        // TouchLife stays uninitialized when this preference is false, so the methods that check
        // TouchLife.isInitialized do nothing or return null.
        if (!PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
            Log.e(TAG, "init touchlife false");
            return;
        }
        TouchLife.getInstance().initialize(mContext, new TouchLife.ITouchLifeAssist() {
            @Override
            public void setNetworkAccessible(boolean networkAccess) {
                // Goes through the static singleton and its SettingsManager instead of a field of
                // this object, so it works only once initialize has stored the instance and the
                // settings manager exists.
                DalteDexPhoneService.getInstance().getSettingsManager().setNetworkAccessible(networkAccess);
            }

            @Override
            public String getPkgName() {
                return mContext.getPackageName();
            }

            @Override
            public String getProviderName() {
                return null;
            }
        });
    }

    private void createShortcut() {
        // The shortcut reopens the home page directly, carrying the number stored by
        // setInitNumber, with the package fixed to mContext's own.
        Intent actionIntent = new Intent(mContext, TouchLifePageActivity.class);
        actionIntent.putExtra("EXTRA_NUMBER", PrefUtil.getKeyString("SDK_INIT_NUMBER"));
        actionIntent.putExtra("EXTRA_URL_STRING", WebSearchUrlString.getHomePageUrl());
        actionIntent.putExtra("EXTRA_DIRECT_LAUNCH", true);
        actionIntent.putExtra("EXTRA_FROM", "shortcut");
        actionIntent.setPackage(mContext.getPackageName());
        // The icon is looked up by resource name at runtime through ResUtil.
        Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(mContext, ResUtil.getDrawableId(mContext, "daltedex_shortcut_icon"));

        ShortcutUtil.createShortcut(mContext, actionIntent, "生活服务", shortcutIconResource);
    }

    private void initYellowPage() {
        // Controlled by the same INIT_YELLOWPAGE preference that initTools checks before setting
        // up the caller cache.
        if (!PrefUtil.getKeyBoolean("INIT_YELLOWPAGE")) {
            Log.e(TAG, "init yellowpage false");
            return;
        }
        YellowPageManager.getInstance().init(mContext);
    }

    private void initSms() {
        // When this preference is false SmsManager stays uninitialized and parseSMS always returns
        // null.
        if (!PrefUtil.getKeyBoolean("INIT_SMS")) {
            Log.e(TAG, "init sms false");
            return;
        }
        SmsManager.getInstance().init(mContext);
    }

    private void tryReplaceWebPage() {
        if (TLog.DBG) {
            TLog.e("robin", "tryReplaceWebPage: " + PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE"));
        }
        // Runs only when a replacement is flagged; the flag is cleared only after a successful
        // copy, so a failed copy is retried on the next launch or web view creation.
        if (!PrefUtil.getKeyBoolean("NEED_REPLACE_WEBPAGE")) {
            return;
        }
        // The source is the "webpages" subfolder of the stored parent path, and the target is the
        // internal webpages_online directory, the same one createCTUrl falls back to in assets.
        final String sourceParentDir = PrefUtil.getKeyString("NEED_REPLACE_WEBPAGE_PATH");
        final String sourceDir = sourceParentDir + File.separator + "webpages";
        final File targetParentDir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        final String targetDir = targetParentDir.getAbsolutePath();
        if (TLog.DBG) {
            TLog.e("robin", "copy webpage: " + sourceDir + " " + targetDir);
        }
        final boolean success = FileUtil.copyFileDir(sourceDir, targetDir);
        if (success) {
            // The text after the last underscore of the parent folder is stored as the web page
            // version. For example, ".../pkg_42" stores 42; with no underscore the stored version
            // stays the same.
            final int dashIndex = sourceParentDir.lastIndexOf('_');
            if (dashIndex != -1) {
                final String versionString = sourceParentDir.substring(dashIndex + 1);
                PrefUtil.setKey("webpage_version_code", Integer.valueOf(versionString).intValue());
            }
            // The whole downloaded parent folder is deleted after a successful copy, and
            // DataProvider is reloaded so later lookups read the new files.
            FileUtil.deleteDir(new File(sourceParentDir));
            DataProvider.getInst().initialize(mContext);
        }
        if (TLog.DBG) {
            TLog.e("robin", "copy webpage result: " + success);
        }
        // Writes the negation of the copy result, so success clears the flag and failure keeps it
        // set.
        PrefUtil.setKey("NEED_REPLACE_WEBPAGE", !success);
    }

    private String setInitNumber(String simNum1, String simNum2) {
        String number = null;
        // Picks the first non-empty SIM number, then falls back to the number TelephonyUtil
        // reports.
        if (!TextUtils.isEmpty(simNum1)) {
            number = simNum1;
        } else if (!TextUtils.isEmpty(simNum2)) {
            number = simNum2;
        }
        if (TextUtils.isEmpty(number)) {
            number = TelephonyUtil.getAvailablePhoneNumber(mContext);
        }
        // Null becomes the empty string, so SDK_INIT_NUMBER is always written.
        number = (number != null) ? number : "";
        PrefUtil.setKey("SDK_INIT_NUMBER", number);
        return number;
    }

    private void initNoah() {
        // A new NoahAssist is handed over on each init, and deinitNoah stops it through the same
        // Venus instance.
        Venus.getInstance().startNoah(new NoahAssist());
    }

    private void deinitYellowPage() {
        if (YellowPageManager.isInitialized()) {
            YellowPageManager.getInstance().deinit();
        }
    }

    private void deinitSms() {
        if (SmsManager.isInitialized()) {
            SmsManager.getInstance().deinit();
        }
    }

    private void deinitTouchLife() {
        if (TouchLife.isInitialized()) {
            TouchLife.getInstance().deinitialize();
        }
    }

    private void deinitNoah() {
        Venus.getInstance().stopNoah();
    }

    private void deinitTools() {
        // mPhoneService is deinitialized before the caller cache and UtilsHelper, the reverse of
        // the order initTools set them up in.
        if (mPhoneService != null) {
            mPhoneService.deinitialize();
        }
        CallerCacheUtil.deinitialize();
        UtilsHelper.getInstance().deinitialize();
    }

    private void registerReceiver() {
        // Listens for the two notification actions that DownloadNotificationManager defines, with
        // the default category.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadNotificationManager.DownloadNotification.ACTION_NOTIFICATION[0]);
        downloadFilter.addAction(DownloadNotificationManager.DownloadNotification.ACTION_NOTIFICATION[1]);
        downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mDownloadReceiver = new DownloadReceiver();
        // Registers on the application context when there is one, so the receiver is not tied to
        // an Activity's lifetime; unregisterReceiver makes the same choice so both calls use the
        // same Context.
        if (mContext.getApplicationContext() != null) {
            mContext.getApplicationContext().registerReceiver(mDownloadReceiver, downloadFilter);
        } else {
            mContext.registerReceiver(mDownloadReceiver, downloadFilter);
        }

        // A second receiver follows network connectivity changes and uses the same
        // application-context choice.
        final IntentFilter connChangeFilter = new IntentFilter();
        connChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        if (mContext.getApplicationContext() != null) {
            mContext.getApplicationContext().registerReceiver(mConnectivityChangeReceiver, connChangeFilter);
        } else {
            mContext.registerReceiver(mConnectivityChangeReceiver, connChangeFilter);
        }
    }

    private void unregisterReceiver() {
        // Each unregister is wrapped on its own so a failure on the first, such as Android's
        // IllegalArgumentException for a receiver that is not registered, does not skip the
        // second.
        if (mDownloadReceiver != null) {
            try {
                if (mContext.getApplicationContext() != null) {
                    mContext.getApplicationContext().unregisterReceiver(mDownloadReceiver);
                } else {
                    mContext.unregisterReceiver(mDownloadReceiver);
                }
            } catch (Exception e) {
            }
        }
        if (mConnectivityChangeReceiver != null) {
            try {
                if (mContext.getApplicationContext() != null) {
                    mContext.getApplicationContext().unregisterReceiver(mConnectivityChangeReceiver);
                } else {
                    mContext.unregisterReceiver(mConnectivityChangeReceiver);
                }
            } catch (Exception e) {
            }
        }
    }

    private void addTimerObservers() {
        // DataUpdateChecker is added as a TimerUtil observer, and deinitialize does not remove it.
        TimerUtil.addObserver(new DataUpdateChecker(mContext));
    }

    private boolean hasChinese(String s) {
        // Matches any character in the CJK range U+4E00 to U+9FA5, and find returns true on the
        // first match anywhere in the string.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * Returns the PhoneService created during initialization, which stays non-null after
     * deinitialize.
     */
    public PhoneService getPhoneService() {
        return mPhoneService;
    }

    private void tryReplaceIndexV2Json() {
        if (TLog.DBG) {
            TLog.e("robin", "tryReplaceIndexV2Json: " + PrefUtil.getKeyBoolean("need_replace_index_json"));
        }
        // Works only when the flag is set and a downloaded index.json is waiting in the
        // downloadTmp folder.
        if (!PrefUtil.getKeyBoolean("need_replace_index_json")) {
            return;
        }
        File dir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage/webpages_online/downloadTmp");
        File file = new File(dir, "index.json");
        // With the flag set but no file, the flag is left set and the method returns, so the check
        // runs again on the next launch.
        if (!file.exists()) {
            return;
        }
        File targetDir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        // Copies the whole downloadTmp folder into webpages_online, which is its parent directory.
        boolean success = FileUtil.copyFileDir(dir.getAbsolutePath(), targetDir.getAbsolutePath());
        if (TLog.DBG) {
            TLog.e("robin", "copy index json result: " + success);
        }
        // Success reloads DataProvider; failure only records index_json_last_copy as false.
        if (success) {
            DataProvider.getInst().initialize(mContext);
        } else {
            PrefUtil.setKey("index_json_last_copy", false);
        }
        // Unlike tryReplaceWebPage, the flag is cleared and the downloaded file deleted even after
        // a failed copy, so a failure is not retried until the flag is set again.
        PrefUtil.setKey("need_replace_index_json", false);
        file.delete();
    }
}
