/*
 * Applies one preference write from a broadcast intent to the "core_pref" SharedPreferences file.
 * The intent carries the sender's package name, a key, a value and a type tag of "boolean",
 * "integer", "long" or "string". A write is applied only when sender and receiver are different
 * packages and one of them is SYNC_MODULE_NAME, so an app ignores its own broadcasts.
 */
package com.daltedex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.daltedex.utils.debug.DebugLog;

public class PrefReceiver extends BroadcastReceiver{
    
    public static String ACTION_SET_KEY = "com.daltedex.action.setKey";
    public static String PACKAGE_NAME_EXTRA = "package_name";
    public static String KEY_EXTRA = "key";
    public static String VALUE_EXTRA = "value";
    public static String TYPE_EXTRA = "type";
    
    public static String SYNC_MODULE_NAME = "com.daltedex.smartdialer_oem_all_module";
    
    private static String LOG_TAG = "PrefReceiver";

    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(PACKAGE_NAME_EXTRA);
        // Skips broadcasts that this app sent itself.
        if (packageName.equals(context.getPackageName())){
            return;
        }
        
        // For example, with sender A and receiver B both different from SYNC_MODULE_NAME, the
        // write is dropped; if either one is SYNC_MODULE_NAME, it goes ahead.
        if (!packageName.equals(SYNC_MODULE_NAME) && !context.getPackageName().equals(SYNC_MODULE_NAME)){
            return;
        }
        
        DebugLog.error(LOG_TAG, "sync pref");

        SharedPreferences actionsSharedPref = context.getSharedPreferences("core_pref", Context.MODE_PRIVATE);
        
        String type = intent.getStringExtra(TYPE_EXTRA);
        String key = intent.getStringExtra(KEY_EXTRA);
        // An unknown type tag writes nothing. A missing numeric value defaults to -1 and a missing
        // boolean to false, and apply writes to disk asynchronously.
        if (type.equals("boolean")){
            boolean value = intent.getBooleanExtra(VALUE_EXTRA, false);
            SharedPreferences.Editor editor = actionsSharedPref.edit();
            editor.putBoolean(key, value);
            editor.apply();
            Log.e(LOG_TAG, "put boolean: " + key + " " + value);
        } else if (type.equals("integer")){
            int value = intent.getIntExtra(VALUE_EXTRA, -1);
            SharedPreferences.Editor editor = actionsSharedPref.edit();
            editor.putInt(key, value);
            editor.apply();
            Log.e(LOG_TAG, "put integer: " + key + " " + value);
        } else if (type.equals("long")){
            long value = intent.getLongExtra(VALUE_EXTRA, -1);
            SharedPreferences.Editor editor = actionsSharedPref.edit();
            editor.putLong(key, value);
            editor.apply();
            Log.e(LOG_TAG, "put long: " + key + " " + value);
        } else if (type.equals("string")){
            String value = intent.getStringExtra(VALUE_EXTRA);
            SharedPreferences.Editor editor = actionsSharedPref.edit();
            editor.putString(key, value);
            editor.apply();
            Log.e(LOG_TAG, "put string: " + key + " " + value);
        }
    }
}
