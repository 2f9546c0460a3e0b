/*
 * Debug accessors over PrefUtil that check PrefUtil.isInitialized first. Before initialization,
 * reads return fallback values and writes are dropped without reaching the store.
 */
package com.daltedex.smartdialer.utils.debug;

import com.daltedex.pref.PrefUtil;

public final class TestAPI {
    private TestAPI() {

    }

    /**
     * Returns false both when the store is uninitialized and when the stored value is false.
     */
    public static boolean testGetBoolean(String key) {
        return PrefUtil.isInitialized() && PrefUtil.getKeyBoolean(key);
    }

    /**
     * Returns -1 before initialization, which looks the same as a stored -1.
     */
    public static int testGetInt(String key) {
        if (PrefUtil.isInitialized())
            return PrefUtil.getKeyInt(key);
        else
            return -1;
    }

    public static String testGetString(String key) {
        if (PrefUtil.isInitialized())
            return PrefUtil.getKeyString(key);
        else
            return null;
    }

    public static void testSetBoolean(String key, boolean value) {
        if (PrefUtil.isInitialized())
            PrefUtil.setKey(key, value);
    }

    public static void testSetInt(String key, int value) {
        if (PrefUtil.isInitialized())
            PrefUtil.setKey(key, value);
    }

    public static void testSetString(String key, String value) {
        if (PrefUtil.isInitialized())
            PrefUtil.setKey(key, value);
    }
}
