/*
 * Answers the configuration hooks of the abstract usage reporter AbsUsageAssist. The token, debug
 * flag, proxy list, first-use time and test-server settings are read from PrefUtil on every call,
 * so preference changes apply on the next call. The server address and port both switch to test
 * values under the same ENABLE_DEBUG_SERVER flag. The upload strategy is a fixed XML string. The
 * phone account joins the numbers DalteDexTelManager reports. The token-invalid and
 * strategy-update callbacks do nothing, and the alarm-interval and location hooks return the
 * constants -1 and false.
 */
package com.daltedex.usage;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;
import com.daltedex.utils.tel.DalteDexTelManager;

import java.util.ArrayList;
import java.util.List;

public class UsageAssist extends AbsUsageAssist {
    private static final String TAG ="UsageAssist";
    private final static int USAGE_THRESHOLD = 29;
    private final static int USAGE_INTERVAL  = 7;
    /**
     * Returned unchanged by getStrategyFileContent as the strategy content.
     */
    private final static String USAGE_STRATEGY = "<Usage><UploadStrategy><Strategy name='default' wifi='0' mobile='0' count='2000' /><Strategy name='unique' wifi='0' mobile='0' count='2000' /><Strategy name='timely' wifi='0' mobile='0' /></UploadStrategy><UploadControl><data path='yellowpage' strategy='unique' sampling='100' /><data path='path_noah_ararat_noti' strategy='timely'></data></UploadControl></Usage>";
    private final static int SLOT_ONE = 1;
    private final static int SLOT_TWO = 2;

    /**
     * The only instance state; it is handed to the telephony manager when the phone account is
     * built.
     */
    private Context mContext;
	
    public UsageAssist(Context context){
    	mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected String getToken() {
        return PrefUtil.getToken();
    }

    @Override
    protected boolean isDebugMode() {
        return PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG");
    }

    @Override
    protected void onTokenInvalid() {

    }

    @Override
    protected void onStrategyUpdate(boolean isSuccess) {

    }

    // Only report info periodically once the app has been in use for more than USAGE_THRESHOLD days
    @Override
    protected int getInfoInterval(int freq) {
        // Integer division drops partial days, so 29.9 days gives 29, which is not above 29 and
        // yields -1. From 30 full days on, the interval is 7.
        long curTime = System.currentTimeMillis();
        long firstTime = PrefUtil.getKeyLong("FIRST_USE_TIMESTAMP");
        long passTime = curTime - firstTime;
        long passDay = passTime / 86400000L;
        return passDay > USAGE_THRESHOLD ? USAGE_INTERVAL : -1;
    }

    @Override
    protected List<String> getProxyAddress() {
    	String ips = PrefUtil.getKeyString("proxy_ips");
        if (TextUtils.isEmpty(ips)){
            TLog.i("Usage/UsageProcessor", "ips is null");
            return new ArrayList<String>();
        }
        // Entries are split on single spaces and each gets port 8080 appended, so "a b" becomes
        // ["a:8080", "b:8080"].
        String ip[] = ips.split(" ");
        List<String> proxyList = new ArrayList<String>();
        if (ip != null){
            for (String item : ip){
                item += ":8080";
                proxyList.add(item);
            }
        }
        if (TLog.DBG) TLog.i("Usage/UsageProcessor", "ips is: " + proxyList.toString());
        return proxyList;
    }

    @Override
    protected String getServerAddress() {
        // getHttpPort checks the same flag, so host and port switch to the test values together.
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER"))
        {
            return PrefUtil.getKeyString("TEST_SERVER");
        }
        return super.getServerAddress();
    }

    @Override
    protected int getHttpPort() {
        if (PrefUtil.getKeyBoolean("ENABLE_DEBUG_SERVER"))
        {
            return PrefUtil.getKeyInt("TEST_SERVER_PORT");
        }
        return super.getHttpPort();
    }

    @Override
    protected long getAlarmInterval() {
        return -1;
    }

    @Override
    protected String getStrategyFileContent() {
        return USAGE_STRATEGY;
    }

    @Override
    protected String getPhoneAccount() {
        // The manager is refreshed before either number is read.
        DalteDexTelManager.getIns().refreshTelManager(mContext, false);
        String initNum1 = DalteDexTelManager.getIns().getPhoneNumberOne(mContext);
        String initNum2 = DalteDexTelManager.getIns().getPhoneNumberTwo(mContext);
        String phone = "";

        // If both numbers are present the result is "n1|n2", if only one is present it is that
        // number, and if neither is present it is an empty string.
        if (!TextUtils.isEmpty(initNum1)) {
            if (!TextUtils.isEmpty(initNum2))
                phone = initNum1 + "|" + initNum2;
            else
                phone = initNum1;
        } else if (!TextUtils.isEmpty(initNum2)) {
            phone = initNum2;
        }

        if (TLog.DBG) TLog.i("Usage/UsageProcessor", "phone is: " + phone);
        return phone;
    }

    @Override
    protected boolean getLocation() {
        return false;
    }

}
