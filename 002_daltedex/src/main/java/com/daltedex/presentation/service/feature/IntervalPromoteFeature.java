/*
 * Decides whether a feature is promoted by checking daily clock windows read from the XML
 * attribute timePoints. The constructor turns that attribute into Interval objects, and
 * matchSpecial then tests the current time and the feature's stored last-click timestamp against
 * each window. It reports a match when now falls inside a window, unless the last click came
 * earlier the same day inside that same window.
 */
package com.daltedex.presentation.service.feature;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.history.PresentHistoryManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class IntervalPromoteFeature extends PresentFeature {
	private Set<Interval> timePoints = new HashSet<Interval>();
	
    public IntervalPromoteFeature(XmlPullParser parser) throws IllegalArgumentException {
    	super(parser);

        String value;
        // parse timePoints
    	if (null != (value = parser.getAttributeValue(null, "timePoints"))) {
    		// Entries are separated by semicolons and each holds a start and an end, so
    		// "09:00,12:00;18:00,20:00" gives two windows.
    		String[] intervalStrList = value.split(";");
    		for (String intervalStr : intervalStrList) {
    			String[] interval = intervalStr.split(",");
    			// Entries without exactly one comma, or whose times fail to parse, are dropped
    			// without notice.
    			if (interval.length == 2) {
    				try {
    					timePoints.add(new Interval(interval[0], interval[1]));
    				} catch (NumberFormatException e) {
    				} catch (ParseException e) {					
    				}
    			}
    		}
    	}
    }

	@Override
	protected boolean matchSpecial(String re) {
		if (0 == timePoints.size()) {
			return false;
		}
		
		PresentHistoryManager phm = PresentationSystem.getInstance().getHistoryManager();
		// Holds the timestamp of the feature's last click as stored by the history manager.
		long lastClickTimestamp = phm.getFeatureSettingLong(featureId, PresentHistoryManager.LAST_CLICK_TIMESTAMP);
		long currentTime = System.currentTimeMillis();
		
		// The first window that decides the result returns at once, and HashSet iteration order is
		// not defined.
		for (Interval timePoint : timePoints) {
			if (timePoint.inSameInterval(lastClickTimestamp, currentTime)) {
				return false;
			} else if (timePoint.inThisInterval(currentTime)) {
				return true;
			}
		}
		return false;
	}

    @Override
    protected void dumpSpecial() {

    }


    private class Interval {
        private Date mStartTime;
        private Date mEndTime;
        
        public Interval(String startTime, String endTime) throws ParseException {
        	DateFormat format = new SimpleDateFormat("HH:mm");
        	mStartTime = format.parse(startTime);
        	mEndTime = format.parse(endTime);
        }
        
        public boolean inSameInterval(long time1, long time2) {
        	Date date1 = new Date(time1);
        	Date date2 = new Date(time2);
        	if ((date1.getYear() == date2.getYear()) 
        			&& (date1.getMonth() == date2.getMonth())
        			&& (date1.getDate() == date2.getDate())) {
        		// is the same day        		
        		
        		date1 = new Date(70, 0, 1, date1.getHours(), date1.getMinutes());
        		// Both times are moved onto 1 January 1970 local time, the same day
        		// SimpleDateFormat gives the parsed HH:mm bounds, so only hour and minute are
        		// compared.
        		date2 = new Date(70, 0, 1, date2.getHours(), date2.getMinutes());
        		// Bounds are exclusive, so for 09:00,12:00 the times 09:00 and 12:00 fall outside
        		// while 09:01 falls inside.
        		if (   date1.after(mStartTime) && date1.before(mEndTime) 
        			&& date2.after(mStartTime) && date2.before(mEndTime)) {
        			// is the same interval
        			return true;
        		} else {
        			return false;
        		}
        	} else {
        		return false;
        	}
        }
        
        public boolean inThisInterval(long time) {
        	Date date = new Date(time);
    		date = new Date(70, 0, 1, date.getHours(), date.getMinutes());
    		if (date.after(mStartTime) && date.before(mEndTime)) {
    			return true;
    		} else {
    			return false;
    		}        	
        }
    }
}
