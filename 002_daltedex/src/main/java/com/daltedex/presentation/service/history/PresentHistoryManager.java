package com.daltedex.presentation.service.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * What the engine remembers between runs, in SharedPreferences: per feature (by fid) how often its
 * toasts were shown, clicked and closed, and when last shown and clicked; per toast family the quiet days and the last
 * show; the push tokens and their upload state; the user token; the rule ids that push said are
 * new (pending until the rules hold them, and kept as pushed for the pushEvent rules).
 */
public class PresentHistoryManager {

    static final String PREF_NAME = "presentation_history";

    // per-feature keys, for getFeatureSettingLong(fid, key)
    public static final String SHOWN_COUNT = "shown_count";
    public static final String CLICKED_COUNT = "clicked_count";
    public static final String CLOSED_COUNT = "closed_count";
    public static final String LAST_SHOW_TIMESTAMP = "last_show_timestamp";
    public static final String LAST_CLICK_TIMESTAMP = "last_click_timestamp";

    private static final String FEATURE_PREFIX = "feature_";
    private static final String TOOLBAR_QUIET_DAY = "toolbar_quiet_day";
    private static final String STATUS_QUIET_DAY = "status_quiet_day";
    private static final String STARTUP_QUIET_DAY = "startup_quiet_day";
    private static final String LAST_TOOLBAR_PRESENT_TIME = "last_toolbar_present_time";
    private static final String LAST_STATUSBAR_PRESENT_TIME = "last_statusbar_present_time";
    private static final String LAST_STARTUP_PRESENT_TIME = "last_startup_present_time";
    private static final String THIRDPARTY_TOKEN_PREFIX = "thirdparty_token_";
    private static final String SEND_TO_SERVER_PREFIX = "send_to_server_";
    private static final String LOCAL_USER_TOKEN = "local_user_token";
    private static final String RECEIVED_NEW_FIDS = "received_new_fids";
    private static final String PUSHED_FIDS = "pushed_fids";
    private static final String FID_CHECK_TIMES_PREFIX = "fid_check_times_";

    private final SharedPreferences mPrefs;

    public PresentHistoryManager(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String featureKey(String featureId, String key) {
        return FEATURE_PREFIX + featureId + "_" + key;
    }

    // ---- per feature ----

    /** A value kept for feature featureId under key (the constants above); 0 when never set. */
    public long getFeatureSettingLong(String featureId, String key) {
        return mPrefs.getLong(featureKey(featureId, key), 0L);
    }

    public void setFeatureSettingLong(String featureId, String key, long value) {
        mPrefs.edit().putLong(featureKey(featureId, key), value).apply();
    }

    /** A toast of featureId was shown at time: bumps SHOWN_COUNT, sets LAST_SHOW_TIMESTAMP. */
    public synchronized void recordShown(String featureId, long time) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putLong(featureKey(featureId, SHOWN_COUNT), getFeatureSettingLong(featureId, SHOWN_COUNT) + 1);
        e.putLong(featureKey(featureId, LAST_SHOW_TIMESTAMP), time);
        e.apply();
    }

    /** A toast of featureId was clicked at time: bumps CLICKED_COUNT, sets LAST_CLICK_TIMESTAMP. */
    public synchronized void recordClicked(String featureId, long time) {
        mPrefs.edit()
                .putLong(featureKey(featureId, CLICKED_COUNT), getFeatureSettingLong(featureId, CLICKED_COUNT) + 1)
                .putLong(featureKey(featureId, LAST_CLICK_TIMESTAMP), time)
                .apply();
    }

    /** A toast of featureId was closed or cleared: bumps CLOSED_COUNT. */
    public synchronized void recordClosed(String featureId) {
        mPrefs.edit()
                .putLong(featureKey(featureId, CLOSED_COUNT), getFeatureSettingLong(featureId, CLOSED_COUNT) + 1)
                .apply();
    }

    // ---- quiet days per toast family (PresentToastFactory.needQuiet); 0 = never quiet, -1 = always ----

    public int getToolbarQuietDay() {
        return mPrefs.getInt(TOOLBAR_QUIET_DAY, 0);
    }

    public void setToolbarQuietDay(int days) {
        mPrefs.edit().putInt(TOOLBAR_QUIET_DAY, days).apply();
    }

