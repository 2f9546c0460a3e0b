/*
 * Collects string key names and fixed connection values used by the phone service: usage and
 * tracking names, crash-report fields, init and auto-update completion flags, a server host and
 * port, and native location parameters with their cache-time keys. Everything here is a
 * compile-time constant, and the private constructor prevents instances.
 */
package com.daltedex.pref;

public final class PhoneServiceKeys {
    /**
     * Same value as AppConfig.OEM_PACKAGE_NAME.
     */
    public static final String PACKAGE_NAME = "daltedex.contactplus.android.oem";
    public static final String USAGE_LOG_NAME = "phone_service_usage";
    public static final String KEY_TITLE = "title";
    /**
     * The crash keys name the fields of one crash record: its path, exception type, name and
     * message, plus build and device details.
     */
    public static final String KEY_CRASH_PATH = "path_crash_collect";
    public static final String KEY_EXCEPTION_TYPE = "exception_type";
    public static final String KEY_EXCEPTION_NAME = "exception_name";
    public static final String KEY_EXCEPTION_MESSAGE = "exception_message";
    public static final String KEY_BUILD_VERSION = "build_version";
    public static final String KEY_BUILD_NUMBER = "build_number";
    public static final String KEY_MANUFACTURE = "manufacture";
    public static final String KEY_MODEL = "model";
    public static final String KEY_ANDROID_VERSION = "android_version";
    public static final String KEY_ACTIVE_PATH = "path_active";
    public static final String KEY_INIT_FINISH = "phoneservice_init_finish";
    public static final String KEY_AUTOUPDATE_FINISH = "phoneservice_autoupdate_finish";
    /**
     * This host and port match the host of AppConfig.SERVER_BASE_URL with the default HTTP port,
     * so changing one needs the other changed as well.
     */
    public static final String SERVER_HOST = "ws2.service.example";
    public static final int SERVER_PORT = 80;
    public static final String USAGE_TRACKING_NAME = "phone_service_usage_tracking";
    /**
     * Each native parameter key for city, address and location is paired with a separate
     * *_CACHE_TIME key naming when that value was stored.
     */
    public static final String NATIVE_PARAM_CITY = "native_param_city";
    public static final String NATIVE_PARAM_ADDRESS = "native_param_address";
    public static final String NATIVE_PARAM_LATITUDE = "native_param_latitude";
    public static final String NATIVE_PARAM_LONGITUDE = "native_param_longitude";
    public static final String NATIVE_PARAM_LOCATION = "native_param_location";
    public static final String NATIVE_PARAM_CITY_CACHE_TIME = "native_param_city_cache_time";
    public static final String NATIVE_PARAM_ADDRESS_CACHE_TIME = "native_param_address_cache_time";
    public static final String NATIVE_PARAM_LOCATE_CACHE_TIME = "native_param_locate_cache_time";

    private PhoneServiceKeys() {
    }
}
