package com.daltedex.usage;

import android.content.Context;

import com.daltedex.pref.PhoneServiceKeys;

import java.util.List;

/**
 * What the host of the usage library supplies: its context, account, server and upload strategy.
 */
public abstract class AbsUsageAssist {
    protected abstract Context getContext();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    /** The server refused the token of an upload. */
    protected abstract void onTokenInvalid();

    /** The strategy file was read (true) or could not be read (false). */
    protected abstract void onStrategyUpdate(boolean isSuccess);

    /** How often, in ms, the library sends by itself; -1 for never. */
    protected abstract long getAlarmInterval();

    /** Days between two uploads of the phone account; -1 for never. */
    protected abstract int getInfoInterval(int freq);

    /** Whether location rows are kept and uploaded. */
    protected abstract boolean getLocation();

    /** Proxies ("host:port") to try when the server cannot be reached directly. */
    protected abstract List<String> getProxyAddress();

    /** The upload strategy, as XML. */
    protected abstract String getStrategyFileContent();

    protected abstract String getPhoneAccount();

    protected String getServerAddress() {
        return PhoneServiceKeys.SERVER_HOST;
    }

    protected int getHttpPort() {
        return 80;
    }

    protected String getForCorrectTimeUrl() {
        return getServerAddress();
    }

    protected long getCalibrationTimeInterval() {
        return 24 * 3600 * 1000L;
    }

    protected int getUrlReadTimeout() {
        return 10 * 1000;
    }

    protected int getUrlConnectTimeout() {
        return 10 * 1000;
    }
}
