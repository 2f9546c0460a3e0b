/*
 * Decides on each timer alarm which downloadable data sets to refresh. After shared gates for
 * preferences, background tasks, network strategy and interval, it fetches a remote version file.
 * That file's JSON gives per-data intervals in days and the current SMS model version. Those
 * values, or the stored preference intervals when the fetch or parse fails, drive three separate
 * sub-updates for the package list, city data and SMS model. Each sub-update has its own enable
 * flags, network strategy and last-success timestamp. All state between alarms lives in
 * preferences, so later alarms see the timestamps written here.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.TimerCallback;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer_oem_module.sdk.SmsDataDownloader;
import com.daltedex.utils.BackgroundTaskUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetworkUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the update intervals for all data and runs the package list,
 * city data and SMS model updates.
 */
public final class DataUpdateChecker implements TimerCallback {

    private static final String TAG = "DataUpdateChecker";
    private static final String SMS_INTERVAL_KEY = "sms_interval";
    private static final String PKGLIST_INTERVAL_KEY = "pkglist_interval";
    private static final String CITYDATA_INTERVAL_KEY = "citydata_interval";
    private static final String SMS_VER_KEY = "sms_ver";
    /**
     * This is the context used for the wifi checks and handed to the city and SMS downloaders.
     */
    private Context appContext;

    public DataUpdateChecker(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Only the four shared gates end the method early. After them, a failed fetch or one
     * sub-update's failed gate skips just that part, and the later sub-updates still run.
     */
    private void checkAllData() {

        if (TimerReceiver.DEBUG_MODE) DebugLog.error(TAG, "start");

        if (!PrefUtil.isReady()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }

        if (!BackgroundTaskUtil.isBackgroundTaskAllowed()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }

        // strategy 0 requires wifi, strategy 1 allows any network
        int strategy = PrefUtil.readInt("ALLDATA_CHECK_STRATEGY");
        boolean strategy_ok = false;
        // Strategy 0 passes only on wifi and 1 on any network. Every other value fails this gate.
        if ((strategy == 0 && NetworkUtil.isWifi(appContext)) || strategy == 1) {
            strategy_ok = true;
        }
        if (!strategy_ok) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }

        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.readLong("LAST_SUCCESS_CHECK_ALLDATA");
        // This outer interval always comes from preferences. The remote file only replaces the
        // three per-data intervals below.
        long checkInterval = PrefUtil.readLong("ALLDATA_CHECK_INTERVAL");
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            DebugLog.error(TAG, "currenttime: " + new Date(currenttime));
            DebugLog.error(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            DebugLog.error(TAG, "pastTime: " + pastTime + " " + pastTime / (3600 * 1000) + "h");
            DebugLog.error(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (3600 * 1000) + "h");
        }

        // This gate throttles the fetch. LAST_SUCCESS_CHECK_ALLDATA is written only after a
        // successful parse, so a failed fetch leaves the next alarm free to try again.
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }

        if (TimerReceiver.DEBUG_MODE) DebugLog.error(TAG, "check all data");

        int versionCode = PrefUtil.readInt("sdk_data_version_code");
        String channelCode = PrefUtil.readString("CHANNEL_CODE");
        // replace " " with "%20" in channelcode
        channelCode = channelCode.replace(" ", "%20");

        String BASE_URL = "https://oem.cdn.updates.example/data/android/default";

        // These are preference values in milliseconds. They stay in use for any interval the
        // remote file cannot supply.
        long smsCheckInterval = PrefUtil.readLong("SMS_MODEL_CHECK_INTERVAL");
        long pkgCheckInterval = PrefUtil.readLong("PKGLIST_CHECK_INTERVAL");
        long cityCheckInterval = PrefUtil.readLong("CITYDATA_CHECK_INTERVAL");
        // This stays null when the fetch or parse fails, and is then passed as null to the SMS
        // update check.
        String smsVersion = null;

