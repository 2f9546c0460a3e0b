/*
 * Broadcast receiver that records a usage entry each time the network type changes, once
 * UsageRecorder is initialized. It reads the current type from NetworkUtil and compares it with
 * the last seen type. On a change it maps the type to a label and may trigger time calibration. It
 * then builds a map of state, Wi-Fi name, timestamp, time-zone offset and corrected time, and
 * passes its string form to UsageRecorder.record. LastType is static, so deduplication is shared
 * by all instances, while values and WIFIName are per instance.
 */
package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class InternetReceiver extends BroadcastReceiver {

    //上传内容values
    private static final String TIME_DIFFERENT = "correcttime";
    private static final String CORRECT = "correct";

    private static final String TIME_KEY = "timestamp";
    private static final String NETWORKSTATE = "networkstate";
    private static final String WIFINAME = "wifiname";
    private static final String TIME_ZONE_KEY = "timezone";
    private static final String TYPE_INFO = "noah_info";
    private static final String PATH = "path_network_status";

    private String values = "";
    private String WIFIName = "";

    /**
     * Starts at -1, which no network code matches, so the first broadcast after startup always
     * records.
     */
    private static int LastType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here leaves LastType untouched, so the first change after initialization is
        // still recorded.
        if (!UsageRecorder.isInitialized()) {
            return;
        }
        boolean debug = UsageRecorder.isDebugMode();
        if (debug) {
            Log.i("Usage/Internet_change", "assist:" + UsageRecorder.sAssist);
        }

        //判断网络状态
        int NowState = NetworkUtil.getNetworkState(UsageRecorder.sAssist.getContext());
        // Repeated broadcasts for the same type, such as two Wi-Fi events in a row, are dropped.
        if (NowState == LastType) {
            return;
        } else {
            LastType = NowState;
            switch (NowState) {
                case 0:
                    values = "none";
                    break;
                case 1:
                    //用于补偿时间
                    if (Settings.getInst().getHasTimeCalibration(CORRECT) == 0) {
                        UsageRecorder.getCalibration().setTimeCalibration();
                    }
                    values = "WI-FI";
                    break;
                case 2:
                    values = "2G";
                    break;
                case 3:
                    values = "3G";
                    break;
                case 4:
                    //用于补偿时间
                    if (Settings.getInst().getHasTimeCalibration(CORRECT) == 0) {
                        UsageRecorder.getCalibration().setTimeCalibration();
                    }
                    values = "4G";
                    break;
                // Any code outside 0 to 4 is also labelled "none".
                default:
                    values = "none";
                    break;
            }

            // Raw HashMap, so the recorded string follows hash order, e.g. {networkstate=WI-FI,
            // timestamp=..., ...}, not insertion order.
            Map valueMap = new HashMap();
            if (NowState == 1) {
                WIFIName = NetworkUtil.WIFIName(UsageRecorder.sAssist.getContext());
                try {
                    valueMap.put(WIFINAME, WIFIName);
                } catch (Exception e) { }
            }
            //存入数据Map,并记录数据
            try {
                valueMap.put(NETWORKSTATE, values);
            } catch (Exception e) { }
            long curTime = System.currentTimeMillis();
            try {
                valueMap.put(TIME_KEY, curTime);
                // Raw UTC offset in milliseconds, ignoring daylight saving; UTC+8 gives 28800000.
                valueMap.put(TIME_ZONE_KEY, TimeZone.getDefault().getRawOffset());
            } catch (Exception e) { }

            //用于补偿时间
            boolean hasBeenCorrected = false;
            if (Settings.getInst().getHasTimeCalibration(CORRECT) == 1) {
                // The timestamp entry was already stored, so it keeps the raw clock value; only
                // correcttime gets the offset. For example, a clock of 1000 and an offset of 250
                // give 1250.
                long cTime = curTime + Settings.getInst().getCorrectTime(TIME_DIFFERENT);
                hasBeenCorrected = true;
                curTime = cTime;
            }
            try {
                // -1 marks that no calibration flag was set when this entry was made.
                valueMap.put(TIME_DIFFERENT, hasBeenCorrected ? curTime : -1L);

            } catch (Exception e) { }
            UsageRecorder.record(TYPE_INFO, PATH, valueMap.toString());
        }
    }
}
