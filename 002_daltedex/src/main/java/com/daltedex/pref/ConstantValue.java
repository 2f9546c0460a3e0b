/*
 * A non-instantiable holder of string keys and names used for usage reporting, crash collection,
 * activation and location caching, plus a server host and port. Several values match constants
 * elsewhere: DALTEDEX_APP_NAME equals the one in Constants, USAGE_DEFAULT_TYPE and PATH_POSITION
 * equal Tracking's usage type and path, and HTTP_ADDRESS and HTTP_PORT equal HttpConst's normal
 * host and HTTP port.
 */
package com.daltedex.pref;

public final class ConstantValue {
	
	/*
	 * Application name.
	 */
	public static final String  DALTEDEX_APP_NAME = "daltedex.contactplus.android.oem";
	
	/*
	 * Default usage type
	 */
	public static final String  USAGE_DEFAULT_TYPE = "phone_service_usage";
	
	/*
	 * Default usage action
	 */
	public static final String  USAGE_DEFAULT_ACTION = "path_touchlife_usage";

    public static final String  TITLE = "title";

	/**
	 * Path name and field keys for a crash record: the exception's type, name and message
	 * alongside build and device keys.
	 */
	public static final String  PATH_EXCEPTION = "path_crash_collect";
	public static final String  EXCEPTION_TYPE = "exception_type";
	public static final String  EXCEPTION_NAME = "exception_name";
	public static final String  EXCEPTION_MESSAGE = "exception_message";
	public static final String  BUILD_VERSION = "build_version";
	public static final String  BUILD_NUMBER = "build_number";
    public static final String  MANUFACTURER = "manufacture";
	public static final String  MODEL = "model";
	public static final String  ANDROID_VERSION = "android_version";
	
	public static final String PATH_ACTIVE = "path_active";
	
	public static final String PHONESERVICE_INIT_FINISH = "phoneservice_init_finish";
	public static final String PHONESERVICE_AUTOUPDATE_FINISH = "phoneservice_autoupdate_finish";
	
	/** Server address for HTTP connection. */
	public static final String	HTTP_ADDRESS		= "ws2.service.example";
	
	/** Server port for HTTP connection. */
	public static final int		HTTP_PORT			= 80;
	
	public static final String  PATH_POSITION       = "phone_service_usage_tracking";
	
	/**
	 * Keys for cached location values; city, address and location each have a matching cache-time
	 * key, while latitude and longitude do not.
	 */
	public static final String NATIVE_PARAM_CITY = "native_param_city";
	public static final String NATIVE_PARAM_ADDRESS = "native_param_address";
	public static final String NATIVE_PARAM_LATITUDE = "native_param_latitude";
	public static final String NATIVE_PARAM_LONGITUDE = "native_param_longitude";
	public static final String NATIVE_PARAM_LOCATION = "native_param_location";
	public static final String NATIVE_PARAM_CITY_CACHE_TIME = "native_param_city_cache_time";
	public static final String NATIVE_PARAM_ADDRESS_CACHE_TIME = "native_param_address_cache_time";
	public static final String NATIVE_PARAM_LOCATION_CACHE_TIME = "native_param_locate_cache_time";

	public static final String NATIVE_PARAM_COUNTRY_CODE = "native_param_country_code";
	public static final String NATIVE_PARAM_COUNTRY_CODE_CACHE_TIME = "native_param_locate_cache_time";
    
    // Not instantiable
    private ConstantValue() {}
}
