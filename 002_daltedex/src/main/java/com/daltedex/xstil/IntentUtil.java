package com.daltedex.xstil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Intent utility class.
 */
public final class IntentUtil {
    public static final int TYPE_ACTIVITY = 0;
    public static final int TYPE_BROADCAST = 1;
    public static final String TAG = "IntentUtil";

    private IntentUtil() {}

    /**
     * Check if system has activity can resolve the intent.
     * @param context Context
     * @param intent intent need to check
     * @return true If intent can be resolved.
     */
    public static boolean hasActivityResolver(Context context, Intent intent) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return !activities.isEmpty();
    }

    /**
     * Start intent but not guarantee to success. Intent type is activity.
     * @param context Context
     * @param it intent
     * @return true if intent is able to resolved
     */
    public static boolean startIntent(Context context, Intent it) {
        return startIntent(context, it, TYPE_ACTIVITY);
    }

    /**
     * Start intent, include activity or broadcast.
     * This method check can not guarantee to success.
     * @param context Context
     * @param it intent
     * @param type intent type: activity or broadcast
     * @return true if intent is able to resolved
     */
    public static boolean startIntent(Context context, Intent it, int type) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        if (it == null) {
            Log.e(TAG, "intent is null");
            return false;
        }
        if (type == TYPE_ACTIVITY) {
            if (hasActivityResolver(context, it)) {
                try {
                    if (!(context instanceof Activity)) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(it);
                    return true;
                }  catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else if (type == TYPE_BROADCAST) {
            context.sendBroadcast(it);
            return true;
        }
        return false;
    }

    /**
     * Open map app to show specified location. This method need map app on the system.
     * @param context Context
     * @param address string address, can be latitude and longitude number.
     */
    public static void openMap(Context context, String address) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Log.e(TAG, "address is null");
            return;
        }
        Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address, " ")));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startIntent(context, it);
    }

    /**
     * Send message using SMS app.
     * @param context Context
     * @param address String will be show on the send area by default
     * @param msg String message
     */
    public static void sendMessage(Context context, String address, String msg) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
        it.putExtra("sms_body", msg);
        startIntent(context, it);
    }

    /**
     * Send email using Email app.
     * @param context Context
     * @param address String will be show on the send area by default
     * @param subject String text
     * @param msg String message text
     */
    public static void sendEmail(Context context, String address, String subject, String msg) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, msg);
        startIntent(context, it);
    }

    /**
     * Start system settings intent.
     * @param context Context
     */
    public static void openSettings(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return;
        }
        Intent it = new Intent(Settings.ACTION_SETTINGS);
        startIntent(context, it);
    }

    /**
     * Start app's detail app information settings intent.
     * It allow you to check all details about the app
     * and manage features such as permissions and storage
     * @param context Context
     * @param packageName package name
     */
    public static void openAppInfo(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context null");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName null");
            return;
        }
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        it.setData(Uri.parse("package:" + packageName));
        startIntent(context, it);
    }
}