        String url_default = BASE_URL + "/alldata/v" + versionCode + "/default" + "/data.ver";
        String url_channelCode = BASE_URL + "/alldata/v" + versionCode + "/" + channelCode + "/data.ver";

        String response;
        // The channel-specific file is tried first. The default file is requested only when that
        // returns null.
        response = HttpChannel2.getText(url_channelCode, null, false);
        if (response == null) {
            response = HttpChannel2.getText(url_default, null, false);
            if (DebugLog.enabled) {
                DebugLog.error(TAG, "response(channelCode) null");
            }
            if (response == null) {
                Log.e(TAG, "response(default) null");
            }
        }

        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Each JSON value is a day count, and multiplying by 86400000L gives milliseconds,
                // so 7 becomes 604800000. The long literal keeps the product from overflowing int.
                // Fields are assigned one at a time, so a missing later key throws after the
                // earlier intervals were already replaced. In that case the timestamp below is not
                // written.
                smsCheckInterval = jsonObj.getInt(SMS_INTERVAL_KEY) * 86400000L;
                pkgCheckInterval = jsonObj.getInt(PKGLIST_INTERVAL_KEY) * 86400000L;
                cityCheckInterval = jsonObj.getInt(CITYDATA_INTERVAL_KEY) * 86400000L;
                smsVersion = jsonObj.getString(SMS_VER_KEY);
                PrefUtil.putLong2("LAST_SUCCESS_CHECK_ALLDATA", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // This block repeats the outer gates with package-list keys and its own log tag. A failing
        // gate only skips this block.
        if (PrefUtil.readBoolean("INIT_YELLOWPAGE") && PrefUtil.readBoolean("ENABLE_PKGLIST_UPDATE")) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "update pkglist");
            }

            if (TimerReceiver.DEBUG_MODE) DebugLog.error("PackageListUpdater", "start");

            if (!PrefUtil.isReady()) {
                Log.e("PackageListUpdater", "prefutil has not been initialized");
            } else if (!BackgroundTaskUtil.isBackgroundTaskAllowed()) {
                Log.e("PackageListUpdater", "net access is not qualified");
            } else {
                int pkgStrategy = PrefUtil.readInt("PKGLIST_CHECK_STRATEGY");
                boolean pkgStrategyOk = false;
                if ((pkgStrategy == 0 && NetworkUtil.isWifi(appContext)) || pkgStrategy == 1) {
                    pkgStrategyOk = true;
                }
                if (!pkgStrategyOk) {
                    Log.e("PackageListUpdater", "net strategy is not qualified");
                } else {
                    long pkgCurrentTime = System.currentTimeMillis();
                    long pkgLastUpdateTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_PKGLIST");
                    long pkgPastTime = pkgCurrentTime - pkgLastUpdateTime;
                    if (TimerReceiver.DEBUG_MODE) {
                        DebugLog.error("PackageListUpdater", "currenttime: " + new Date(pkgCurrentTime));
                        DebugLog.error("PackageListUpdater", "lastCheckTime: " + new Date(pkgLastUpdateTime));
                        DebugLog.error("PackageListUpdater", "pastTime: " + pkgPastTime + " " + pkgPastTime / (3600 * 1000) + "h");
                        DebugLog.error("PackageListUpdater", "checkInterval: " + pkgCheckInterval + " " + pkgCheckInterval / (3600 * 1000) + "h");
                    }

                    // pkgCheckInterval is the remote value when the parse got that far, otherwise
                    // the preference value.
                    if (pkgPastTime < pkgCheckInterval) {
                        Log.e("PackageListUpdater", "time is not qualified");
                    } else {
                        if (TimerReceiver.DEBUG_MODE) {
                            DebugLog.error(
                                    "PackageListUpdater",
                                    "update packagelist:past day=" + (pkgCurrentTime - pkgLastUpdateTime) / (24 * 60 * 60 * 1000)
                                            + ";checkInterval days=" + pkgCheckInterval / (24 * 60 * 60 * 1000));
                        }

                        // The timestamp is written only when the manager is initialized. An
                        // uninitialized manager therefore leaves the package list due again on the
                        // next alarm.
                        if (YellowPageManager.isInitialized()) {
                            YellowPageManager.getInstance().getManager().updatePackageList(true);
                            PrefUtil.putLong2("LAST_SUCCESS_UPDATE_PKGLIST", System.currentTimeMillis());
                        }

                        if (TimerReceiver.DEBUG_MODE) DebugLog.error("PackageListUpdater", "all done");
                    }
                }
            }
        }

        if (PrefUtil.readBoolean("INIT_YELLOWPAGE") && PrefUtil.readBoolean("ENABLE_CITYDATA_UPDATE")) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "update citydata");
            }
            // CityDataUpdater repeats the shared gates with city-specific keys and compares
            // cityCheckInterval with its own stored timestamp.
            CityDataUpdater.updateCityData(appContext, cityCheckInterval);
        }

        if (PrefUtil.readBoolean("INIT_SMS") && PrefUtil.readBoolean("ENABLE_SMS_UPDATE")) {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "update sms");
            }

            if (TimerReceiver.DEBUG_MODE) DebugLog.error("SmsModelUpdater", "start");

            if (!PrefUtil.isReady()) {
                Log.e("SmsModelUpdater", "prefutil has not been initialized");
            } else if (!BackgroundTaskUtil.isBackgroundTaskAllowed()) {
                Log.e("SmsModelUpdater", "net access is not qualified");
            } else {
                // This block has the same gate structure as the package-list block, read from SMS
                // model keys.
                int smsStrategy = PrefUtil.readInt("SMS_MODEL_CHECK_STRATEGY");
                boolean smsStrategyOk = false;
                if ((smsStrategy == 0 && NetworkUtil.isWifi(appContext)) || smsStrategy == 1) {
                    smsStrategyOk = true;
                }
                if (!smsStrategyOk) {
                    Log.e("SmsModelUpdater", "net strategy is not qualified");
                } else {
                    long smsCurrentTime = System.currentTimeMillis();
                    long smsLastUpdateTime = PrefUtil.readLong("LAST_SUCCESS_UPDATE_SMS");
                    long smsPastTime = smsCurrentTime - smsLastUpdateTime;
                    if (TimerReceiver.DEBUG_MODE) {
                        DebugLog.error("SmsModelUpdater", "currenttime: " + new Date(smsCurrentTime));
                        DebugLog.error("SmsModelUpdater", "lastCheckTime: " + new Date(smsLastUpdateTime));
                        DebugLog.error("SmsModelUpdater", "pastTime: " + smsPastTime + " " + smsPastTime / (3600 * 1000) + "h");
                        DebugLog.error("SmsModelUpdater", "checkInterval: " + smsCheckInterval + " " + smsCheckInterval / (3600 * 1000) + "h");
                    }

                    if (smsPastTime < smsCheckInterval) {
                        Log.e("SmsModelUpdater", "time is not qualified");
                    } else {
                        if (TimerReceiver.DEBUG_MODE) DebugLog.error("SmsModelUpdater", "check sms model");

                        SmsDataDownloader downloader = new SmsDataDownloader(appContext);
                        // The downloader compares against smsVersion from the remote file, which
                        // is null when the file could not be read or parsed.
                        boolean checkUpdate = downloader.checkUpdate(smsVersion);
                        if (checkUpdate) {
                            downloader.startDownload(null);
                        }
                        // This is written whether or not a download started, so a version match
                        // still restarts the SMS interval.
                        PrefUtil.putLong2("LAST_SUCCESS_UPDATE_SMS", System.currentTimeMillis());

                        if (TimerReceiver.DEBUG_MODE) DebugLog.error("SmsModelUpdater", "all done");
                    }
                }
            }
        }

        if (TimerReceiver.DEBUG_MODE) DebugLog.error(TAG, "all done");
    }

    @Override
    public final void onAlarm() {
        // checkAllData runs synchronously inside the alarm callback. It is the only path into this
        // class's update logic.
        checkAllData();
    }
}
