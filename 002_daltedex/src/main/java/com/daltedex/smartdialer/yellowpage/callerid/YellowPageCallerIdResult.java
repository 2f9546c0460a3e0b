/*
 * Holds one caller-ID lookup result: a display name, a classification, a mark count, a source,
 * optional VIP data, an optional survey and optional detail slots. Every public constructor
 * funnels into the private full constructor and fills in its own defaults for period, source and
 * VIP fields. Freshness is judged by `isExpired`, which compares the time elapsed since
 * `timestamp` with `period`. The `source` field holds a `Source` ordinal, which `isEmpty` tests.
 */
package com.daltedex.smartdialer.yellowpage.callerid;

public class YellowPageCallerIdResult
{
	/**
	 * Sentinel period; `isExpired` returns false for it without looking at the clock.
	 */
	public static final long PERIOD_FOREVER = -1L;
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
	 */
	public static final long PERIOD_ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
	/**
	 * 60 × 60 × 1000 = 3,600,000 milliseconds.
	 */
	public static final long PERIOD_ONE_HOURE = 60 * 60 * 1000L;

	public enum Source
	{
		/**
		 * Results store `ordinal()` of these constants, so reordering them changes what existing
		 * stored ints and `isEmpty` mean.
		 */
		EMPTY, OFFLINE, ONLINE, CUSTOMIZED;
	}

	public final String name;

	public final String classify;

	public final int markedCount;

	public final long timestamp;

	public final long period;

	public final Slot[] slots;

	public final Survey survey;

	/**
	 * Ordinal of a `Source` constant; the offline constructors use `OFFLINE`, the online ones
	 * `ONLINE`, and the rest take it from the caller.
	 */
	public final int source;

	public final String vipMsg;

	public final String vipUrl;

	public final boolean verified;

	/**
	 * Zero means "not VIP"; the same value is also handed out as the photo id.
	 */
	private final long mVipId;

    public static class Slot
    {
        public Slot(String type, String title, String subtitle, String phone, String content, String icon,
                    String internallink, String externallink, String packagename, double latitude, double longitude) {
            super();
            this.type = type;
            this.title = title;
            this.subTitle = subtitle;
            this.phone = phone;
            this.latitude = latitude;
            this.longitude = longitude;
            this.content = content;
            this.icon = icon;
            this.internalLink = internallink;
            this.externalLink = externallink;
    		this.packageName = packagename;
    	}

        public String type;

        public String title;

        public String subTitle;

        public String phone;

        public String content;

        public String icon;

        public String internalLink;

        public String externalLink;

        public String packageName;

        public double latitude;

        public double longitude;
    }

    public static class Survey
    {
        public Survey(String classify, String name)
        {
        	super();
        	systemClassify = classify;
        	systemName = name;
        }

        public String systemClassify;

        public String systemName;
    }

	public YellowPageCallerIdResult(String name, String classify, long timestamp, long period, int source)
	{
		// Period and source come straight from the caller; the mark count and VIP id are zero and
		// there are no slots or survey.
		this(name, classify, 0, timestamp, period, source, 0, null, null, false, null, null);
	}

	private YellowPageCallerIdResult(String name, String classify, int markedcount, long timestamp, long period, int source, long vipId, String vipMsg, String vipUrl,
			boolean verified, Survey survey, Slot[] slots)
	{
		super();
		this.name = name;
		this.classify = classify;
		this.markedCount = markedcount;
		// a zero timestamp means "now"
		this.timestamp = (timestamp == 0 ? System.currentTimeMillis() : timestamp);
		this.period = period;
		this.source = source;
		mVipId = vipId;
		this.vipMsg = vipMsg;
		this.vipUrl = vipUrl;
		this.verified = verified;
		this.survey = survey;
		this.slots = slots;
	}

	public YellowPageCallerIdResult(String name, String classify, int markedcount, long timestamp, long period, int source, long vipId, String vipMsg, String vipUrl,
			boolean verified)
	{
		this(name, classify, markedcount, timestamp, period, source, vipId, vipMsg, vipUrl, verified, null, null);
	}

	public YellowPageCallerIdResult(String name, String classify, long timestamp, long vipId, String vipMsg, String vipUrl)
	{
		// Offline results with VIP data get `PERIOD_FOREVER`, so they never expire.
		this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE.ordinal(), vipId, vipMsg, vipUrl, false, null, null);
	}

	public YellowPageCallerIdResult(String name, String classify, int markedcount, boolean verified, String systemClassify, String systemName, Slot[] slots)
	{
		// Timestamp 0 becomes the current time, so online results expire one week after
		// construction; the two system strings are wrapped in a new `Survey`.
		this(name, classify, markedcount, 0, PERIOD_ONE_WEEK, Source.ONLINE.ordinal(), 0, null, null, verified, new Survey(systemClassify, systemName), slots);
	}

	public YellowPageCallerIdResult(String name, String classify, int markedcount, boolean verified, Slot[] slots)
	{
		this(name, classify, markedcount, 0, PERIOD_ONE_WEEK, Source.ONLINE.ordinal(), 0, null, null, verified, null, slots);
	}

	public YellowPageCallerIdResult(String name, String classify, long timestamp)
	{
		this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE.ordinal(), 0, null, null, false, null, null);
	}

	public boolean isEmpty()
	{
		// Only results built with the `EMPTY` ordinal (0), which can only come through the
		// constructors that take `source`, count as empty.
		return Source.EMPTY.ordinal() == source;
	}

	public final boolean isVIP()
	{
		return getVIPId() != 0;
	}

	public final long getVIPId()
	{
		return mVipId;
	}

	public final long getPhotoId()
	{
		return getVIPId();
	}

	public boolean isExpired()
	{
		// With timestamp T and a one-week period, the result is expired from exactly T +
		// 604,800,000 ms on, because the test uses >=; a timestamp in the future gives a negative
		// elapsed time and so counts as fresh.
		return period != PERIOD_FOREVER && System.currentTimeMillis() - timestamp >= period;
	}
}
