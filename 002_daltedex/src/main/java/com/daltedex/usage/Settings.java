package com.daltedex.usage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The usage library's own persistent values: the calibration switch and state, the server time
 * offset, and the key for the records kept on the device.
 */
final class Settings {
    private static final String FILE = "usage_settings";
    private static Settings sInst;

    private final SharedPreferences mPref;

    private Settings(Context context) {
        mPref = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static synchronized Settings getInst() {
        if (sInst == null) {
            sInst = new Settings(UsageRecorder.sAssist.getContext());
        }
        return sInst;
    }

    static synchronized void release() {
        sInst = null;
    }

    long getTimeCalibration(String key) {
        return mPref.getLong(key, 0);
    }

    void setTimeCalibration(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    long getCalibrationTimeInterval(String key) {
        return mPref.getLong(key, 0);
    }

    void setCalibrationTimeInterval(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    long getHasTimeCalibration(String key) {
        return mPref.getLong(key, 0);
    }

    void setHasTimeCalibration(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    long getCorrectTime(String key) {
        return mPref.getLong(key, 0);
    }

    void setCorrectTime(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    String getString(String key) {
        return mPref.getString(key, null);
    }

    void setString(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }
}
