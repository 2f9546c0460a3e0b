/*
 * Keeps an offset between server time and the device clock so that usage times can be corrected.
 * setTimeCalibration runs only when calibration is enabled in Settings and the configured interval
 * has passed. It then records the attempt time and posts a message to its own HandlerThread.
 * WorkingHandler turns that message into run(), which connects to the calibration URL only while
 * the "correct" flag in Settings is 0. It reads the response Date header and stores server time
 * minus device time under "correcttime". TimeChangeReceiver resets the flag, so the next run
 * fetches a new offset.
 */
package com.daltedex.usage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TimeCalibration is a class for getting time from server and storing its offset to the device's time.
 * 
 */
class TimeCalibration {
    
    // configuration for TimeCalibration
	private final static String TIME_DIFFERENT = "correcttime";
	/**
	 * Settings key for the flag run() checks: 0 means no offset is stored yet, and 1 is written
	 * after a server date has been read.
	 */
	private final static String CORRECT = "correct";
	/**
	 * Settings key holding the device time of the last calibration attempt; 0 means none has been
	 * recorded.
	 */
	private final static String BEFORE_TIME_CALIBRATION = "before"; // time of the last time calibration
	
	private static final String SERVER_API = "/statistic/usage/";
	private final static String TIMECALIBRATION = "timecalibration";
	private static final String HTTP = "http://";
	private static final char PORT_SEPERARTOR = ':';
	
	// asynchronous handling
	private static final int WHAT_TIME_CALIBRATION = 9;
	/**
	 * Every calibration request runs on this handler's thread, so the network call never blocks
	 * the thread that calls setTimeCalibration.
	 */
	private Handler mWorkingHandler;
	private HandlerThread mThread;
	
	private AbsUsageAssist mAssist;
	
	TimeCalibration(AbsUsageAssist assist){
	    mAssist = assist;
	    
	    mThread = new HandlerThread("usage");
	    mThread.start();
	    
	    mWorkingHandler = new WorkingHandler(mThread.getLooper());
	}
	
	void setTimeCalibration(){
        // Only calibrate time when time calibration is enabled
        if (Settings.getInst().getTimeCalibration(TIMECALIBRATION) == 0) {
            if (mAssist.isDebugMode()) {
                Log.i("Usage/TimeCalibration", "not TimeCalibration");
            }
            return;
        }
        
        long now = System.currentTimeMillis();
        long lastTimeCalibration = Settings.getInst()
            .getCalibrationTimeInterval(BEFORE_TIME_CALIBRATION);
        
        // The attempt time is stored before the request, so a failed fetch still waits a full
        // interval. Example: interval 3600000, last attempt 1000000, now 4700000; the difference
        // is 3700000, so a message is sent.
        if (lastTimeCalibration == 0 || now - lastTimeCalibration >= 
                mAssist.getCalibrationTimeInterval()) {
            Settings.getInst().setCalibrationTimeInterval(BEFORE_TIME_CALIBRATION, now);
            final Message msg = mWorkingHandler.obtainMessage(WHAT_TIME_CALIBRATION);
            mWorkingHandler.sendMessage(msg);
        }
    }
	
	class WorkingHandler extends Handler {
        public WorkingHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case WHAT_TIME_CALIBRATION:
                    run();
                    break;
                default:
                    break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
	
	private void run(){
		 // Only get the time once 
        long hasTimeCalibration = Settings.getInst().getHasTimeCalibration(CORRECT);
		// Once an offset is stored, no request is made until the flag is cleared; the else branch
		// only logs the corrected time in debug mode.
		if (hasTimeCalibration == 0) {
			URL url;
			long ld =0;
			URLConnection dc = null;
			
			
			//check if there is a network
			if ( NetworkUtil.getNetworkState(UsageRecorder.sAssist.getContext()) <= 0) {
				return;
			}
			
			try {
				url = new URL(getUrl());
				Log.i("Usage/TimeCalibration", getUrl().toString());
				//get server time
				dc = url.openConnection();
				dc.setReadTimeout(UsageRecorder.sAssist.getUrlReadTimeout());
	            dc.setConnectTimeout(UsageRecorder.sAssist.getUrlConnectTimeout());
				dc.connect();
				// getDate gives the response's Date header in milliseconds, or 0 when the header
				// is missing; that 0 is rejected below.
				ld = dc.getDate();
			  
				
			} catch (Exception e) {
                if (UsageRecorder.sAssist.isDebugMode()) {
                    Log.i("Usage/TimeCalibration", "123" + e.toString());
                    Log.i("Usage/TimeCalibration", getUrl().toString());
                }
				return;
			} finally {
				// openConnection may have failed and left dc null, and only HTTP connections are
				// disconnected.
				if (dc instanceof HttpURLConnection) {
					((HttpURLConnection) dc).disconnect();
				}
			}
			
			// If it fails to get time, do nothing
			if(ld == 0){
				return;
			}
			
			long systemtime = System.currentTimeMillis();
			Settings.getInst().setHasTimeCalibration(CORRECT, 1);
			// Example: server date 1000500 and device time 1000000 store an offset of 500, which
			// the else branch adds back to the device time.
			Settings.getInst().setCorrectTime(TIME_DIFFERENT, ld - systemtime);
			if (UsageRecorder.sAssist.isDebugMode()) {
                String timeString1 = Long.toString(ld);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String format = format1.format(new Date(Long.parseLong(timeString1)));
                
                Log.i("Usage/TimeCalibration", format);
                Log.i("Usage/TimeCalibration", Long.toString(ld));
            }
		} else {
			if (UsageRecorder.sAssist.isDebugMode()) {
                long now = System.currentTimeMillis();
                long difference = Settings.getInst().getCorrectTime(TIME_DIFFERENT);
                long timeNow = now + difference;
                String timeString2 = Long.toString(timeNow);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String clickedTime = format2.format(new Date(Long.parseLong(timeString2)));
                
                Log.i("Usage/TimeCalibration", "clicked time is " + clickedTime);
                Log.i("Usage/TimeCalibration", "clicked time is " + Long.toString(timeNow));
            }

		}
	
	}
	
	private String getUrl() {
	    String location = UsageRecorder.sAssist.getForCorrectTimeUrl();
	    // Any location that already contains "http" is used unchanged, with no port or API path
	    // added.
	    if (location.contains("http")) {
	        return location;
	    } 
	    StringBuilder b = new StringBuilder();
        b.append(HTTP);
        if (location.indexOf('/') == -1) {
            b.append(location);
            b.append(PORT_SEPERARTOR);
            b.append(mAssist.getHttpPort());
            b.append(SERVER_API);
            b.append(TIMECALIBRATION);
        } else {
            b.append(location.substring(0, location.indexOf('/')));
            b.append(PORT_SEPERARTOR);
            b.append(mAssist.getHttpPort());
            b.append(SERVER_API);
            b.append(TIMECALIBRATION);
        }
        b.append('/');
        return b.toString();
	}
}
