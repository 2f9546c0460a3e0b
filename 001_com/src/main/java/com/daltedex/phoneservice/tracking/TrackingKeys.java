/*
 * Collects the string keys, action names and state values used when building usage-tracking
 * records; UsageTracker fills its parameter map with the KEY_ entries listed first. Everything
 * here is a plain constant with no behaviour.
 */
package com.daltedex.phoneservice.tracking;

public final class TrackingKeys {
  /**
   * Map keys for one tracking record; UsageTracker sets app, version, channel, recommend, net, id
   * and uuid when it is built, and act when the record is filed.
   */
  public static final String KEY_APP = "app";
  public static final String KEY_VERSION = "version";
  public static final String KEY_CHANNEL = "channel";
  public static final String KEY_RECOMMEND = "recommend";
  public static final String KEY_NET = "net";
  public static final String KEY_NETOP = "netop";
  public static final String KEY_CITY = "city";
  public static final String KEY_ID = "id";
  public static final String KEY_ACT = "act";
  public static final String KEY_UUID = "uuid";
  public static final String KEY_CHAIN = "chain";
  public static final String KEY_CHILDREN = "children";

  /**
   * Track-id keys, each the lowercase form of its constant name, e.g. KEY_TRACK_ID_GRADE is
   * "track_id_grade".
   */
  public static final String KEY_TRACK_ID_CALLERID = "track_id_callerid";
  public static final String KEY_TRACK_ID_ADVERTISEMENT = "track_id_advertisement";
  public static final String KEY_TRACK_ID_EXTRASERVICE = "track_id_extraservice";
  public static final String KEY_TRACK_ID_PROMOTIONINFO = "track_id_promotioninfo";
  public static final String KEY_TRACK_ID_GRADE = "track_id_grade";
  public static final String KEY_TRACK_ID_POSITION = "track_id_position";
  public static final String KEY_TRACK_ID_PAGELOADED = "track_id_pageloaded";
  public static final String KEY_TRACK_ID_WEBPAGE = "track_id_webpage";

  /**
   * Same text as UsageTracker.USAGE_NAME and USAGE_TRACKING_NAME; UsageTracker records with its
   * own copies, so both pairs must be changed together to keep records under one name.
   */
  public static final String USAGE_NAME = "phone_service_usage";
  public static final String USAGE_TRACKING_NAME = "phone_service_usage_tracking";
  public static final int PREFIX_LENGTH_SHORT = 12;
  public static final int PREFIX_LENGTH_MEDIUM = 29;
  public static final int PREFIX_LENGTH_LONG = 89;

  /**
   * Action names are lowercase copies of the constant names, e.g. ACTION_PAGE_LOADED is
   * "action_page_loaded".
   */
  public static final String ACTION_PHONE_CALL = "action_phone_call";
  public static final String ACTION_PAGE_LOADED = "action_page_loaded";
  public static final String ACTION_SLIDE_BACK = "action_slide_back";

  // Task related
  public static final String PATH_TASK_BONUS = "path_task_bonus";
  public static final String KEY_AD_ID = "ad_id";
  public static final String KEY_APPLY_BONUS_RESULT_CODE = "apply_bonus_result_code";
  public static final String KEY_APPLY_BONUS_RESULT = "apply_bonus_result";
  public static final String DOWNLOAD_BEGIN = "download_begin";
  public static final String DOWNLOAD_FINISH = "download_finish";

  public static final String KEY_TASK_RAW_DATA = "task_raw_data";
  public static final String PATH_TASK_REQUEST = "path_task_request";
  public static final String KEY_TASK_REQUEST_RESULT = "task_request_result";

  public static final String PATH_TASK_SHOW = "path_task_show";
  /**
   * Key for a show state; the three STATE_ constants below are the values defined alongside it.
   */
  public static final String KEY_TASK_SHOW_STATE = "task_show_state";
  public static final String STATE_PREPARE = "prepare";
  public static final String STATE_READY = "ready";
  public static final String STATE_SHOWN = "shown";

  /**
   * Path and event names for an app download, covering start, finish and a successful install.
   */
  public static final String PATH_APP_DOWNLOAD = "path_app_download";
  public static final String APP_DOWNLOAD_START = "app_download_start";
  public static final String APP_DOWNLOAD_FINISHED = "app_download_finished";
  public static final String APP_DOWNLOAD_INSTALL_SUCCEED = "app_download_install_succeed";
}
