/*
 * Tracks app usage sessions through static state. start() lazily creates a Timer and a
 * SessionStopTask, loads the ServerConfig, runs the stop task every second and records the start
 * time. The stop task later computes the duration and clears that state. reportSession builds a
 * session JSON, caches it with a signature through ClientInfoProvider, and sends it only when the
 * network is available. isTopActivity supplies the foreground check.
 */
package com.milevio.tracker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.config.bean.ServerConfig;
import com.q.config.AppConfig;
import com.q.report.CommonUtil2;
import com.q.report.DeviceIds;
import com.q.report.QLog;
import com.q.thread.TaskExecutor;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class SessionTracker {
    /**
     * Replaced by AppConfig.loadConfig whenever start() creates a new timer; this static default
     * covers any use before that.
     */
    private static ServerConfig config;
    static Timer timer;
    static TimerTask task;
    /**
     * True from the moment start() schedules the stop task until SessionStopTask ends the session;
     * it keeps the same TimerTask from being scheduled twice.
     */
    static boolean running;
    /**
     * Epoch seconds at session start while a session runs; SessionStopTask briefly overwrites it
     * with the duration, then resets it to 0.
     */
    static long startTime;

    static {
        SessionTracker.config = new ServerConfig();
        SessionTracker.running = false;
    }

    public static void register(final Context context) {
        TaskExecutor.execute(new SessionInitTask(context));
    }

    public static void start(final Context context) {
        // timer and task are null on first use and again after SessionStopTask ends a session, so
        // each new session gets a fresh Timer, a fresh task and a reloaded config.
        if (SessionTracker.timer == null) {
            SessionTracker.timer = new Timer();
            SessionTracker.config = AppConfig.loadConfig(context);
        }
        if (SessionTracker.task == null) {
            SessionTracker.task = new SessionStopTask(context);
        }
        if (!SessionTracker.running) {
            SessionTracker.running = true;
            // Delay 0 and period 1000 ms, so the stop check runs at once and then every second.
            SessionTracker.timer.schedule(SessionTracker.task, 0L, 1000L);
            SessionTracker.startTime = System.currentTimeMillis() / 1000L;
            TaskExecutor.execute(new SessionStartTask(context));
        }
    }

    /**
     * The session is cached before the network check, so one built while offline is still stored.
     */
    static void reportSession(final Context context, final long duration) {
        final JSONObject sessionJson = buildSessionJson(context, duration);
        // The signature covers the "ts" field as stored, that is, after encode.
        final String sign = CommonUtil2.sign(sessionJson.optString("ts"));
        ClientInfoProvider.cacheSession(context, sessionJson, sign);
        if (!CommonUtil2.isNetworkAvailable(context)) {
            QLog.logDebug("report milevio cancel:NETWOKR ERROR");
        } else {
            ClientInfoProvider.sendSession(context, sessionJson);
        }
    }

    /**
     * If a put throws, the partly filled object is returned. Every value except "e" passes through
     * CommonUtil2.encode.
     */
    private static JSONObject buildSessionJson(final Context context, final long duration) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("dur", CommonUtil2.encode(new StringBuilder().append(duration).toString()));
            jsonObject.put("pv", CommonUtil2.encode("160714"));
            jsonObject.put("dtype", CommonUtil2.encode("MileVioInfo"));
            jsonObject.put("ts", CommonUtil2.encode(new StringBuilder().append(CommonUtil2.currentTimeSeconds()).toString()));
            jsonObject.put("appkey", CommonUtil2.encode(CommonUtil2.getFrom()));
            jsonObject.put("channel", CommonUtil2.encode(CommonUtil2.getChannel(context)));
            jsonObject.put("uuid", CommonUtil2.encode(DeviceIds.getUuid(context)));
            jsonObject.put("nt", CommonUtil2.encode(CommonUtil2.getNetworkType(context)));
            jsonObject.put("nuid", CommonUtil2.encode(DeviceIds.getNuid(context)));
            jsonObject.put("adr", CommonUtil2.encode(CommonUtil2.getAdvertisingId(context)));
            jsonObject.put("did", CommonUtil2.encode(CommonUtil2.getDeviceId(context)));
            jsonObject.put("mid", CommonUtil2.encode(DeviceIds.getMid(context)));
            jsonObject.put("e", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    public static boolean isTopActivity(final Context context, final String packageName) {
        try {
            // Without GET_TASKS the app counts as not in front, so SessionStopTask ends the
            // session on its first run.
            if (!CommonUtil2.hasPermission(context, "android.permission.GET_TASKS")) {
                return false;
            }
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Only the most recent task is requested, and its top activity decides the result.
            final List runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                final ComponentName topActivity = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity;
                return topActivity.getPackageName().equals(packageName);
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
