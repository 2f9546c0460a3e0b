package com.daltedex.utils;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerUtil;
import com.daltedex.engine.FeedsSdk;
import com.daltedex.engine.ManifestUtil;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefConfiguration;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.debug.CrashReporter;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Core bootstrap: initialize installs crash reporting, loads defaults and configuration files into
 * the preference store, wipes cached internal files when the build changes, sets log levels, and
 * starts usage tracking and the timer. It also records the first-use time and may start the feeds
 * SDK on a background thread. One lazily created instance holds the application context that later
 * calls such as startNoah use. deinitialize releases the preference, usage and timer services and
 * clears the context so that initialize can run again.
 */
public final class Venus {
    private Context sContext;

    /**
     * Set only as the last step of initialize, so a call that threw partway can be retried from
     * the start.
     */
    private boolean sIsInitialized = false;
    private static volatile Venus sInstance = null;
    /**
     * Static and set at the start of initialize; only closeInitState clears it, and deinitialize
     * leaves it as it is.
     */
    private static boolean inInitializeState = false;

    public static Venus getInstance() {
        if (null == sInstance) {
            synchronized (Venus.class) {
                if (null == sInstance) {
                    sInstance = new Venus();
                }
            }
        }

        return sInstance;
    }

    public void initialize(Context context) {
        if (sIsInitialized) {
            Log.e("Venus", "has already initialized");
            return;
        }

        sContext = context.getApplicationContext();
        inInitializeState = true;
        CrashReporter.install();
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(sContext, "core_pref", Context.MODE_PRIVATE);
        PrefConfiguration.initialize();
        boolean success = PrefConfiguration.parseSystemConfigFile(sContext);
        // Both configuration files must parse; either failure throws IllegalArgumentException
        // before the preferences are preset.
        if (!success) {
            throw new IllegalArgumentException();
        }

        success = PrefConfiguration.parseConfigFile(sContext);
        if (!success) {
            throw new IllegalArgumentException();
        }

        PrefUtil.presetKeyMap(PrefConfiguration.getCustomPrefMap());

        // checkUpgrade runs before copyUpdateFiles, so a build change wipes the internal directory
        // before new files are copied into it, not after.
        checkUpgrade(sContext);

        // 设置日志通道开关
        int logLevel = 0;
        // ENABLE_DEBUG_LOG_ALL takes priority: with both flags on the level is 2, with only
        // ENABLE_DEBUG_LOG it is 1, otherwise 0.
        if (PrefUtil
                .getKeyBoolean("ENABLE_DEBUG_LOG_ALL")) {
            logLevel = 2;
        } else if (PrefUtil
                .getKeyBoolean("ENABLE_DEBUG_LOG")) {
            logLevel = 1;
        }
        TLog.setLogLevel(logLevel);
        TLog.setBuildNumber("20180614101753");

        UsageUtil.getIns().setContext(sContext).initialize();
        Map<String, Object> usage = new HashMap<String, Object>();
        usage.put("title", "phoneservice_init_finish");
        UsageUtil.getIns().record("path_touchlife_usage", usage);

        copyUpdateFiles();

        // The timer must exist before UtilsHelper.addTimerObservers registers observers, which
        // holds because that runs after this method returns.
        TimerUtil.initialize(sContext, PrefUtil.getKeyLong("CHECK_INTERVAL"));

        // 设置第一次启动时间戳
        if (PrefUtil.getKeyLong("FIRST_USE_TIMESTAMP") <= 0) {
            PrefUtil.setKey("FIRST_USE_TIMESTAMP", System.currentTimeMillis());
        }

        if (PrefUtil.getKeyBoolean("ENABLE_EXPD_MANIFEST_CHECK", true)) {
            ManifestUtil.checkExpdManifest(sContext);
        }

        if (PrefUtil.getKeyBoolean("INIT_EXPD")) {
            // The feeds SDK starts on its own thread, so initialize does not wait for it and may
            // return before it is ready.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            FeedsSdk.init(sContext);
                        }
                    }
            ).start();
        }

        sIsInitialized = true;
    }

    public void deinitialize() {
        DefaultValue.deinitDefaultValueMap();
        PrefUtil.deinitialize();
        PrefConfiguration.deinitialize();
        UsageUtil.getIns().deinitialize();
        TimerUtil.deinitialize();

        sContext = null;
        sIsInitialized = false;
    }

    public long getFirstUseTimestamp() {
        return PrefUtil.getKeyLong("FIRST_USE_TIMESTAMP");
    }

    public Context getContext() {
        return sContext;
    }

    /**
     * sContext is null unless initialize has run, and work starts only if PhoneassistClient
     * reports that it was initialized.
     */
    public void startNoah(PhoneassistClient.INoahCallback callback) {
        PhoneassistClient.initialize(sContext, callback);
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().startWork();
        }
    }

    public void stopNoah() {
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().stopWork();
            PhoneassistClient.getInstance().deinitialize();
        }
    }

    private void copyUpdateFiles() {
        if (TLog.DBG) {
            Log.e("venus_debug", "copyUpdateFiles:" + PrefUtil.getKeyBoolean("NEED_COPY_ZIP_TO_ANY_DIR"));
        }
        if (PrefUtil.getKeyBoolean("NEED_COPY_ZIP_TO_ANY_DIR")) {
            String fromDir = PrefUtil.getKeyString("NEED_COPY_ZIP_TO_ANY_DIR_PATH");
            String toDir = FileUtil.getInternalDir(sContext, null).getAbsolutePath();
            boolean result = FileUtil.copyFileDir(fromDir, toDir);
            // The copy flag is cleared and the source directory removed only on success; after a
            // failed copy the flag stays true, so the next initialize tries again.
            PrefUtil.setKey("NEED_COPY_ZIP_TO_ANY_DIR", !result);
            if (result) {
                FileUtil.deleteDir(new File(fromDir));
            }
            if (TLog.DBG) {
                Log.e("venus_debug", "copy UpdateFiles result:" + result);
            }
        }
    }

    private void checkUpgrade(Context context) {
        String newVersionCode = "20180614101753";
        String oldVersionCode = PrefUtil.getKeyString("buildnumber");
        // Any stored build number other than this literal, including none, clears the whole
        // internal directory once, then stores the new number so later starts skip the wipe.
        if (!newVersionCode.equals(oldVersionCode)) {
            Log.e("venus_debug", "different build number!!");
            FileUtil.deleteDir(FileUtil.getInternalDir(context, null));
            PrefUtil.setKey("buildnumber", newVersionCode);
        }
    }

    public static boolean getInitState() {
        return inInitializeState;
    }

    public static void closeInitState() {
        if (TLog.DBG) {
            TLog.i("venus_debug", "closeInitState");
        }
        inInitializeState = false;
    }

}
