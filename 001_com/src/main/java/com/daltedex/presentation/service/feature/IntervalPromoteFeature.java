/*
 * Decides whether a promotion feature fires, using time-of-day windows read from the "timePoints"
 * XML attribute. The constructor turns each "HH:mm,HH:mm" pair into an Interval. matchSpecial then
 * checks the current clock time and the feature's last-click timestamp, taken from the history
 * manager, against those windows. It matches when now falls inside a window and the last click was
 * not already inside that same window today.
 */
package com.daltedex.presentation.service.feature;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class IntervalPromoteFeature extends PresentFeature {
    /**
     * Holds Interval objects. Entries that fail to parse are dropped, so an empty set means the
     * feature never matches.
     */
    private Set timePoints;

    public IntervalPromoteFeature(XmlPullParser parser) throws IllegalArgumentException {
        super(parser);
        timePoints = new HashSet();

        String timePointsString = parser.getAttributeValue(null, "timePoints");
        if (timePointsString != null) {
            String[] timePointStrings = timePointsString.split(";");
            for (String point : timePointStrings) {
                // Each ';'-separated entry must split into exactly one start and one end:
                // "08:00,10:00" passes, while "08:00" or "08:00,09:00,10:00" is skipped.
                String[] on_off = point.split(",");
                if (on_off.length != 2)
                    continue;
                try {
                    timePoints.add(new Interval(on_off[0], on_off[1]));
                } catch (NumberFormatException e) {
                } catch (ParseException e) {
                }
            }
        }
    }

    protected void dumpSpecial() {
    }

    protected boolean matchSpecial(String s) {
        if (timePoints.size() == 0)
            return false;

        PresentHistoryManager historyManager = PresentationSystem.getInstance().getHistoryManager();
        long lastTimeMillis = historyManager.getFeatureSettingLong(featureId, PresentHistoryManager.LAST_CLICK_TIMESTAMP);
        long nowTimeMillis = System.currentTimeMillis();

        for (Iterator iter = timePoints.iterator(); iter.hasNext(); ) {
            Interval interval = (Interval) iter.next();
            // This runs before the window test, so with an 08:00-10:00 window a click at 08:30
            // blocks a match at 09:15 on the same day, while a click on an earlier day does not.
            if (interval.inSameInterval(lastTimeMillis, nowTimeMillis))
                return false;
            if (interval.inThisInterval(nowTimeMillis))
                return true;
        }
        return false;
    }

    private class Interval {
        private Date mStartTime, mEndTime;

        public Interval(String start, String end) throws ParseException {
            // Parsing "HH:mm" alone gives a Date on 1 January 1970 in the default time zone, which
            // is why the times of day below are placed on that same date.
            DateFormat format = new SimpleDateFormat("HH:mm");
            mStartTime = format.parse(start);
            mEndTime = format.parse(end);
        }

        public boolean inSameInterval(long lastTimeMillis, long nowTimeMillis) {
            Date last = new Date(lastTimeMillis);
            Date now = new Date(nowTimeMillis);
            if (last.getYear() != now.getYear() ||
                    last.getMonth() != now.getMonth() ||
                    last.getDate() != now.getDate()) {
                return false;
            }
            // time of day placed on 1970-01-01, like the parsed "HH:mm" bounds
            Date lastTimeOfDay = new Date(70, 0, 1, last.getHours(), last.getMinutes());
            Date nowTimeOfDay = new Date(70, 0, 1, now.getHours(), now.getMinutes());
            // Bounds are exclusive, so at exactly 08:00 or 10:00 neither check succeeds, and a
            // pair whose end is not after its start, such as 22:00,02:00, contains no time.
            if (lastTimeOfDay.after(mStartTime) && lastTimeOfDay.before(mEndTime) &&
                    nowTimeOfDay.after(mStartTime) && nowTimeOfDay.before(mEndTime))
                return true;

            return false;
        }

        public boolean inThisInterval(long nowTimeMillis) {
            Date now = new Date(nowTimeMillis);
            Date nowTimeOfDay = new Date(70, 0, 1, now.getHours(), now.getMinutes());
            if (nowTimeOfDay.after(mStartTime) && nowTimeOfDay.before(mEndTime))
                return true;
            return false;
        }
    }
}
