package com.daltedex.presentation.service.feature;

import android.util.Log;

import com.daltedex.presentation.sdk.SystemFacade;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigXmlTag;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * &lt;periodicTask&gt;: a task (its toasts, usually a dummy toast with a background action) that
 * runs once at each of the day's timePoints ("HH:mm" separated by ";", device time): it holds when
 * the latest time point already passed (today's, else yesterday's last) is later than the
 * feature's last show. Without timePoints it holds on every check, so the common promptInterval
 * sets its period.
 */
public class PeriodicTaskFeature extends PresentFeature {

    private static final String TAG = "PeriodicTaskFeature";
    private static final String SEPARATOR = ";";

    /** Minutes after midnight. */
    private final List<Integer> mTimePoints = new ArrayList<Integer>();

    /** A time point that is not "H:mm" or "HH:mm" (00:00 to 23:59) rejects the feature. */
    public PeriodicTaskFeature(XmlPullParser xpp) {
        super(xpp);
        String value = xpp.getAttributeValue(null, PresentConfigXmlTag.FEATURE_ATTR_TIME_POINTS);
        if (value != null) {
            for (String point : value.split(SEPARATOR)) {
                point = point.trim();
                if (point.isEmpty()) {
                    continue;
                }
                if (!point.matches("\\d{1,2}:\\d{2}")) {
                    throw new IllegalArgumentException(PresentConfigXmlTag.FEATURE_ATTR_TIME_POINTS);
                }
                String[] hm = point.split(":");
                int hour = Integer.parseInt(hm[0]);
                int minute = Integer.parseInt(hm[1]);
                if (hour > 23 || minute > 59) {
                    throw new IllegalArgumentException(PresentConfigXmlTag.FEATURE_ATTR_TIME_POINTS);
                }
                mTimePoints.add(hour * 60 + minute);
            }
        }
    }

    @Override
    protected boolean matchSpecial(String re) {
        if (mTimePoints.isEmpty()) {
            return true;
        }
        long now = SystemFacade.currentTimeMillis();
        long latest = 0;
        for (int minutes : mTimePoints) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, minutes / 60);
            c.set(Calendar.MINUTE, minutes % 60);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (c.getTimeInMillis() > now) {
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
            latest = Math.max(latest, c.getTimeInMillis());
        }
        long lastShow = PresentationSystem.getInstance().getHistoryManager()
                .getFeatureSettingLong(featureId, PresentHistoryManager.LAST_SHOW_TIMESTAMP);
        return lastShow < latest;
    }

    @Override
    protected void dumpSpecial() {
        if (PresentationSystem.DUMPINFO) {
            Log.i(TAG, "timePoints (minutes): " + mTimePoints);
        }
    }
}
