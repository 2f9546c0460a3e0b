/*
 * Requests the device location through up to two GeoLocationManager instances and caches the
 * result in preferences. update checks preference switches and location permissions, and reuses
 * the cached values when they are complete and under an hour old. Otherwise it creates the
 * managers and hands them one shared listener. For each non-null result, that listener calls
 * destroy(), stores every usable field under its own preference key, and records a usage event; it
 * calls back only when coordinates, address, city and country code are all usable. The getters
 * read the same keys, so they return whatever was stored last.
 */
package com.daltedex.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.geo.AbsGeoLocationItem;
import com.daltedex.geo.GeoLocationManager;
import com.daltedex.pref.PrefUtil;
import com.daltedex.usage.UsageUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.xstil.PermissionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class LocateManager {
    /**
     * Receives the located city, address and coordinates; update calls it either with cached
     * values or with a fresh result in which all four fields were usable.
     */
    public interface ILocationCallback {
        void locationUpdate(String city, String addr, double latitude, double longitude);
    }

    private static final String TAG = "LocateManager";

    /**
     * Both fields are null until initGPSProvider runs and again after destroy(); the second one
     * stays null unless the ENABLE_GOOGLE_LOCATION preference is true.
     */
    private GeoLocationManager mBaiduLocationManager;
    private GeoLocationManager mGoogleLocationManager;

    /**
     * 60,000 ms is given to each location request. 3,600,000 ms, one hour, is both the managers'
     * cache lifetime and how long update reuses a complete cached result.
     */
    private static final int LOCATE_TIME_OUT = 60 * 1000;
    private static final int LOCATE_CACHE_TIME_OUT = 60 * 60 * 1000;

    /**
     * Values for the type field of the usage event built in finishPositioningInfoStat.
     */
    private static final int LOCATE_END_TYPE_SUCCESS = 1;
    private static final int LOCATE_END_TYPE_TIMEOUT = 2;
    private static final int LOCATE_END_TYPE_FAILED = 3;

    private static volatile LocateManager sInstance = null;

    /**
     * Double-checked locking: the volatile field lets threads that skip the synchronized block see
     * only a fully constructed instance.
     */
    public static LocateManager getInstance() {
        if (sInstance == null) {
            synchronized (LocateManager.class) {
                if (sInstance == null) {
                    sInstance = new LocateManager();
                }
            }
        }

        return sInstance;
    }

    private void initGPSProvider(Context context) {
        if (null == context) {
            Log.e(TAG, "context null");
            return;
        }

        // Tearing down first keeps a repeated update from leaving components of earlier managers
        // enabled after their references are replaced.
        destroy();

        // component 2: Baidu
        mBaiduLocationManager = new GeoLocationManager(context);
        mBaiduLocationManager.setCacheEnable(true, LOCATE_CACHE_TIME_OUT);
        mBaiduLocationManager.setGpsEnable(false);
        // Component 2 gets its API key from the app's manifest meta-data, while the second manager
        // below enables component 1 with no key.
        mBaiduLocationManager.enableComponent(2,
                AppUtil.getMetaData(context, "com.baidu.lbsapi.API_KEY"));

        if (PrefUtil.getKeyBoolean("ENABLE_GOOGLE_LOCATION")) {
            if (TLog.DBG) {
                TLog.i(TAG, "enable google location");
            }

            // component 1: Google
            mGoogleLocationManager = new GeoLocationManager(context);
            mGoogleLocationManager.setCacheEnable(true, LOCATE_CACHE_TIME_OUT);
            mGoogleLocationManager.setGpsEnable(false);
            mGoogleLocationManager.enableComponent(1);
        }
    }

    private void destroy() {
        if (mBaiduLocationManager != null) {
            mBaiduLocationManager.disableComponent(2);
        }

        if (mGoogleLocationManager != null) {
            mGoogleLocationManager.disableComponent(1);
        }

        mBaiduLocationManager = null;
        mGoogleLocationManager = null;
    }

    /**
     * True when either manager reports an available service; after destroy() both fields are null,
     * so this returns false until the next update creates them again.
     */
    public boolean isLocationServiceAvailable() {
        boolean ret = false;
        if (mBaiduLocationManager != null) {
            ret |= mBaiduLocationManager.isLocationServiceAvailable();
        }
        if (mGoogleLocationManager != null) {
            ret |= mGoogleLocationManager.isLocationServiceAvailable();
        }

        return ret;
    }

    public void update(final Context context, final ILocationCallback callback) {
        // Keeping the application context rather than the caller's lets doLocate rerun update
        // later without holding the caller's context.
        if (context != null) {
            mAppContext = context.getApplicationContext();
        }
        if (!PrefUtil.getKeyBoolean("ENABLE_LOCATION")) {
            Log.e(TAG, "enable location false");
            return;
        }
        // bgtask_force_open overrides a disabled ENABLE_NETWORK_ACCESS. With either gate closed,
        // update returns before checking permissions or the cache, and the callback is never
        // called.
        if (!PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") &&
                !PrefUtil.getKeyBoolean("bgtask_force_open")) {
            Log.e(TAG, "net access false");
            return;
        }
        if (TLog.DBG) {
            TLog.i(TAG, "request location");
            TLog.i(TAG, Build.VERSION.SDK_INT + "");
            TLog.i(TAG, "ACCESS_FINE_LOCATION: " + PermissionUtil
                    .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
            TLog.i(TAG, "ACCESS_COARSE_LOCATION: " + PermissionUtil
                    .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        }

        // Both fine and coarse location must be granted; lacking either one stops the request.
        boolean allowPermission = true;
        allowPermission &= PermissionUtil
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        allowPermission &= PermissionUtil
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!allowPermission) {
            Log.i(TAG, "No ACCESS_LOCATION permission");
            return;
        }

        final long startTime = System.currentTimeMillis();
        long lastSuccessLocateTime = PrefUtil.getKeyLong("last_success_locate_time");
        String latitude = PrefUtil.getKeyString("native_param_latitude");
        String longitude = PrefUtil.getKeyString("native_param_longitude");
        String address = PrefUtil.getKeyString("native_param_address");
        String city = PrefUtil.getKeyString("native_param_city");
        String countryCode = PrefUtil.getKeyString("native_param_country_code");

        // A cache hit needs all five cached strings non-empty, a recorded success, and an age
        // under an hour. A success 59 minutes before startTime is reused, while one 61 minutes
        // before triggers a fresh locate.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) &&
                !TextUtils.isEmpty(address) && !TextUtils.isEmpty(city) && !TextUtils
                .isEmpty(countryCode) &&
                lastSuccessLocateTime != 0 &&
                startTime - lastSuccessLocateTime < LocateManager.LOCATE_CACHE_TIME_OUT) {
            if (TLog.DBG) {
                TLog.i(TAG, "don't need relocate");
            }
            // Refreshing the cache-time keys makes the getters' cache times read as now although
            // no new fix was taken; the callback then gets the stored strings parsed to doubles.
            PrefUtil.setKey("native_param_locate_cache_time", String.valueOf(System.currentTimeMillis()));
            PrefUtil.setKey("native_param_address_cache_time", String.valueOf(System.currentTimeMillis
                    ()));
            PrefUtil.setKey("native_param_city_cache_time", String.valueOf(System.currentTimeMillis()));

            PrefUtil.setKey("native_param_locate_cache_time", String.valueOf(System.currentTimeMillis
                    ()));
            if (callback != null) {
                callback.locationUpdate(city, address, Double.parseDouble(latitude), Double
                        .parseDouble(longitude));
            }
            return;
        }
        // The managers are created only on a cache miss, and the single listener below is shared
        // by both.
        initGPSProvider(context);

        GeoLocationManager.ILocationChangeListener listener =
                new GeoLocationManager.ILocationChangeListener() {

                    @Override
                    public void onLocationChanged(AbsGeoLocationItem item) {
                        // destroy() runs on every result, nulling both manager fields before
                        // anything is stored.
                        destroy();
                        final long cost = System.currentTimeMillis() - startTime;
                        boolean locEffective = false;
                        boolean addrEffective = false;
                        boolean cityEffective = false;
                        boolean countryCodeEffective = false;
                        if (null != item) {
                            final Double latitude = item.getLatitude();
                            final Double longitude = item.getLongitude();
                            String addr = item.getAddr();
                            String city = item.getCity();
                            String countryCode = item.getCountryCode();

                            if (TLog.DBG) {
                                TLog.i(TAG, "location callback:"
                                                + (latitude != null ? Double.toString(latitude)
                                                : "null") + ", "
                                                + (longitude != null ? Double.toString(
                                                longitude) : "null") + ", " + addr + ", " + city
                                                + "(" + item.getSystem() + ")"
                                );
                                TLog.i(TAG, "countryCode = [%s]", countryCode);
                            }

                            // Only coordinates that are both strictly above zero count as a fix.
                            // 0,0 or any negative latitude or longitude leaves locEffective false
                            // and the stored coordinates untouched.
                            if ((latitude != null && longitude != null)
                                    && (latitude > 0 && longitude > 0))
                            {
                                if (TLog.DBG) {
                                    TLog.i(TAG, "gps(" + item.getSystem() + ") stored");
                                }

                                // native_param_location holds the pair as JSON array text such as
                                // [31.2,121.5], which getLocatedPosition returns as is.
                                JSONArray json = new JSONArray().put(latitude).put(longitude);
                                PrefUtil.setKey("native_param_location", json.toString());
                                PrefUtil.setKey("native_param_latitude", String.valueOf(latitude));
                                PrefUtil.setKey("native_param_longitude", String.valueOf(longitude));
                                PrefUtil.setKey("native_param_locate_cache_time", String
                                        .valueOf(System.currentTimeMillis()));
                                if (!TextUtils.isEmpty(countryCode)) {
                                    PrefUtil.setKey("native_param_country_code", countryCode);
                                }

                                locEffective = true;
                            }

                            // a bare country name is not a usable address
                            if (!TextUtils.isEmpty(addr) && !addr.equals("\u4e2d\u56fd")) {
                                if (TLog.DBG) {
                                    TLog.i(TAG, "addr(" + item.getSystem() + ") stored");
                                }
                                PrefUtil.setKey("native_param_address", addr);
                                PrefUtil.setKey("native_param_address_cache_time", String
                                        .valueOf(System.currentTimeMillis()));
                                addrEffective = true;
                            }

                            // The country code is written here even when the coordinates were
                            // rejected, and also above when they were accepted; both writes store
                            // the same value.
                            if (!TextUtils.isEmpty(countryCode)) {
                                if (TLog.DBG) {
                                    TLog.i(TAG, "countryCode(" + item.getSystem() + ") stored");
                                }
                                PrefUtil.setKey("native_param_country_code", countryCode);
                                PrefUtil.setKey("native_param_locate_cache_time", String.valueOf(System
                                        .currentTimeMillis()));

                                countryCodeEffective = true;
                            }

                            if (!TextUtils.isEmpty(city)) {
                                if (TLog.DBG) {
                                    TLog.i(TAG, "city(" + item.getSystem() + ") stored");
                                }
                                // A city ending with the suffix character loses that one
                                // character, so a name of n characters is stored with n − 1; the
                                // trimmed name is also what the callback receives.
                                city = city.endsWith("\u5e02") ? city.substring(0, city.length() -
                                        1) : city;
                                PrefUtil.setKey("native_param_city", city);
                                PrefUtil.setKey("native_param_city_cache_time", String.valueOf(System
                                        .currentTimeMillis()));

                                cityEffective = true;
                            }

                            // The callback and last_success_locate_time need all four fields
                            // usable. A partial result updates individual keys, but the next
                            // update still relocates unless an earlier complete success is under
                            // an hour old.
                            if (locEffective && addrEffective && cityEffective &&
                                    countryCodeEffective) {
                                if (callback != null) {
                                    callback.locationUpdate(city, addr, latitude, longitude);
                                }
                                // Stored as a long and read back through getKeyLong in the cache
                                // check.
                                PrefUtil.setKey("last_success_locate_time", System
                                        .currentTimeMillis());
                            }

                            // The usage event is sent for every non-null result, complete or not;
                            // a null item records nothing and calls nothing back.
                            finishPositioningInfoStat(context, item, LOCATE_END_TYPE_SUCCESS, cost,
                                    locEffective, addrEffective, cityEffective);
                        }
                    }
                };

        startPosition(listener);
    }

    /**
     * Each manager that exists receives the same listener with the 60-second timeout.
     */
    private void startPosition(final GeoLocationManager.ILocationChangeListener listener) {
        if (mBaiduLocationManager != null) {
            mBaiduLocationManager.requestLatestLocation(true, LOCATE_TIME_OUT, listener);
        }

        if (mGoogleLocationManager != null) {
            mGoogleLocationManager.requestLatestLocation(true, LOCATE_TIME_OUT, listener);
        }
    }

    private void finishPositioningInfoStat(Context context, final AbsGeoLocationItem item,
            final int type, final long cost, boolean locEffective, boolean addrEffective,
            boolean cityEffective) {
        // One event per call carries a random uuid, the network name, the end type, the cost in ms
        // and the three usable-field flags, plus whichever non-empty fields the item has; the
        // country code is not included.
        final Map<String, Object> map = new HashMap<>();
        map.put("net", NetUtil.getNetName(context));
        map.put("id", "track_id_position");
        map.put("uuid", UUID.randomUUID().toString());
        map.put("type", type);
        map.put("cost", cost);
        map.put("loc_effective", locEffective);
        map.put("addr_effective", addrEffective);
        map.put("city_effective", cityEffective);
        if (item != null) {
            final String provider = item.getSystem();
            final Double latitude = item.getLatitude();
            final Double longitude = item.getLongitude();
            final String addr = item.getAddr();
            final String city = item.getCity();
            final String areaCode = item.getCityAreoCode();
            if (!TextUtils.isEmpty(provider)) {
                map.put("provider", provider);
            }
            if (latitude != null && longitude != null) {
                final JSONArray json = new JSONArray().put(latitude).put(longitude);
                map.put("loc", json.toString());
            }
            if (!TextUtils.isEmpty(addr)) {
                map.put("addr", addr);
            }
            if (!TextUtils.isEmpty(city)) {
                map.put("city", city);
            }
            if (!TextUtils.isEmpty(areaCode)) {
                map.put("area_code", areaCode);
            }
        }
        UsageUtil.getIns().record("phone_service_usage_tracking", map);
        UsageUtil.getIns().send();
    }

    /**
     * These getters return the raw preference strings; the cache times are
     * System.currentTimeMillis() values written as decimal strings.
     */
    public String getLocatedCity() {
        return PrefUtil.getKeyString("native_param_city");
    }

    public String getLocatedAddress() {
        return PrefUtil.getKeyString("native_param_address");
    }

    public String getLocatedPosition() {
        return PrefUtil.getKeyString("native_param_location");
    }

    public String getLocatedLatitude() {
        return PrefUtil.getKeyString("native_param_latitude");
    }

    public String getLocatedLongitude() {
        return PrefUtil.getKeyString("native_param_longitude");
    }

    public String getLocatedCityCacheTime() {
        return PrefUtil.getKeyString("native_param_city_cache_time");
    }

    public String getLocatedAddressCacheTime() {
        return PrefUtil.getKeyString("native_param_address_cache_time");
    }

    public String getLocatedPositionCacheTime() {
        return PrefUtil.getKeyString("native_param_locate_cache_time");
    }

    // 001 names
    public interface LocationCallback {
        void onLocated(String city, String address, double latitude, double longitude);
    }

    /**
     * Set by every update that gets a non-null context; doLocate does nothing while it is null.
     */
    private Context mAppContext;

    /**
     * Static shortcuts through the singleton, returning the same preference values as the instance
     * getters.
     */
    public static String getCity() {
        return getInstance().getLocatedCity();
    }

    public static String getAddress() {
        return getInstance().getLocatedAddress();
    }

    public static String getLatitude() {
        return getInstance().getLocatedLatitude();
    }

    public static String getLongitude() {
        return getInstance().getLocatedLongitude();
    }

    public boolean isLocationAvailable() {
        return isLocationServiceAvailable();
    }

    public void requestLocation(Context context, final LocationCallback callback) {
        // A null callback stays null, so update still locates and stores results but reports
        // nothing to the caller.
        update(context, callback == null ? null : new ILocationCallback() {
            @Override
            public void locationUpdate(String city, String addr, double latitude, double longitude) {
                callback.onLocated(city, addr, latitude, longitude);
            }
        });
    }

    /**
     * Locates again with the application context of the last update.
     */
    public void doLocate() {
        if (mAppContext != null) {
            update(mAppContext, null);
        }
    }
}
