/*
 * Reads the visibility rules attached to an item and decides whether the item may be shown.
 * createFilter parses the JSON filter into fields. validByFilter then checks the fields in order
 * (operating system, closed cities, open cities, time window, API level range) and returns false
 * at the first rule that fails. The current city comes from PrefUtil under the key city, and the
 * current time comes from System.currentTimeMillis.
 */
package com.daltedex.touchlife.element;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemFilter {
    /**
     * Scales start and duration so they can be compared with System.currentTimeMillis, so a start
     * of 1000 becomes 1000000.
     */
    private static final long THOUSAND = 1000;
    private static final String ANDROID = "Android";
    private static final String FILTER_OS = "os";
    private static final String FILTER_CLOSE_CITY = "closeCities";
    private static final String FILTER_OPEN_CITY = "openCities";
    private static final String FILTER_START = "start";
    private static final String FILTER_DURATION = "duration";
    private static final String FILTER_MIN_API_LEVEL = "minApiLevel";
    private static final String FILTER_MAX_API_LEVEL = "maxApiLevel";
    private static final String FILTER_MIN_VERSION = "minVersion";
    private static final String FILTER_MAX_VERSION = "maxVersion";
    private static final String FILTER_MIN_ZIP = "minZip";
    private static final String FILTER_MAX_ZIP = "maxZip";

    public boolean mIsAndroid;
    public ArrayList<String> mCloseCities;
    public ArrayList<String> mOpenCities;
    public long mStart;
    public long mDuration;
    public int minApiLevel;
    public int maxApiLevel;
    public int minZip;
    public int maxZip;

    public int minAppVersion;
    public int maxAppVersion;

    public ItemFilter(boolean os, ArrayList<String> closeCities, ArrayList<String> openCities,
                  long start, long duration, int minApiLe, int maxApiLe, int minZi, int maxZi,
                      int minApp, int maxApp) {
        mIsAndroid = os;
        mCloseCities = closeCities;
        mOpenCities = openCities;
        mStart = start;
        mDuration = duration;
        minApiLevel = minApiLe;
        maxApiLevel = maxApiLe;
        minZip = minZi;
        maxZip = maxZi;
        minAppVersion = minApp;
        maxAppVersion = maxApp;
    }

    public static ItemFilter createFilter(JSONObject o) {
        if (o == null) {
            return null;
        }
        // A missing os key defaults to Android, so a filter without os passes the os check. The
        // comparison is case sensitive, so a lower-case value such as android fails it.
        String os = o.optString(FILTER_OS, ANDROID);
        boolean isAndroid = ANDROID.equals(os);

        JSONArray arr = o.optJSONArray(FILTER_CLOSE_CITY);
        ArrayList<String> closedCities = new ArrayList<String>();
        if (arr instanceof JSONArray) {
            for (int i = 0; i < arr.length(); i ++) {
                String c = arr.optString(i);
                // Empty entries are skipped, so an empty string in openCities does not make the
                // open list non-empty.
                if (!TextUtils.isEmpty(c)) {
                    closedCities.add(c);
                }
            }
        }
        arr = o.optJSONArray(FILTER_OPEN_CITY);
        ArrayList<String> openCities = new ArrayList<String>();
        if (arr instanceof JSONArray) {
            for (int i = 0; i < arr.length(); i ++) {
                String c = arr.optString(i);
                if (!TextUtils.isEmpty(c)) {
                    openCities.add(c);
                }
            }
        }

        // Absent start or duration keys read as 0, which validByFilter treats as no start limit
        // and no end limit.
        long start = o.optLong(FILTER_START) * THOUSAND;
        long duration = o.optLong(FILTER_DURATION) * THOUSAND;

        // A value of 0, which is also what a missing key gives, switches off the matching API
        // level bound in validByFilter.
        int minApiLevel = o.optInt(FILTER_MIN_API_LEVEL);
        int maxApiLevel = o.optInt(FILTER_MAX_API_LEVEL);
        int minZip = o.optInt(FILTER_MIN_ZIP);
        int maxZip = o.optInt(FILTER_MAX_ZIP);
        int minApp = o.optInt(FILTER_MIN_VERSION);
        int maxApp = o.optInt(FILTER_MAX_VERSION);

        return new ItemFilter(isAndroid, closedCities, openCities, start, duration,
                minApiLevel, maxApiLevel, minZip, maxZip, minApp, maxApp);
    }

    /**
     * A null filter is what createFilter returns for a missing filter object, and it means the
     * item is always valid.
     */
    public static boolean validByFilter(ItemFilter filter) {
        if (filter == null) {
            return true;
        }
        //check os
        if (!filter.mIsAndroid) {
            return false;
        }

        //check city, need use PrefUtil
        String city = PrefUtil.getKeyString("city");
        // Closed cities are checked first, so a city listed in both lists is rejected. A null city
        // never matches any entry.
        for (String c: filter.mCloseCities) {
            if (city != null && city.equals(c)) {
                return false;
            }
        }


        // A non-empty open list acts as a whitelist: the current city must appear in it, and a
        // null city fails.
        if(filter.mOpenCities.size() > 0) {
            boolean flag = false;
            for (String c : filter.mOpenCities) {
                if (city != null && city.equals(c)) {
                    flag = true;
                    break;
                }
            }
            if (!flag)
                return false;
        }

        //check date
        long curTs = System.currentTimeMillis();

        long start = filter.mStart;
        long duration = filter.mDuration;
        // For example, start 100000 with duration 50000 passes only while curTs is between 100000
        // and 150000 inclusive. With duration 0 there is no end, and with start 0 neither bound
        // applies, even if a duration is set.
        if (start != 0 && start > curTs) {
            return false;
        }
        if (start != 0 && duration != 0 && (start + duration) < curTs) {
            return false;
        }

        // API level range is checked against the device API level
        if (filter.minApiLevel > 0) {
            // Both bounds are inclusive: with minApiLevel 21 and maxApiLevel 28, SDK_INT 21 and 28
            // pass while 20 and 29 fail.
            if (android.os.Build.VERSION.SDK_INT < filter.minApiLevel) {
                return false;
            }
        }

        if (filter.maxApiLevel > 0) {
            if (android.os.Build.VERSION.SDK_INT > filter.maxApiLevel) {
                return false;
            }
        }

        return true;
    }
}
