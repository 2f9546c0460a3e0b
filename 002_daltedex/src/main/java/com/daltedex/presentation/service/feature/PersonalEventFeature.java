package com.daltedex.presentation.service.feature;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;personalEvent&gt;: follows an event of the user's own that the host records, as a time (ms)
 * in its long setting timestampSettingKey: it holds once per occurrence, when that time is set and
 * later than the feature's last show. The common initialPromptDays then counts from the event.
 */
public class PersonalEventFeature extends PresentFeature {

    private static final String TAG = "PersonalEventFeature";

    /** timestampSettingKey is required. */
    public PersonalEventFeature(XmlPullParser xpp) {
        super(xpp);
        if (TextUtils.isEmpty(timestampSettingKey)) {
            throw new IllegalArgumentException(PresentConfigXmlTag.FEATURE_ATTR_TIMESTAMP_SETTING_KEY);
        }
    }

    @Override
    protected boolean matchSpecial(String re) {
        PresentationSystem ps = PresentationSystem.getInstance();
        INativeAppInfo info = ps.getNativeAppInfo();
        if (info == null) {
            return false;
        }
        long eventTime;
        try {
            eventTime = info.getLongSetting(timestampSettingKey);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        if (eventTime <= 0) {
            return false;
        }
        long lastShow = ps.getHistoryManager().getFeatureSettingLong(featureId,
                PresentHistoryManager.LAST_SHOW_TIMESTAMP);
        return eventTime > lastShow;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "timestampSettingKey: " + timestampSettingKey);
        }
    }
}
