/*
 * Wraps one process-wide SharedPreferences file behind static typed getters and setters.
 * initialize must run before any read or write. Until then every call logs and returns -1, false,
 * null or an empty string, or writes nothing. The one-argument getters take their fallback from
 * DefaultValue, so a stored value wins over the table. presetKeyMap seeds only keys not yet
 * stored. getToken reads the cookie through that same path. The methods after the last section
 * comment forward to the earlier ones under other names.
 */
package com.daltedex.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PrefUtil {
    private static final String TAG = "PrefUtil";
    /**
     * The single preferences file every method reads and writes; null means not initialized.
     */
    private static SharedPreferences sPref = null;

    private PrefUtil() {
    }

    public static boolean isInitialized() {
        return sPref != null;
    }

    /**
     * A null context leaves sPref as it was, so any earlier file stays in use. Each successful
     * call replaces the file for all later calls.
     */
    public static void initialize(Context context, String prefName, int mode) {
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }
        sPref = context.getSharedPreferences(prefName, mode);
    }

    public static SharedPreferences getSharedPref() {
        return sPref;
    }

    /**
     * Only drops the reference; stored values stay on disk and return on the next initialize with
     * the same name.
     */
    public static void deinitialize() {
        sPref = null;
    }

    /**
     * Seeds values without overwriting: a key already stored keeps its value, even one of a
     * different type. Each write is its own edit and apply, so the in-memory copy that containsKey
     * reads updates at once. Values of other types, such as Float or null, are skipped without a
     * log.
     */
    public static void presetKeyMap(Map<String, Object> keyMap) {
        if (keyMap == null) {
            Log.e(TAG, "map null");
            return;
        }
        Set<Map.Entry<String, Object>> entries = keyMap.entrySet();
        Iterator<Map.Entry<String, Object>> itr = entries.iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> entry = itr.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (PrefUtil.containsKey(key)) {
                continue;
            }else{
                if(value instanceof Integer) {
                    PrefUtil.setKey(key, (int)value);
                }else if(value instanceof Boolean) {
                    PrefUtil.setKey(key, (boolean)value);
                }else if(value instanceof Long) {
                    PrefUtil.setKey(key, (long)value);
                }else if(value instanceof String) {
                    PrefUtil.setKey(key, (String)value);
                }
            }
        }
    }

    /**
     * Falls back to the DefaultValue entry, else -1. With no stored webpage_version_code this
     * returns the table's 220. The Integer cast throws ClassCastException if the table holds
     * another type for the key.
     */
    public static int getKeyInt(String key) {
        if(PrefUtil.sPref == null) {
            Log.e(TAG, "sPref null");
            return -1;
        }
        int defaultValue = -1;
        Object value = DefaultValue.getDefaultValue(key);
        if(value != null) {
            defaultValue = (Integer)value;
        }
        return getKeyInt(key, defaultValue);
    }

    public static boolean getKeyBoolean(String key) {
        if(PrefUtil.sPref == null) {
            Log.e(TAG, "sPref null");
            return false;
        }
        boolean defaultValue = false;
        Object value = DefaultValue.getDefaultValue(key);
        if(value != null) {
            defaultValue = (Boolean)value;
        }
        return getKeyBoolean(key, defaultValue);
    }

    /**
     * Unlike the two-argument form, this returns null rather than an empty string when preferences
     * are not initialized; getToken checks for that null.
     */
    public static String getKeyString(String key) {
        if(PrefUtil.sPref == null) {
            Log.e(TAG, "sPref null");
            return null;
        }
        String defaultValue = "";
        Object value = DefaultValue.getDefaultValue(key);
        if(value != null) {
            defaultValue = (String) value;
        }
        return getKeyString(key, defaultValue);
    }

    /**
     * The (long) cast unboxes a Long; an Integer default for the key would throw
     * ClassCastException here.
     */
    public static long getKeyLong(String key) {
        if(PrefUtil.sPref == null) {
            Log.e(TAG, "sPref null");
            return -1;
        }
        long defaultValue = -1;
        Object value = DefaultValue.getDefaultValue(key);
        if(value != null) {
            defaultValue = (long) value;
        }
        return getKeyLong(key, defaultValue);
    }

    /**
     * Returns the stored int, or defaultVal when the key is absent. SharedPreferences throws
     * ClassCastException if the key holds another type.
     */
    public static int getKeyInt(String key, int defaultVal) {
        if (PrefUtil.sPref != null) {
            return PrefUtil.sPref.getInt(key, defaultVal);
        } else {
            Log.e(TAG, "sPref null");
            return -1;
        }
    }

    public static boolean getKeyBoolean(String key, boolean defaultVal) {
        if (PrefUtil.sPref != null) {
            return PrefUtil.sPref.getBoolean(key, defaultVal);
        } else {
            Log.e(TAG, "sPref null");
            return false;
        }
    }

    public static String getKeyString(String key, String defaultVal) {
        if (PrefUtil.sPref != null) {
            return PrefUtil.sPref.getString(key, defaultVal);
        } else {
            Log.e(TAG, "sPref null");
            return "";
        }
    }

    public static long getKeyLong(String key, long defaultVal) {
        if (PrefUtil.sPref != null) {
            return PrefUtil.sPref.getLong(key, defaultVal);
        } else {
            Log.e(TAG, "sPref null");
            return -1;
        }
    }

    /**
     * Each setter commits one key with apply, which returns before the disk write finishes.
     */
    public static void setKey(String key, int value) {
        if (PrefUtil.sPref != null) {
            SharedPreferences.Editor editor = PrefUtil.sPref.edit();
            editor.putInt(key, value);
            editor.apply();
        } else {
            Log.e(TAG, "sPref null");
        }
    }

    public static void setKey(String key, boolean value) {
        if (PrefUtil.sPref != null) {
            SharedPreferences.Editor editor = PrefUtil.sPref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } else {
            Log.e(TAG, "sPref null");
        }
    }

    public static void setKey(String key, String value) {
        if (PrefUtil.sPref != null) {
            SharedPreferences.Editor editor = PrefUtil.sPref.edit();
            editor.putString(key, value);
            editor.apply();
        } else {
            Log.e(TAG, "sPref null");
        }
    }

    /**
     * Unlike the other setters, this one writes no log when preferences are not initialized; the
     * value is just dropped.
     */
    public static void setKey(String key, long value) {
        if (PrefUtil.sPref != null) {
            SharedPreferences.Editor editor = PrefUtil.sPref.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void deleteKey(String key) {
        if (PrefUtil.sPref != null) {
            SharedPreferences.Editor editor = PrefUtil.sPref.edit();
            editor.remove(key);
            editor.apply();
        } else {
            Log.e(TAG, "sPref null");
        }
    }

    /**
     * False covers both an absent key and uninitialized preferences. In the second case
     * presetKeyMap still writes nothing, because its setters drop the value.
     */
    public static boolean containsKey(String key) {
        if (PrefUtil.sPref != null) {
            return PrefUtil.sPref.contains(key);
        } else {
            Log.e(TAG, "sPref null");
            return false;
        }
    }

    /**
     * Extracts the auth_token value from the stored cookie. For "a=1;auth_token=xyz;b=2", the
     * marker is found at 4 and begin becomes 15 after its 11 characters. The next ';' is at 18, so
     * substring(15, 18) gives "xyz". A missing marker or uninitialized preferences give an empty
     * string.
     */
    public static String getToken() {
        String cookie = getKeyString("phone_service_cookie");
        if (cookie == null) {
            return "";
        }
        String begin_text = "auth_token=";
        int begin = cookie.indexOf(begin_text);
        if (begin < 0) {
            return "";
        }
        begin += begin_text.length();
        // token ends at the next ';' after it, or at the end of the cookie
        int end = cookie.indexOf(";", begin);
        if (end < 0) {
            end = cookie.length();
        }
        return cookie.substring(begin, end);
    }

    // The 001 names of the members above, for the 001 callers.

    public static void init(Context context, String prefName, int mode) {
        initialize(context, prefName, mode);
    }

    public static boolean isReady() {
        return isInitialized();
    }

    public static void reset() {
        deinitialize();
    }

    public static void putAllIfAbsent(Map<String, Object> defaults) {
        presetKeyMap(defaults);
    }

    /**
     * Uses the DefaultValue fallback, unlike getInt, which takes the caller's default.
     */
    public static int readInt(String key) {
        return getKeyInt(key);
    }

    public static boolean readBoolean(String key) {
        return getKeyBoolean(key);
    }

    public static String readString(String key) {
        return getKeyString(key);
    }

    public static long readLong(String key) {
        return getKeyLong(key);
    }

    public static int getInt(String key, int defValue) {
        return getKeyInt(key, defValue);
    }

    /**
     * The one-argument form uses the DefaultValue table, like readBoolean.
     */
    public static boolean getBoolean(String key) {
        return getKeyBoolean(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getKeyBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getKeyString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getKeyLong(key, defValue);
    }

    /**
     * This and each put and remove method below forward to setKey or deleteKey with the same
     * behaviour.
     */
    public static void putInt2(String key, int value) {
        setKey(key, value);
    }

    public static void putBoolean2(String key, boolean value) {
        setKey(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        setKey(key, value);
    }

    public static void putString2(String key, String value) {
        setKey(key, value);
    }

    public static void putString(String key, String value) {
        setKey(key, value);
    }

    public static void putLong2(String key, long value) {
        setKey(key, value);
    }

    public static void putLong(String key, long value) {
        setKey(key, value);
    }

    public static void remove2(String key) {
        deleteKey(key);
    }

    /**
     * Same result as getToken.
     */
    public static String getAuthToken() {
        return getToken();
    }
}
