package com.daltedex.presentation.service.feature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.sdk.INativeAppInfo;
import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.history.PresentHistoryManager;
import com.daltedex.presentation.service.toast.PresentToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A rule that says when its toasts may be shown. match(re) checks the common attributes below and
 * then the kind's matchSpecial(re). A kind reads its own attributes in its (XmlPullParser)
 * constructor after super(xpp); a missing or bad required attribute throws
 * IllegalArgumentException and the factory skips the element.
 */
public abstract class PresentFeature {

    private static final String TAG = "PresentFeature";
    protected static final long DAY_MS = 86400000L;

    /** "fid", required: the rule's id, and the key of its history. */
    protected String featureId;
    /** Higher first. */
    protected int priority;
    /** ms; 0 = open. Shown from startDate, no longer from expiredDate. */
    protected long startDate;
    protected long expiredDate;
    /** Hours of the day, startHour <= hour < endHour (wrapping past midnight when startHour > endHour). */
    protected int startHour;
    protected int endHour;
    /** The host app's versionCode must lie in startSelfVersion..endSelfVersion (inclusive). */
    protected int startSelfVersion;
    protected int endSelfVersion;
    /** Days since the reference time (timestampSettingKey's setting, else first use) before the first show. */
    protected int initialPromptDays;
    /** Days between two shows; 0 = no wait. */
    protected int promptInterval;
    /** Most shows; 0 = no limit. */
    protected int promptTimes;
    /** A host long setting holding the reference time for initialPromptDays; null = first use. */
    protected String timestampSettingKey;
    /** The host setting that must hold dependencySettingValue (type bool, integer, long or string). */
    protected String dependencySettingKey;
    protected String dependencySettingType;
    protected String dependencySettingValue;

    private final List<PresentToast> mToasts = new ArrayList<PresentToast>();

