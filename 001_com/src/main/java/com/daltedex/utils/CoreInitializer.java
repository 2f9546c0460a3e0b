/*
 * Process-wide singleton that brings up core services from an application Context in a fixed
 * order. The order is crash reporting, defaults and preferences, the system and app config files,
 * a build-number check, the debug log level, usage recording, a one-time file copy, and then the
 * periodic timer. deinitialize2 releases the same parts and clears the stored Context, so
 * initialize2 can run again. startPhoneassist relies on the context set by initialize2.
 */
package com.daltedex.utils;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerManager;
import com.daltedex.noah.PhoneassistClient;
import com.daltedex.pref.DefaultValues;
import com.daltedex.pref.PrefConfiguration;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.debug.CrashReporter;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class CoreInitializer {

    /**
     * volatile so that the double-checked locking in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile CoreInitializer instance;
    private Context context;

    public static CoreInitializer getInstance() {
        if (instance == null) {
            synchronized (CoreInitializer.class) {
                if (instance == null) {
                    instance = new CoreInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Set only at the very end of initialize2, so an exception partway through leaves it false.
     */
    private boolean initialized = false;

    public final void initialize2(Context context) {
        if (initialized) {
            Log.e("Venus", "has already initialized");
            return;
        }

        // The application Context is stored instead of the caller's, so an Activity passed in is
        // not held by the singleton.
        this.context = context.getApplicationContext();

        CrashReporter.install();

        // Initialize prefs
        DefaultValues.init();
        // Preferences must be ready before the config loaders and before every PrefUtil read
        // below.
        PrefUtil.init(this.context, "core_pref", Context.MODE_PRIVATE);
        PrefConfiguration.resetCustomValues();

        // If either config file fails to load, initialization aborts with IllegalArgumentException
        // and initialized stays false.
        boolean systemLoaded = PrefConfiguration.loadSystemConfigFile(this.context);
        if (!systemLoaded) {
            throw new IllegalArgumentException();
        }
        boolean configLoaded = PrefConfiguration.loadConfigFile(this.context);
        if (!configLoaded) {
            throw new IllegalArgumentException();
        }
        // Only keys not already stored are added, so values saved in earlier runs take precedence
        // over the config files.
        PrefUtil.putAllIfAbsent(PrefConfiguration.getCustomValues());

        checkBuildNumber(this.context);

        // 2: log everything, 1: debug log, 0: disabled
        DebugLog.setLevel(PrefUtil.readBoolean("ENABLE_DEBUG_LOG_ALL")
                ? 2 : PrefUtil.readBoolean("ENABLE_DEBUG_LOG")
                ? 1 : 0);
        // This is the same literal that checkBuildNumber stores as the build number.
        DebugLog.setPrefix("20170705163046");
        UsageUtil.getIns().setContext(this.context).initialize();

        Map<String, String> message = new HashMap();
        message.put("title", "phoneservice_init_finish");
        UsageUtil.getIns().record("path_active", message);
        copyUpdateFiles();
        TimerManager.start(this.context, PrefUtil.readLong("CHECK_INTERVAL"));
        // Recorded only once: a stored value above zero is kept across later initializations.
        if (getFirstUseTimestamp() <= 0) {
            PrefUtil.putLong("FIRST_USE_TIMESTAMP", System.currentTimeMillis());
        }
        initialized = true;
    }

    public final void deinitialize2() {
        DefaultValues.release();
        PrefUtil.reset();
        PrefConfiguration.clearCustomValues();
        UsageUtil.getIns().deinitialize();
        TimerManager.stop();
        context = null;
        initialized = false;
    }

    private static long getFirstUseTimestamp() {
        return PrefUtil.readLong("FIRST_USE_TIMESTAMP");
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Needs initialize2 to have run first, because this.context is null before it and after
     * deinitialize2.
     */
    public final void startPhoneassist(PhoneassistClient.INoahCallback callback) {
        PhoneassistClient.initialize(this.context, callback);
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient ins = PhoneassistClient.getInstance();
            ins.startWork();
        }
    }

    public static void stopPhoneassist() {
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().stopWork();
            PhoneassistClient.getInstance().deinitialize();
        }
    }

    private void copyUpdateFiles() {
        if (DebugLog.enabled) Log.e("robin", "copyUpdateFiles:" + PrefUtil.readBoolean("NEED_COPY_ZIP_TO_ANY_DIR"));
        // The flag is cleared and the source directory deleted only when the copy succeeds, so a
        // failed copy is retried on the next initialize2.
        if (PrefUtil.readBoolean("NEED_COPY_ZIP_TO_ANY_DIR")) {
            String dirPath = PrefUtil.readString("NEED_COPY_ZIP_TO_ANY_DIR_PATH");
            boolean result = FileUtil2.copyDir(dirPath, FileUtil2.getInternalDir(context, null).getAbsolutePath());
            PrefUtil.putBoolean("NEED_COPY_ZIP_TO_ANY_DIR", !result);
            if (result) {
                FileUtil2.deleteDir(new File(dirPath));
            }
            if (DebugLog.enabled) Log.e("robin", "copy UpdateFiles result:" + result);
        }
    }

    // Clears the internal directory when the stored build number differs from this build.
    private static void checkBuildNumber(Context context) {
        String buildNumber = "20170705163046";
        if (!buildNumber.equals(PrefUtil.readString("buildnumber"))) {
            Log.e("robin", "different build number!!");
            // The directory is deleted before the new number is saved, so a failure between the
            // two steps repeats the cleanup on the next run.
            FileUtil2.deleteDir(FileUtil2.getInternalDir(context, null));
            PrefUtil.putString("buildnumber", buildNumber);
        }
    }
}
