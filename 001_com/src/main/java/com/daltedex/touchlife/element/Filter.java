/*
 * Describes when an item may be shown: platform, city deny and allow lists, a time window, API
 * level bounds, and zip and version bounds. fromJson builds it from JSON, defaulting the platform
 * to Android, dropping empty city names and turning seconds into milliseconds. isAvailable runs
 * its checks in a fixed order, platform, blocked cities, allowed cities, time window, API level,
 * and returns false at the first that fails; a null filter passes.
 */
package com.daltedex.touchlife.element;

import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Filter {
	public boolean isAndroid;
	public ArrayList closeCities;
	public ArrayList openCities;
	public long start;      // 0 for always
	public long duration;   // 0 for infinite
	public int minApiLevel; // 0 for no limitation
	public int maxApiLevel; // 0 for no limitation
	public int minZip;
	public int maxZip;
	public int minVersion;
	public int maxVersion;

	public Filter(boolean isAndroid, ArrayList closeCities, ArrayList openCities, long start, long duration, int minApiLevel, int maxApiLevel, int minZip, int maxZip, int minVersion,
                  int maxVersion) {
		this.isAndroid = isAndroid;
		this.closeCities = closeCities;
		this.openCities = openCities;
		this.start = start;
		this.duration = duration;
		this.minApiLevel = minApiLevel;
		this.maxApiLevel = maxApiLevel;
		this.minZip = minZip;
		this.maxZip = maxZip;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	private static final long MILLIS_PER_SECOND = 1000;
	private static final String PLATFORM_ANDROID = "Android";
	private static final String KEY_OS = "os";
	private static final String KEY_CLOSE_CITIES = "closeCities";
	private static final String KEY_OPEN_CITIES = "openCities";
	private static final String KEY_START = "start";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_MIN_API_LEVEL = "minApiLevel";
	private static final String KEY_MAX_API_LEVEL = "maxApiLevel";
	private static final String KEY_MIN_VERSION = "minVersion";
	private static final String KEY_MAX_VERSION = "maxVersion";
	private static final String KEY_MIN_ZIP = "minZip";
	private static final String KEY_MAX_ZIP = "maxZip";

	public static Filter fromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// os defaults to Android when missing; the comparison is case sensitive, so any other
		// spelling marks the filter as not for Android.
		String os = jsonObject.optString(KEY_OS, PLATFORM_ANDROID);
		boolean isAndroid = PLATFORM_ANDROID.equals(os);
		JSONArray closeCitiesJson = jsonObject.optJSONArray(KEY_CLOSE_CITIES);
		// Both lists are always created, even when the array is absent, so isAvailable can call
		// size on them; isAvailable expects non-null lists when a Filter comes from the public
		// constructor too.
		ArrayList closeCities = new ArrayList();
		if (closeCitiesJson instanceof JSONArray) {
			for (int i = 0; i < closeCitiesJson.length(); ++i) {
				String filterCity = closeCitiesJson.optString(i);
				// Empty entries, and values optString turns into empty strings, are dropped rather
				// than kept as blank cities.
				if (!TextUtils.isEmpty(filterCity)) {
					closeCities.add(filterCity);
				}
			}
		}
        JSONArray openCitiesJson = jsonObject.optJSONArray(KEY_OPEN_CITIES);
        ArrayList openCities = new ArrayList();
		if (openCitiesJson instanceof JSONArray) {
			for (int i = 0; i < openCitiesJson.length(); ++i) {
				String filterCity = openCitiesJson.optString(i);
				if (!TextUtils.isEmpty(filterCity)) {
					openCities.add(filterCity);
				}
			}
		}
		// A start of 1000 seconds becomes 1000000 ms; missing keys give 0, which isAvailable reads
		// as no start limit or no end.
		long start = jsonObject.optLong(KEY_START) * MILLIS_PER_SECOND;
		long duration = jsonObject.optLong(KEY_DURATION) * MILLIS_PER_SECOND;
		int minApiLevel = jsonObject.optInt(KEY_MIN_API_LEVEL);
		int maxApiLevel = jsonObject.optInt(KEY_MAX_API_LEVEL);
		int minZip = jsonObject.optInt(KEY_MIN_ZIP);
		int maxZip = jsonObject.optInt(KEY_MAX_ZIP);
		int minVersion = jsonObject.optInt(KEY_MIN_VERSION);
		int maxVersion = jsonObject.optInt(KEY_MAX_VERSION);
		return new Filter(isAndroid, closeCities, openCities, start, duration, minApiLevel, maxApiLevel, minZip, maxZip, minVersion, maxVersion);
	}

	private static boolean isAvailable(Filter filter)
	{
		if(filter == null){
			return true;
		}

		if (filter.isAndroid == false) {
			return false;
		}
		// City stored in preferences under the key city; when it is null no city matches either
		// list.
		String city = PrefUtil.readString("city");

		// Any match in the close list rejects the item, and this runs before the open list, so a
		// city named in both lists is rejected.
		for (int i = 0; i < filter.closeCities.size(); i++) {
			String filterCity = (String) filter.closeCities.get(i);
			if (city != null && city.equals(filterCity)) {
				return false;
			}
		}
        // An empty open list allows every city; a non-empty one requires a match, so a null city
        // is rejected here.
        if (filter.openCities.size() > 0) {
            boolean bsuc = false;
            for (int i = 0; i < filter.openCities.size(); i++) {
                String filterCity = (String)filter.openCities.get(i);
                if (city != null && city.equals(filterCity)) {
                    bsuc = true;
                    break;
                }
            }
            if (bsuc == false) {
                return false;
            }
        }

		long currentTime = System.currentTimeMillis();
		long start = filter.start;
		long duration = filter.duration;
		// A start of 0 means no window, so duration is then ignored too. Example: start 1000000 ms
		// and duration 60000 ms pass only while the current time is from 1000000 to 1060000.
		if (start != 0 && start > currentTime) {
			return false;
		}
		if (start != 0 && duration != 0 && start + duration < currentTime) {
			return false;
		}
		// 按设备的 API 级别比较
		int apiLevel = android.os.Build.VERSION.SDK_INT;
		// Each bound applies only when above 0; with min 21 and max 28, level 29 fails and level
		// 21 passes.
		if (filter.minApiLevel > 0 && apiLevel < filter.minApiLevel) {
			return false;
		}
		if (filter.maxApiLevel > 0 && apiLevel > filter.maxApiLevel) {
			return false;
		}
		
		return true;
	}
}