    public PresentFeature(XmlPullParser xpp) {
        featureId = PresentConfigParser.requireAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_FID);
        priority = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_PRIORITY, 0);
        startDate = PresentConfigParser.getTimeAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_START_DATE, 0L);
        expiredDate = PresentConfigParser.getTimeAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_EXPIRED_DATE, 0L);
        startHour = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_START_HOUR, 0);
        endHour = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_END_HOUR, 24);
        startSelfVersion = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_START_VERSION, 0);
        endSelfVersion = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_END_VERSION, Integer.MAX_VALUE);
        initialPromptDays = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_INITIAL_PROMPT_DAYS, 0);
        promptInterval = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_PROMPT_INTERVAL, 0);
        promptTimes = PresentConfigParser.getIntAttr(xpp, PresentConfigXmlTag.FEATURE_ATTR_PROMPT_TIMES, 0);
        timestampSettingKey = xpp.getAttributeValue(null, PresentConfigXmlTag.FEATURE_ATTR_TIMESTAMP_SETTING_KEY);
        dependencySettingKey = xpp.getAttributeValue(null, PresentConfigXmlTag.FEATURE_ATTR_DEPENDENCY_SETTING_KEY);
        dependencySettingType = PresentConfigParser.getAttr(xpp,
                PresentConfigXmlTag.FEATURE_ATTR_DEPENDENCY_SETTING_TYPE, PresentConfigXmlTag.SETTING_TYPE_STRING);
        dependencySettingValue = xpp.getAttributeValue(null, PresentConfigXmlTag.FEATURE_ATTR_DEPENDENCY_SETTING_VALUE);
        if (!TextUtils.isEmpty(dependencySettingKey)) {
            // reject a type or value that could never be compared
            if (PresentConfigXmlTag.SETTING_TYPE_INT.equals(dependencySettingType)) {
                Integer.parseInt(String.valueOf(dependencySettingValue));
            } else if (PresentConfigXmlTag.SETTING_TYPE_LONG.equals(dependencySettingType)) {
                Long.parseLong(String.valueOf(dependencySettingValue));
            } else if (!PresentConfigXmlTag.SETTING_TYPE_BOOLEAN.equals(dependencySettingType)
                    && !PresentConfigXmlTag.SETTING_TYPE_STRING.equals(dependencySettingType)) {
                throw new IllegalArgumentException(PresentConfigXmlTag.FEATURE_ATTR_DEPENDENCY_SETTING_TYPE);
            }
        }
    }

    /**
     * The kind's own rule. re is what the check is about when the engine asks for one thing (a
     * word for the keyword kinds, a toast type or event for the driven kinds); null otherwise.
     */
    protected abstract boolean matchSpecial(String re);

    protected abstract void dumpSpecial();

    /** The common rules (matchCommon at the current time), then matchSpecial(re). */
    public boolean match(String re) {
        return matchCommon(SystemFacade.currentTimeMillis()) && matchSpecial(re);
    }

    /**
     * Date window, hour window, host version, dependency setting, initialPromptDays, promptTimes
     * and promptInterval (the last two against the shows the history counts for featureId).
     */
    public boolean matchCommon(long now) {
        if (startDate != 0 && now < startDate) {
            return false;
        }
        if (expiredDate != 0 && now >= expiredDate) {
            return false;
        }
        if (!inHours(now)) {
            return false;
        }
        PresentationSystem ps = PresentationSystem.getInstance();
        int selfVersion = getSelfVersion(ps);
        if (selfVersion < startSelfVersion || selfVersion > endSelfVersion) {
            return false;
        }
        INativeAppInfo info = ps.getNativeAppInfo();
        if (!TextUtils.isEmpty(dependencySettingKey) && !dependencyMet(info)) {
            return false;
        }
        if (initialPromptDays > 0) {
            long reference = 0L;
            if (info != null) {
                try {
                    reference = TextUtils.isEmpty(timestampSettingKey)
                            ? info.getFirstInstallTimestamp() : info.getLongSetting(timestampSettingKey);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (now - reference < initialPromptDays * DAY_MS) {
                return false;
            }
        }
        PresentHistoryManager phm = ps.getHistoryManager();
        if (promptTimes > 0
                && phm.getFeatureSettingLong(featureId, PresentHistoryManager.SHOWN_COUNT) >= promptTimes) {
            return false;
        }
        if (promptInterval > 0) {
            long lastShow = phm.getFeatureSettingLong(featureId, PresentHistoryManager.LAST_SHOW_TIMESTAMP);
            if (lastShow != 0 && now - lastShow < promptInterval * DAY_MS) {
                return false;
            }
        }
        return true;
    }

    private boolean inHours(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (startHour <= endHour) {
            return hour >= startHour && hour < endHour;
        }
        return hour >= startHour || hour < endHour;
    }

    private static int getSelfVersion(PresentationSystem ps) {
        Context context = ps.getContext();
        PackageInfo pi = context == null ? null : ps.getPackageInfo(context.getPackageName());
        return pi == null ? 0 : pi.versionCode;
    }

    private boolean dependencyMet(INativeAppInfo info) {
        if (info == null) {
            return false;
        }
        try {
            if (PresentConfigXmlTag.SETTING_TYPE_BOOLEAN.equals(dependencySettingType)) {
                return info.getBoolSetting(dependencySettingKey) == Boolean.parseBoolean(dependencySettingValue);
            } else if (PresentConfigXmlTag.SETTING_TYPE_INT.equals(dependencySettingType)) {
                return info.getIntSetting(dependencySettingKey) == Integer.parseInt(dependencySettingValue);
            } else if (PresentConfigXmlTag.SETTING_TYPE_LONG.equals(dependencySettingType)) {
                return info.getLongSetting(dependencySettingKey) == Long.parseLong(dependencySettingValue);
            }
            return TextUtils.equals(info.getStringSetting(dependencySettingKey), dependencySettingValue);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void dump() {
        if (PresentationSystem.DUMPINFO) {
            Log.d(TAG, getClass().getSimpleName() + " fid=" + featureId + " priority=" + priority);
        }
        dumpSpecial();
    }

    public String getFeatureId() {
        return featureId;
    }

    public int getPriority() {
        return priority;
    }

    /** The toasts inside the feature's element, in document order. */
    public List<PresentToast> getToasts() {
        return Collections.unmodifiableList(mToasts);
    }

    /** Called by the parser. */
    public void addToast(PresentToast toast) {
        mToasts.add(toast);
    }
}
