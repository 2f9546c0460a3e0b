/*
 * Timer-driven check that reads the server's update settings and then runs the package-list,
 * city-data and SMS updaters in that order. checkUpdate applies the same preference,
 * network-access, connection-strategy and elapsed-time gates as those updaters, using the
 * ALLDATA_* keys. It then fetches a data.ver JSON file for the channel code, falling back to the
 * default path. Intervals and the SMS version from that file override the locally stored
 * intervals; when the file cannot be fetched or parsed, the stored values are passed on instead.
 * Each updater then applies its own enable flags and gates.
 */
package com.daltedex.smartdialer.update;

import android.content.Context;
import android.util.Log;

import com.daltedex.alarm.ITimerObserver;
import com.daltedex.alarm.TimerReceiver;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.HttpChannel2;
import com.daltedex.utils.NetUtil;
import com.daltedex.utils.NetworkAccessUtil;
import com.daltedex.utils.debug.TLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateChecker implements ITimerObserver {
    
    private static final String TAG = "DataUpdateChecker";
    
    private static final String SMS_INTERVAL_KEY = "sms_interval";
    private static final String PKGLIST_INTERVAL_KEY = "pkglist_interval";
    private static final String CITYDATA_INTERVAL_KEY = "citydata_interval";
    private static final String SMS_VER_KEY = "sms_ver";
    
    private Context ctx;
    
    public DataUpdateChecker(Context ctx) {
        this.ctx = ctx;
    }
    
    public void checkUpdate() {
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "start");
        if (! PrefUtil.isInitialized()) {
            Log.e(TAG, "prefutil has not been initialized");
            return;
        }
        if (! NetworkAccessUtil.enableNetworkAccess()) {
            Log.e(TAG, "net access is not qualified");
            return;
        }
        
        int strategy = PrefUtil.getKeyInt("ALLDATA_CHECK_STRATEGY");
        boolean canOnline = (strategy == 0) && NetUtil.isWifi(ctx)
                                || (strategy == 1);
        if (! canOnline) {
            Log.e(TAG, "net strategy is not qualified");
            return;
        }
        
        long currenttime = System.currentTimeMillis();
        long lastCheckTime = PrefUtil.getKeyLong("LAST_SUCCESS_CHECK_ALLDATA");
        long checkInterval = PrefUtil.getKeyLong("ALLDATA_CHECK_INTERVAL");
        
        long pastTime = currenttime - lastCheckTime;
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "currenttime: " + new Date(currenttime));
            TLog.e(TAG, "lastCheckTime: " + new Date(lastCheckTime));
            TLog.e(TAG, "pastTime: " + pastTime + " " + pastTime / (60 * 60 * 1000) + "h");
            TLog.e(TAG, "checkInterval: " + checkInterval + " " + checkInterval / (60 * 60 * 1000) + "h");
        }
        if (pastTime < checkInterval) {
            Log.e(TAG, "time is not qualified");
            return;
        }
        
        if (TimerReceiver.DEBUG_MODE) {
            TLog.e(TAG, "check all data");
        }
        
        // check all data here
        
        int verisonCode = PrefUtil.getKeyInt("sdk_data_version_code");
        // Spaces are replaced with %20 so the code can be placed in a URL path segment.
        String channelCode = "OEM 342 B50 100".replace(" ", "%20");
        String root = "http://oem.cdn.data-service.example/data/android/default";
        
        String json = null;
        long smsInterval = PrefUtil.getKeyLong("SMS_MODEL_CHECK_INTERVAL");
        long pkglistInterval = PrefUtil.getKeyLong("PKGLIST_CHECK_INTERVAL");
        long cityDataInterval = PrefUtil.getKeyLong("CITYDATA_CHECK_INTERVAL");
        String smsVer = null;
        
        // alldata/v${version_code}/${product_code}/data.ver
        String defaultUrl = root + "/alldata/v" + verisonCode + "/default" + "/" + "data.ver";
        String channelCodeUrl = root + "/alldata/v" + verisonCode + "/" + channelCode + "/" + "data.ver";
        // The channel-specific file is tried first; the default path is requested only when
        // HttpChannel2.get returns null.
        json = HttpChannel2.get(channelCodeUrl);
        if(json == null){
            json = HttpChannel2.get(defaultUrl);
            if (TLog.DBG) TLog.e(TAG, "response(channelCode) null");
            if(json == null){
                Log.e(TAG, "response(default) null");
            }
        }
            
        if (json != null) {
            try {
                JSONObject jo = new JSONObject(json);
                // The file gives intervals in whole days. Multiplying by the long 86400000L
                // (milliseconds per day) yields milliseconds, so 7 becomes 604800000. It also
                // keeps the product in long range, where int arithmetic would overflow for values
                // above 24 days.
                smsInterval = jo.getInt(SMS_INTERVAL_KEY) * 86400000L;
                pkglistInterval = jo.getInt(PKGLIST_INTERVAL_KEY) * 86400000L;
                cityDataInterval = jo.getInt(CITYDATA_INTERVAL_KEY) * 86400000L;
                smsVer = jo.getString(SMS_VER_KEY);
                
                // Reached only after all four keys parse. A missing key throws before this line,
                // so the last-check time is not advanced and the next timer call tries again,
                // though any interval already assigned above keeps its server value.
                PrefUtil.setKey("LAST_SUCCESS_CHECK_ALLDATA", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        // yellow page has been initialized
        boolean hasYellowPageInit = PrefUtil.getKeyBoolean("INIT_YELLOWPAGE");
        boolean enablePkglistUpdate = PrefUtil.getKeyBoolean("ENABLE_PKGLIST_UPDATE");
        // Both flags are required: without yellow page initialization, the package-list and
        // city-data updates are skipped even when they are enabled.
        if (hasYellowPageInit && enablePkglistUpdate) {
            if (TLog.DBG) {
                TLog.i(TAG, "update pkglist");
            }
            //check update packagelist
            PackageListUpdater.update(ctx, pkglistInterval);
        }
        
        boolean enableCityData = PrefUtil.getKeyBoolean("ENABLE_CITYDATA_UPDATE");
        if (hasYellowPageInit && enableCityData) {
            if (TLog.DBG) {
                TLog.i(TAG, "update citydata");
            }
            //check update city data
            CityDataUpdater.update(ctx, cityDataInterval);
        }
        
        boolean getSmsModelInit = PrefUtil.getKeyBoolean("INIT_SMS");
        boolean enableSmsModel = PrefUtil.getKeyBoolean("ENABLE_SMS_UPDATE");
        if (getSmsModelInit && enableSmsModel) {
            if (TLog.DBG) {
                TLog.i(TAG, "update sms");
            }
            //check update sms model
            SmsDataUpdater.update(ctx, smsInterval, smsVer);
        }
        if (TimerReceiver.DEBUG_MODE) TLog.e(TAG, "all done");
    }
    
    @Override
    public void execute()
    {
        // ITimerObserver callback; runs the whole check, including the HTTP request, on the thread
        // that calls it.
        checkUpdate();
    }
}