    public int getStatusQuietDay() {
        return mPrefs.getInt(STATUS_QUIET_DAY, 0);
    }

    public void setStatusQuietDay(int days) {
        mPrefs.edit().putInt(STATUS_QUIET_DAY, days).apply();
    }

    public int getStartupQuietDay() {
        return mPrefs.getInt(STARTUP_QUIET_DAY, 0);
    }

    public void setStartupQuietDay(int days) {
        mPrefs.edit().putInt(STARTUP_QUIET_DAY, days).apply();
    }

    public long getLastToolbarPresentTime() {
        return mPrefs.getLong(LAST_TOOLBAR_PRESENT_TIME, 0L);
    }

    public void setLastToolbarPresentTime(long time) {
        mPrefs.edit().putLong(LAST_TOOLBAR_PRESENT_TIME, time).apply();
    }

    public long getLastStatusbarPresentTime() {
        return mPrefs.getLong(LAST_STATUSBAR_PRESENT_TIME, 0L);
    }

    public void setLastStatusbarPresentTime(long time) {
        mPrefs.edit().putLong(LAST_STATUSBAR_PRESENT_TIME, time).apply();
    }

    public long getLastStartupPresentTime() {
        return mPrefs.getLong(LAST_STARTUP_PRESENT_TIME, 0L);
    }

    public void setLastStartupPresentTime(long time) {
        mPrefs.edit().putLong(LAST_STARTUP_PRESENT_TIME, time).apply();
    }

    // ---- push tokens ("GCM", "XINGE") ----

    public String getThirdpartyToken(String platform) {
        return mPrefs.getString(THIRDPARTY_TOKEN_PREFIX + platform, null);
    }

    public void setThirdpartyToken(String platform, String token) {
        mPrefs.edit().putString(THIRDPARTY_TOKEN_PREFIX + platform, token).apply();
    }

    /** Whether the platform's token was bound on the server. */
    public boolean getSendToServerResult(String platform) {
        return mPrefs.getBoolean(SEND_TO_SERVER_PREFIX + platform, false);
    }

    public void setSendToServerResult(String platform, boolean sent) {
        mPrefs.edit().putBoolean(SEND_TO_SERVER_PREFIX + platform, sent).apply();
    }

    /** The user's auth token, as the host last handed it. */
    public String getLocalUserToken() {
        return mPrefs.getString(LOCAL_USER_TOKEN, null);
    }

    public void setLocalUserToken(String token) {
        mPrefs.edit().putString(LOCAL_USER_TOKEN, token).apply();
    }

    // ---- rule ids that push announced and the rules do not hold yet ----

    /** A copy: callers change the stored set while they walk this one. */
    public synchronized Set<String> getReceivedNewFids() {
        return new HashSet<String>(mPrefs.getStringSet(RECEIVED_NEW_FIDS, new HashSet<String>()));
    }

    /** The rule ids any push named, also after the rules came to hold them (PushEventFeature). */
    public synchronized Set<String> getPushedFids() {
        return new HashSet<String>(mPrefs.getStringSet(PUSHED_FIDS, new HashSet<String>()));
    }

    /** Adds fid (if new) to the pending and the pushed ids and counts one more check of it. */
    public synchronized void setReceivedNewFids(String fid) {
        Set<String> fids = getReceivedNewFids();
        fids.add(fid);
        Set<String> pushed = getPushedFids();
        pushed.add(fid);
        mPrefs.edit()
                .putStringSet(RECEIVED_NEW_FIDS, fids)
                .putStringSet(PUSHED_FIDS, pushed)
                .putInt(FID_CHECK_TIMES_PREFIX + fid, getFidCheckTimes(fid) + 1)
                .apply();
    }

    /** How many times fid was added or checked; 0 when it is not pending. */
    public int getFidCheckTimes(String fid) {
        return mPrefs.getInt(FID_CHECK_TIMES_PREFIX + fid, 0);
    }

    /** fid has arrived in the rules: forget it and its count. */
    public synchronized void removeFidChecked(String fid) {
        Set<String> fids = getReceivedNewFids();
        fids.remove(fid);
        mPrefs.edit()
                .putStringSet(RECEIVED_NEW_FIDS, fids)
                .remove(FID_CHECK_TIMES_PREFIX + fid)
                .apply();
    }
}
