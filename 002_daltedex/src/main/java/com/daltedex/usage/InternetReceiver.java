/*
 * Records a usage event each time the device's network type changes. onReceive asks NetworkUtil
 * for the current type code and ignores it when it matches the last code seen. It maps the code to
 * a label, and on Wi-Fi or 4G it starts time calibration if none has been done. It then builds a
 * map of Wi-Fi name, label, timestamp, raw time-zone offset and corrected time, and passes its
 * string form to UsageRecorder under a fixed type and path.
 */
package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/*
*   记录网络的改变
 */
public class InternetReceiver extends BroadcastReceiver {
    private static final String TIME_DIFFERENT = "correcttime";
    private static final String CORRECT = "correct";
    private static final String TIME_KEY = "timestamp";
    private static final String NETWORKSTATE = "networkstate";
    private static final String WIFINAME = "wifiname";
    private static final String TIME_ZONE_KEY = "timezone";
    private static final String TYPE_INFO ="noah_info";//网络改变事件
    private static final String PATH = "path_network_status";//网络改变记录的path
    private String values = "";
    private String WIFIName= "";
	/**
	 * This is static, so the last seen type is kept across receiver instances. It starts at -1, so
	 * a first broadcast that reports -1 is dropped as unchanged.
	 */
	private static int LastType = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if (!UsageRecorder.isInitialized()) return;
		if(UsageRecorder.isDebugMode()) {
			Log.i("Usage/Internet_change", "assist:" + UsageRecorder.sAssist);
		}
		int NewType = NetworkUtil.getNetworkState(UsageRecorder.sAssist.getContext());
		if(NewType == LastType){
			return;
		}
		LastType= NewType;
		// Codes 1 and 4 are the only cases that may start calibration. Codes -1, 0 and any unknown
		// code all map to "none".
		switch (NewType){
			case -1:
				values = "none";
				break;
			case 0:
				values = "none";
				break;
			case 1:
                if(Settings.getInst().getHasTimeCalibration(CORRECT)==0) {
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
                if(Settings.getInst().getHasTimeCalibration(CORRECT)==0){
                    UsageRecorder.getCalibration().setTimeCalibration();
                    }
                values = "4G";
				break;
			default:
				values = "none";
				break;
		}
		Map<String, Object> data = new HashMap<String, Object>();
        // Only a Wi-Fi change adds the network name. The field keeps its last value, but it is
        // read only in this branch.
        if(NewType==1){
            WIFIName =NetworkUtil.WIFIName(UsageRecorder.sAssist.getContext());
            try {
                data.put(WIFINAME, WIFIName);
            }catch (Exception e){
            }

        }
        try {
            data.put(NETWORKSTATE, values);
        }catch (Exception e){
        }
        long now = System.currentTimeMillis();
        try{
        data.put(TIME_KEY, now);
        data.put(TIME_ZONE_KEY, TimeZone.getDefault().getRawOffset());
        } catch (Exception e){

        }
        // When calibration is set, the stored offset is added to the current time. For example, a
        // time of 1000 with an offset of 50 records 1050. Without calibration, -1 is recorded
        // instead.
        boolean flag = false;
        if(Settings.getInst().getHasTimeCalibration(CORRECT)==1){
            now += Settings.getInst().getCorrectTime(TIME_DIFFERENT);
            flag= true;
        }
        try {
            data.put(TIME_DIFFERENT, (flag) ? now : -1);
        } catch (Exception e){

        }
        // The payload is HashMap.toString, in the form "{key=value, ...}", not JSON, and the order
        // of its keys is not fixed.
        UsageRecorder.record(TYPE_INFO,PATH,data.toString());
    }

}
