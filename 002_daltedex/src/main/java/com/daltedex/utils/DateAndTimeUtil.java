/*
 * Turns a timestamp into a date label and a 24-hour time label, both computed once in the
 * constructor. The getters return a single space instead of an empty string. The constructor
 * compares dst with the current time and picks "today", "yesterday", a month-day date within the
 * current year, or a full date otherwise. showFormat decides whether the date or time part stays
 * empty.
 */
package com.daltedex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtil {
	public final static int STANDARD = 0;
	public final static int ONE_WEEK = 1;
	public final static int FULL_DATE = 2;
	public final static int FULL_YEAR = 3;

	 public final String date;
	 public final String time;
	

	 private SimpleDateFormat format;
	 private final Time mNow;
	 private final Time mDst;
	 private int mShowTimeFlag;
	 private int mShowDateFlag;
	 private int mShowYearFlag;

	 private static String sLocale = null;
	
	 public DateAndTimeUtil(final Context ctx, final long dst, final int showFormat) {
         this(ctx, dst, showFormat, true);
     }

     public DateAndTimeUtil(final Context ctx, final long dst, final int showFormat, boolean needTraslation){
		final long now = System.currentTimeMillis();
		mNow = new Time();
		mNow.set(now);
		mDst = new Time();
		mDst.set(dst);
		final long delta = Math.abs(now - dst);

		setFlag();
		
		// Today requires the two times to be less than 24 h apart and on the same weekday, and
		// this also covers future times. A time late on the previous day therefore falls through
		// even when it is within 24 h. Only FULL_DATE and FULL_YEAR show the "today" label.
		if (delta < (24 * 60 * 60 * 1000) && mNow.weekDay == mDst.weekDay) {
			if (showFormat == FULL_DATE || showFormat == FULL_YEAR) {
				date = ctx.getString(ResUtil.getStringId(ctx, "today"));
				time = DateUtils.formatDateTime(ctx, dst, mShowTimeFlag);
			} else {
				date = "";
				time = DateUtils.formatDateTime(ctx, dst, mShowTimeFlag);
			}
		} else if (now > dst && delta < (48 * 60 * 60 * 1000)
				&& (mNow.weekDay - mDst.weekDay + 7) % 7 == 1) {
			// Yesterday needs dst in the past, less than 48 h ago, and on the weekday one behind
			// now modulo 7. Example: now Sunday (0) and dst Saturday (6) give (0-6+7)%7 = 1.
			date = ctx.getString(ResUtil.getStringId(ctx, "yesterday"));
			time = DateUtils.formatDateTime(ctx, dst, mShowTimeFlag);
		} else if (mNow.year == mDst.year) {
			format = new SimpleDateFormat("MM-dd", Locale.US);
			// The time is kept for FULL_DATE, FULL_YEAR, or ONE_WEEK when dst lies in the last 7
			// days. STANDARD drops it here.
			if (showFormat == FULL_DATE || showFormat == FULL_YEAR || (showFormat == ONE_WEEK && now > dst && delta < (7 * 24 * 60 * 60 * 1000))) {
				date = format.format(new Date(dst));
				time = DateUtils.formatDateTime(ctx, dst, mShowTimeFlag);
			} else {
				date = format.format(new Date(dst));
				time = "";
			}			
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			date = format.format(new Date(dst));
			if (showFormat == FULL_DATE || showFormat == FULL_YEAR || (showFormat == ONE_WEEK && now > dst && delta < (7 * 24 * 60 * 60 * 1000))) {
				time = DateUtils.formatDateTime(ctx, dst, mShowTimeFlag);
			} else {
				time = "";
			}
		}
	}

	private void setFlag() {
    	mShowTimeFlag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
    	mShowDateFlag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
    	mShowYearFlag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
    }

	public String getTime() {
		if (TextUtils.isEmpty(time))
			return " ";
		
		return time;
	}

	public String getDate() {
		if (TextUtils.isEmpty(date))
			return " ";
		
		return date;
	}
	 
}
