/*
 * Holds the result of one caller-ID lookup for a phone number: display name, category, mark count,
 * optional VIP data and, for online results, a survey and slots. Each public constructor fills the
 * private all-field constructor with defaults for its kind of result: online results stay fresh
 * for one week and offline results never expire. The stored source is the Source constant minus
 * one, and isEmpty and the constructors share this zero-based encoding. isExpired compares the
 * creation time with the period so callers know when to look the number up again.
 */
package com.daltedex.smartdialer.yellowpage.callerid;

public class YellowPageCallerIdResult {
  /**
   * A result with this period is never reported as stale by isExpired.
   */
  public static final long PERIOD_FOREVER = -1;
  public static final long PERIOD_ONE_HOURE = 1000 * 60 * 60;
  /**
   * 3,600,000 ms times 168 hours gives 604,800,000 ms.
   */
  public static final long PERIOD_ONE_WEEK = PERIOD_ONE_HOURE * 24 * 7;
  public final String name;
  public final int markedCount;
  public final String classify;
  public final long timestamp;
  public final long period;
  /**
   * Zero-based: Source.EMPTY is stored as 0, OFFLINE as 1, ONLINE as 2 and CUSTOMIZED as 3.
   */
  public final int source;
  /**
   * Zero means no VIP; isVIP and getPhotoId both read this value.
   */
  private final long mVipId;
  public final String vipMsg;
  public final String vipUrl;
  public final boolean verified;
  public final Survey survey;
  public final Slot[] slots;


  public YellowPageCallerIdResult(String name, String classify, long timestamp, long period, int source) {
    // This constructor and the next store source as given, with no minus-one shift, so pass
    // Source.X - 1 to keep isEmpty consistent.
    this(name, classify, 0, timestamp, period, source, 0, null, null, false, null, null);
  }
  public YellowPageCallerIdResult(String name, String classify, int markedCount, long timestamp, long period, int source, long id, String vipMsg, String vipUrl, boolean verified) {
    this(name, classify, markedCount, timestamp, period, source, id, vipMsg, vipUrl, verified, null, null);
  }
  private YellowPageCallerIdResult(String name, String classify, int markedCount, long timestamp, long period, int source, long id, String vipMsg, String vipUrl, boolean verified, Survey survey, Slot[] slots) {
    this.name = name;
    this.classify = classify;
    this.markedCount = markedCount;
    // A timestamp of 0 stands for "now", so the online constructors, which pass 0, stamp the
    // creation time.
    this.timestamp = timestamp == 0 ? System.currentTimeMillis() : timestamp;
    this.period = period;
    this.source = source;
    this.mVipId = id;
    this.vipMsg = vipMsg;
    this.vipUrl = vipUrl;
    this.verified = verified;
    this.survey = survey;
    this.slots = slots;
  }
  public YellowPageCallerIdResult(String name, String classify, int markedCount, boolean verified, String title, String content, Slot[] slots) {
    this(name, classify, markedCount, 0, PERIOD_ONE_WEEK, Source.ONLINE - 1, 0, null, null, verified, new Survey(title, content), slots);
  }
  public YellowPageCallerIdResult(String name, String classify, int markedCount, boolean verified, Slot[] slots) {
    this(name, classify, markedCount, 0, PERIOD_ONE_WEEK, Source.ONLINE - 1, 0, null, null, verified, null, slots);
  }
  public YellowPageCallerIdResult(String name, String classify, long timestamp) {
    this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE - 1, 0, null, null, false, null, null);
  }
  public YellowPageCallerIdResult(String name, String classify, long timestamp, long id, String vipMsg, String vipUrl) {
    this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE - 1, id, vipMsg, vipUrl, false, null, null);
  }
  public boolean isEmpty() {
    return Source.EMPTY - 1 == source;
  }
  public final boolean isVIP() {
    return getVIPId() != 0;
  }
  public final long getVIPId() {
    return mVipId;
  }
  /**
   * The photo is keyed by the VIP id, so a non-VIP result returns 0.
   */
  public final long getPhotoId() {
    return getVIPId();
  }
  public boolean isExpired() {
    if (PERIOD_FOREVER == period)
      return false;
    // Example: an online result made at time t and checked at t + 604,800,000 ms counts as
    // expired, because the test is inclusive.
    return System.currentTimeMillis() - timestamp >= period;
  }
  public static final class Source {
    public static final int EMPTY      = 1;
    public static final int OFFLINE    = 2;
    public static final int ONLINE     = 3;
    public static final int CUSTOMIZED = 4;
    private static final int[] VALUES = {EMPTY, OFFLINE, ONLINE, CUSTOMIZED};

    public static int[] values() {
      // Returns a copy so callers cannot change the shared array.
      return VALUES.clone();
    }
  }
  public static final class Slot {
    public String title;
    public String subtitle;
    public String description;
    public String address;
    public String phone;
    public String category;
    public String tag;
    public String url;
    public String imageUrl;
    public double latitude;
    public double longitude;
    private Slot(String title, String address, String phone, String category, String url, String imageUrl, String tag, String subtitle, String description, double latitude, double longitude) {
      this.title = title;
      this.address = address;
      this.phone = phone;
      this.category = category;
      this.latitude = latitude;
      this.longitude = longitude;
      this.url = url;
      this.imageUrl = imageUrl;
      this.tag = tag;
      this.subtitle = subtitle;
      this.description = description;
    }
  }
  public static final class Survey {
    public String title;
    public String content;
    public Survey(String title, String content) {
      this.title = title;
      this.content = content;
    }
  }
}
