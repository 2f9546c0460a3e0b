/*
 * Measures how far the device clock is from a server's clock and stores that offset in Settings.
 * setTimeCalibration runs on the caller's thread: it checks the enable flag and the minimum
 * interval since the last attempt, then posts a message to a private HandlerThread. There, run
 * reads the HTTP Date header from the calibration URL that getUrl builds, saves the difference,
 * and sets the "correct" flag so later runs only log. TimeChangeReceiver clears that flag, which
 * lets the next run fetch again.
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
 * 通过服务器返回的时间计算本地时间与网络时间的差值
 */
class TimeCalibration {
    /**
     * Settings key for the enable flag, also used as the last path segment of the calibration URL.
     */
    private static final String TIMECALIBRATION = "timecalibration";
    private static final String HTTP = "http://";
    private static final char PORT_SEPERARTOR = ':';
    private static final String SERVER_API = "/statistic/usage/";
    private static final String BEFORE_TIME_CALIBRATION = "before";  //时间校准的情况下记录前一次校准时间
    private static final String CORRECT = "correct";
    /**
     * Settings key for the stored offset in milliseconds (server time minus local time), so adding
     * it to currentTimeMillis gives server time, as the debug branch of run does.
     */
    private static final String TIME_DIFFERENT = "correcttime";
    private Handler mWorkingHandler;
    private HandlerThread mThread;
    private AbsUsageAssist mAssist;

    /**
     * Network work runs on the looper of the "usage" thread started here, never on the caller's
     * thread.
     */
    TimeCalibration(AbsUsageAssist assist) {
        mAssist = assist;
        mThread = new HandlerThread("usage");
        mThread.start();
        mWorkingHandler = new WorkingHandler(mThread.getLooper());
    }


    /**
     * On the first call the stored timestamp is 0, so it records now and sends at once;
     * afterwards, with interval 3600000, last 1000000 and now 2000000, differ is 1000000, so it
     * returns without updating the timestamp.
     */
    void setTimeCalibration() {
        if (Settings.getInst().getTimeCalibration(TIMECALIBRATION) == 0) //非时间校准状态,这时不进行校准
        {
            if (mAssist.isDebugMode())
            {
                Log.i("Usage/TimeCalibration", "not TimeCalibration");
            }
            return;
        }

        long now = System.currentTimeMillis();
        long before = Settings.getInst().getCalibrationTimeInterval(BEFORE_TIME_CALIBRATION);//获取前一次时间校准的时间
        if (before == 0) {
            Settings.getInst().setCalibrationTimeInterval(BEFORE_TIME_CALIBRATION, now); //记录此次时间校准的时间
        } else {
            long differ = now - before;
            if (differ < mAssist.getCalibrationTimeInterval()) //时间间隔小于配置的timecalibrationinterval,不进行时间校准
            {
                return;
            }
            Settings.getInst().setCalibrationTimeInterval(BEFORE_TIME_CALIBRATION, now);//记录此次时间校准的时间
        }
        // The message carries no data; the handler dispatches only on its what code.
        Message msg = mWorkingHandler.obtainMessage(WHAT_TIME_CALIBRATION);
        mWorkingHandler.sendMessage(msg);
    }

    private static final int WHAT_TIME_CALIBRATION = 9;

    /**
     * Catching RuntimeException keeps a failure in run from escaping handleMessage on the worker
     * thread.
     */
    class WorkingHandler extends Handler {

        public WorkingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case WHAT_TIME_CALIBRATION:
                    TimeCalibration.this.run();
                    break;
                default:
                    break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A network request is made only while the "correct" flag is 0 and the network state is above
     * 0.
     */
    private void run() {
        long hasCorrect = Settings.getInst().getHasTimeCalibration(CORRECT); //获取校准状态
        if (hasCorrect == 0) //之前没有对时间进行校准
        {
            if (NetworkUtil.getNetworkState(UsageRecorder.sAssist.getContext()) > 0) //网络连接
            {
                long internetTime = 0;
                URLConnection uc = null;
                try {
                    URL url = new URL(getUrl());
                    Log.i("Usage/TimeCalibration", getUrl().toString());
                    uc = url.openConnection();

                    uc.setReadTimeout(UsageRecorder.sAssist.getUrlReadTimeout());
                    uc.setConnectTimeout(UsageRecorder.sAssist.getUrlConnectTimeout());
                    uc.connect();
                    // getDate gives the Date header in milliseconds, or 0 when it is absent, which
                    // is handled below.
                    internetTime = uc.getDate(); //获取网络时间
                } catch (Exception e) {
                    if (UsageRecorder.sAssist.isDebugMode()) {
                        Log.i("Usage/TimeCalibration", "123" + e.toString());
                        Log.i("Usage/TimeCalibration", getUrl().toString());
                    }
                    return;
                } finally {
                    // The finally block also runs on the early return from the catch, so the
                    // connection is released on both paths.
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }
                }
                // With no usable Date header the flag stays 0, so a later trigger tries again.
                if (internetTime == 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                Settings.getInst().setHasTimeCalibration(CORRECT, 1L);
                // With a server time of 1000005000 and a local time of 1000000000, the stored
                // offset is 5000.
                Settings.getInst().setCorrectTime(TIME_DIFFERENT, (internetTime - now));
                if (UsageRecorder.sAssist.isDebugMode()) {//for debug
                    String beginDate = Long.toString(internetTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String nowdate = sdf.format(new Date(Long.parseLong(beginDate)));
                    Log.i("Usage/TimeCalibration", nowdate);
                    Log.i("Usage/TimeCalibration", Long.toString(internetTime));
                }

            }
        } else {
            // Once calibrated, this branch only logs the corrected time and makes no request.
            if (UsageRecorder.sAssist.isDebugMode()) {
                long preciseTime = Settings.getInst().getCorrectTime(TIME_DIFFERENT);
                long pre = System.currentTimeMillis() + preciseTime;
                String beginDate = Long.toString(pre);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                String nowdate = sdf.format(new Date(Long.parseLong(beginDate)));
                Log.i("Usage/TimeCalibration", "clicked time is " + nowdate);
                Log.i("Usage/TimeCalibration", "clicked time is " + Long.toString(pre));
            }
        }
    }

    private String getUrl() {
        String url = UsageRecorder.sAssist.getForCorrectTimeUrl();
        if (url.contains("http")) {
            return url;
        }

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(HTTP);

        if (url.indexOf('/') == -1) {
            uriBuilder.append(url);
            uriBuilder.append(PORT_SEPERARTOR);
            uriBuilder.append(mAssist.getHttpPort());
            uriBuilder.append(SERVER_API);
            uriBuilder.append(TIMECALIBRATION);
        } else {
            String serviceAddress = url;
            int p = url.indexOf('/');	//divide serviceAddress and upload api
            uriBuilder.append(serviceAddress.substring(0, p));
            uriBuilder.append(PORT_SEPERARTOR);
            uriBuilder.append(mAssist.getHttpPort());
            uriBuilder.append(SERVER_API);
            uriBuilder.append(TIMECALIBRATION);
        }
        uriBuilder.append('/');

        return uriBuilder.toString();
    }
}
