/*
 * Builds a two-part label, datePart and timePart, for a timestamp measured against the current
 * clock. The date part is a 'today' or 'yesterday' string from resources, an MM-dd date within the
 * current year, or yyyy-MM-dd otherwise. The constructor picks the branch and fills both final
 * fields once, and the style constant decides whether the time part is kept. The getters turn an
 * empty part into a single space.
 */
package com.daltedex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeLabel {
	public static final int FORMAT_DATE = 0;
	public static final int FORMAT_RELATIVE = 1;
	public static final int FORMAT_FULL = 2;
	public static final int FORMAT_FULL_ALT = 3;

	private final Time nowTime;
	private final Time targetTime;

	private int flagsShort;
	private int flagsDate;
	private int flagsFull;

	private SimpleDateFormat dateFormat;

	private static String lastLabel = null;

	public final String datePart;
	public final String timePart;

	private DateTimeLabel(Context context, long time, int style) {
		this(context, time, style, (byte) 0);
	}

	private DateTimeLabel(Context context, long time, int style, byte zero) {
		long now = System.currentTimeMillis();
		nowTime = new Time();
		nowTime.set(now);
		targetTime = new Time();
		targetTime.set(time);
		long etime = Math.abs(now - time);
		resetFlags();
		// Today means less than 24 h apart and on the same weekday; a time 23 h ago on the
		// previous weekday fails the weekday test and falls through to the yesterday check.
		if (etime < 1000L * 60 * 60 * 24 && nowTime.weekDay == targetTime.weekDay) {
			if (style == FORMAT_FULL || style == FORMAT_FULL_ALT) {
				datePart = context.getString(ResourceIdUtil.getResourceId(context, "today", "string"));
				timePart = DateUtils.formatDateTime(context, time, flagsShort);
			} else {
				//time part only
				datePart = "";
				timePart = DateUtils.formatDateTime(context, time, flagsShort);
			}
		} else if (now > time && etime < 1000L * 60 * 60 * 24 * 2 && (nowTime.weekDay - targetTime.weekDay + 7) % 7 == 1) {
			datePart = context.getString(ResourceIdUtil.getResourceId(context, "yesterday", "string"));
			timePart = DateUtils.formatDateTime(context, time, flagsShort);
		} else if (nowTime.year == targetTime.year) {
			dateFormat = new SimpleDateFormat("MM-dd", Locale.US);
			// The time is shown for the full styles, or for the relative style when the timestamp
			// is in the past and under 7 days old; otherwise only the date is shown.
			if (style == FORMAT_FULL || style == FORMAT_FULL_ALT || (style == FORMAT_RELATIVE && now > time && etime < 1000L * 60 * 60 * 24 * 7)) {
				datePart = dateFormat.format(new Date(time));
				timePart = DateUtils.formatDateTime(context, time, flagsShort);
			} else {
				//datePart only
				datePart = dateFormat.format(new Date(time));
				timePart = "";
			}
		} else {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			datePart = dateFormat.format(new Date(time));
			if (style == FORMAT_FULL || style == FORMAT_FULL_ALT || (style == FORMAT_RELATIVE && now > time && etime < 1000L * 60 * 60 * 24 * 7)) {
				timePart = DateUtils.formatDateTime(context, time, flagsShort);
			} else {
				timePart = "";
			}
		}
	}
	
	private void resetFlags() {
		// flagsShort gives a 24-hour time only, for example 14:05.
		flagsShort = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME;
		flagsDate = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
		flagsFull = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
	}

	private String getTimePart() {
		if (TextUtils.isEmpty(timePart)) {
			return " ";
		} else {
			return timePart;
		}
	}

	private String getDatePart() {
		if (TextUtils.isEmpty(datePart)) {
			return " ";
		} else {
			return datePart;
		}
	}

}
