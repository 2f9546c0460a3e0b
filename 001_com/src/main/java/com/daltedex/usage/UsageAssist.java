/*
 * Supplies app-specific configuration to the usage recorder by overriding AbsUsageAssist hooks.
 * Values come from PrefUtil preferences, a fixed upload-strategy XML string and TelephonyFinder.
 * Debug preferences can redirect the server address and port to a test server.
 */
package com.daltedex.usage;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;
import com.daltedex.utils.tel.TelephonyFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the usage assist class.
 * It supplies the configuration used by the usage recorder.
 * 
 *
 */
public class UsageAssist extends AbsUsageAssist {
	private static final int USAGE_THRESHOLD = 29;
	private static final int USAGE_INTERVAL = 7;
	/**
	 * Strategy XML returned unchanged by getStrategyFileContent.
	 */
	private static final String USAGE_STRATEGY = "<Usage><UploadStrategy><Strategy name='default' wifi='0' mobile='0' count='2000' /><Strategy name='unique' wifi='0' mobile='0' count='2000' /><Strategy name='timely' wifi='0' mobile='0' /></UploadStrategy><UploadControl><data path='yellowpage' strategy='unique' sampling='100' /><data path='path_noah_ararat_noti' strategy='timely'></data></UploadControl></Usage>";
	private static final int SLOT_ONE = 1;
    private static final int SLOT_TWO = 2;
    private static final String TAG = "UsageAssist";

	private Context mContext;
	
	public UsageAssist(Context context) {
		mContext = context;
	}

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected String getToken() {
        return PrefUtil.readToken();
    }

    @Override
    protected boolean isDebugMode() {
        return PrefUtil.readBoolean("ENABLE_DEBUG_LOG");
    }

    @Override
    protected void onTokenInvalid() {
        // do nothing
        
    }

	@Override
	protected void onStrategyUpdate(boolean force) {
		//do nothing	
	}

	@Override
	protected long getAlarmInterval() {
		// -1 is returned unconditionally here, whatever the inherited default would be.
		return -1;
	}

	@Override
	protected int getInfoInterval(int intervalType) {
	    long firstUseDate = (System.currentTimeMillis() - PrefUtil
                .readLong("FIRST_USE_TIMESTAMP")) / 1000 / 24 / 3600;
        // Only after more than 29 days of use is the interval 7; before then it is -1. Example: 30
        // days gives 7, and 29 days gives -1.
        if (firstUseDate > USAGE_THRESHOLD) {
            return USAGE_INTERVAL;
        }
		return -1;
	}

	@Override
	protected boolean getLocation() {
		return false;
	}
	
	@Override
    protected List getProxyAddress() {
		String ips = PrefUtil.readString("proxy_ips");
		if(TextUtils.isEmpty(ips))
		{
			DebugLog.log("Usage/UsageProcessor", "ips is null");
			return new ArrayList<String>();
		}
		// The preference is split on single spaces and each entry gets ":8080". Example: "a b"
		// becomes [a:8080, b:8080].
		String[] ys = ips.split(" ");
		List<String> ipList = new ArrayList<String>();
		if(ys != null)
		{
			for(String ip : ys)
				ipList.add(ip + ":8080");
		}
		
		if(DebugLog.enabled)
			DebugLog.log("Usage/UsageProcessor", "ips is: " + ipList.toString());		
        
        return ipList;
    }
	
	@Override
	protected String getServerAddress() {
	    // When ENABLE_DEBUG_SERVER is set, TEST_SERVER replaces the inherited address, and
	    // getHttpPort switches to TEST_SERVER_PORT in the same way.
	    if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
	        return PrefUtil.readString("TEST_SERVER");
	    } else
        return super.getServerAddress();
	}
	
	@Override
	protected int getHttpPort() {
	    if (PrefUtil.readBoolean("ENABLE_DEBUG_SERVER")) {
	        return PrefUtil.readInt("TEST_SERVER_PORT");
	    } else return super.getHttpPort();
	}
	
	@Override
	protected String getStrategyFileContent() {
		return USAGE_STRATEGY;
	}

	@Override
    protected String getPhoneAccount() {
		TelephonyFinder.getInstance().scan(mContext, false);
		String phone1 = TelephonyFinder.getInstance().getPhoneNumber(mContext);
		String phone2 = TelephonyFinder.getInstance().getPhoneNumberSecondary(mContext);
		
		String phones = "";
		// Both numbers are joined with '|', either one alone is returned as is, and an empty
		// string is returned when neither is found.
		if (!TextUtils.isEmpty(phone1)) {
		    if (!TextUtils.isEmpty(phone2)) {
                phones = phone1 + '|' + phone2;
            } else {
                phones = phone1;
            }
        } else if (!TextUtils.isEmpty(phone2)) {
            phones = phone2;
        }
		if(DebugLog.enabled)
			DebugLog.log("Usage/UsageProcessor", "phone is: " + phones);
        
        return phones;
    }

}
