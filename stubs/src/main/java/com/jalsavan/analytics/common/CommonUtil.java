/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: the device and app facts that
 * the SDK's objects carry, the report policy, and the hand-over of unsent records to the cache file.
 */
package com.jalsavan.analytics.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.jalsavan.analytics.HMTAgent;
import com.jalsavan.analytics.dao.SaveInfoExec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {
    /** 1: records are posted at once, and cached only when that fails. */
    private static final int REPORT_POLICY_REALTIME = 1;

    public static void printLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static String getAppKey(Context context) {
        return HMTAgent.appKey != null ? HMTAgent.appKey : context.getPackageName();
    }

    /** The OpenUDID: made once and kept in "openudid_prefs", where the OpenUDID services read it. */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openudid", id).commit();
        }
        return id;
    }

    public static String getActivityName(Context context) {
        return context.getClass().getName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static int getReportPolicyMode(Context context) {
        return REPORT_POLICY_REALTIME;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Caches obj as {key: [obj]}; on the handler's thread when one is given. */
    public static void saveInfoToFile(Handler handler, String key, JSONObject obj, final Context context) {
        final JSONObject record = new JSONObject();
        try {
            record.put(key, new JSONArray().put(obj));
        } catch (JSONException e) {
            printLog("CommonUtil", e.toString());
            return;
        }
        Runnable save = new Runnable() {
            @Override
            public void run() {
                SaveInfoExec.saveExec(context, record);
            }
        };
        if (handler != null) {
            handler.post(save);
        } else {
            save.run();
        }
    }
}
