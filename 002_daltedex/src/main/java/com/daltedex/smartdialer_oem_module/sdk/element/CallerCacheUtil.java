/*
 * Looks up caller identification for phone numbers through three layers: an in-memory LRU keyed by
 * normalized number, two content-provider tables, and either an online phone service or an offline
 * yellow-page engine. queryCallerIdDetail and queryCallerIdDetailEx pick the order of those layers
 * from a strategy number, write fresh results back to the table and the LRU, and re-fetch a record
 * found to be expired. Nested arrays (extra services, advertisements, promotions, grades, survey)
 * are stored as JSON strings in table columns and parsed back on read. initialize must run before
 * any query, because it sets the static context, service, resolver and caches and loads two gzip
 * maps from number to logo id; deinitialize clears all of them. The two online lookups also share
 * two static extra-service arrays, which each call resets and then refills from the response.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneservice.netservice.AdvertisementEntity;
import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.phoneservice.netservice.ExtraServiceEntity;
import com.daltedex.phoneservice.netservice.GradeEntity;
import com.daltedex.phoneservice.netservice.PromotionInfoEntity;
import com.daltedex.phoneservice.netservice.SurveyInfoEntity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.model.provider.CallerIdDetailExProvider;
import com.daltedex.smartdialer.model.provider.CallerIdDetailProvider;
import com.daltedex.smartdialer.phoneservice.PhoneService;
import com.daltedex.smartdialer.utils.LogoUtil;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.debug.TLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares one pair of LRU caches, one resolver,
 * one pair of logo maps and one pair of extra-service arrays. Calling any lookup before
 * initialize, or after deinitialize, leaves mCR and mContext null.
 */
public class CallerCacheUtil {
    private static Context mContext = null;
    private static PhoneService mPhoneService = null;
    private static ContentResolver mCR = null;
    /**
     * Services from the most recent online response whose type is not coupon, deal or website.
     * splitExtraServices fills this, clearExtraServices empties it, and the CallerIdDetail built
     * right after a response takes it as its static services.
     */
    private static ExtraService[] mOfflineExtraServices = null;
    /**
     * Services from the most recent online response whose type is coupon, deal or website. The
     * CallerIdDetailEx built right after a response takes this array, and it is stored in the
     * extra_services column rather than extra_services_off.
     */
    private static ExtraService[] mOnlineExtraServices = null;

    /**
     * Both caches are keyed by the normalized number, the same value used as _id in the provider
     * tables, so a cache key and a row always refer to the same number.
     */
    private static LruCache<String, CallerIdDetail> sCacheCallerIdDetail = null;
    private static LruCache<String, CallerIdDetailEx> sCacheCallerIdDetailEx = null;

    public static void initialize(Context ctx, PhoneService phoneService) {
        mContext = ctx;
        mPhoneService = phoneService;
        mCR = mContext.getContentResolver();
        // maxMemory is in bytes, so this gives kilobytes, and one eighth of it becomes the cache
        // limit. For a 256 MB heap: 268435456 / 1024 = 262144, then 262144 / 8 = 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        // LruCache is created without overriding sizeOf, so each entry counts as one and cacheSize
        // acts as an entry limit. With the 32768 above, each cache evicts its least recently used
        // record once it holds more than 32768 numbers.
        sCacheCallerIdDetail = new LruCache<String, CallerIdDetail>(cacheSize);
        sCacheCallerIdDetailEx = new LruCache<String, CallerIdDetailEx>(cacheSize);
        // Has to run after mContext is assigned, since the map loader opens files and assets
        // through it.
        initCallerIdMap();
    }

    /**
     * Drops every static reference so the context and service can be released. The caches are
     * emptied before being nulled, and the logo maps go too, so initialize must be called again
     * before any further lookup.
     */
    public static void deinitialize() {
        mContext = null;
        mPhoneService = null;
        mCR = null;
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;
        if (sCacheCallerIdDetail != null) {
            sCacheCallerIdDetail.evictAll();
        }
        if (sCacheCallerIdDetailEx != null) {
            sCacheCallerIdDetailEx.evictAll();
        }
        sCacheCallerIdDetail = null;
        sCacheCallerIdDetailEx = null;
        callerIdMap = null;
        smsCallerIdMap = null;
    }

    /**
     * Writes one CallerIdDetailEx row keyed by the normalized number. It returns nothing, and any
     * provider failure is only printed, so callers cannot tell whether the row was stored.
     */
    private static void updateCallerIdDetailExDB(String key, CallerIdDetailEx callerIdDetailEx, boolean isUpdate) {
        // With the ENABLE_CALLERID_DB preference off, nothing is written, so every later lookup
        // for the number misses the table and goes back to the service.
        if (!PrefUtil.getKeyBoolean("ENABLE_CALLERID_DB")) {
            return;
        }
        ContentValues values = new ContentValues();
        // Each nested array becomes a JSON string, and a null array becomes the empty string,
        // which the matching convertString2 method turns back into null on read.
        values.put("extra_services", convertExtraServices2String(callerIdDetailEx.getDynamicServices()));
        values.put("advertisement", convertAdvertisement2String(callerIdDetailEx.getAdvertisements()));
        values.put("promotion", convertPromotion2String(callerIdDetailEx.getPromotionInfos()));
        values.put("grade", convertGrade2String(callerIdDetailEx.getGrades()));
        values.put("survey", convertSurvey2String(callerIdDetailEx.getSurvey()));

        // A null tracking id is stored as the empty string, so after a round trip through the
        // table it comes back as an empty string, not null.
        values.put("tracking_id", callerIdDetailEx.getTrackingId() != null ? callerIdDetailEx.getTrackingId() : EMPTY_STR);
        values.put("source", callerIdDetailEx.getSource());
        values.put("period", callerIdDetailEx.getPeriod());
        values.put("timestamp", callerIdDetailEx.getCreateTime());

        // The normalized number is the primary key that queryCachedCallerIdDetailEx matches with
        // "_id = ?".
        values.put("_id", key);
        try {
            // isUpdate is decided by the caller. An update that matches no row writes nothing and
            // does not fall back to insert. An insert for an _id that is already present may raise
            // SQLiteConstraintException, which is printed and otherwise ignored.
            if (isUpdate) {
                mCR.update(CallerIdDetailExProvider.CONTENT_URI, values, "_id = ?", new String[]{key});
            } else {
                mCR.insert(CallerIdDetailExProvider.CONTENT_URI, values);
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the provider reports a write: update must touch at least one row, and
     * insert must return a non-null Uri. It returns false when the ENABLE_CALLERID_DB preference
     * is off, when nothing was written, or on any exception.
     */
    public static boolean updateCallerIdDetailDB(String normalizedNumber, CallerIdDetail callerIdDetail, boolean isUpdate) {
        if (!PrefUtil.getKeyBoolean("ENABLE_CALLERID_DB")) {
            Log.e("nick", "PrefKeys.ENABLE_CALLERID_DB false");
            return false;
        }
        if (TLog.DBG) {
            Log.e("nick", "updateCallerIdDetailDB: " + normalizedNumber);
        }
        ContentValues values = new ContentValues();
        values.put("version", callerIdDetail.getVersion());
        // Null strings are stored as the empty string, so queryCachedCallerIdDetail reads them
        // back as "" rather than null. For example, a marked record created with a null classify
        // comes back with classify "".
        values.put("number", callerIdDetail.getNumber() != null ? callerIdDetail.getNumber() : EMPTY_STR);
        values.put("name", callerIdDetail.getName() != null ? callerIdDetail.getName() : EMPTY_STR);
        values.put("classify", callerIdDetail.getClassify() != null ? callerIdDetail.getClassify() : EMPTY_STR);
        values.put("marked_count", callerIdDetail.getMarkedCount());
        // Booleans are stored as the text "true" or "false"; the reader compares with
        // "true".equals, so any other value, null included, reads as false.
        values.put("vip", String.valueOf(callerIdDetail.isVip()));
        values.put("verified", String.valueOf(callerIdDetail.isVerified()));
        // Only the logo URL and the logo file name are stored. The local logo path is rebuilt from
        // logo_name on every read, so a logo file that moves keeps resolving.
        values.put("logo_url", callerIdDetail.getLogoUrl() != null ? callerIdDetail.getLogoUrl().toString() : EMPTY_STR);
        values.put("logo_name", callerIdDetail.getLogoName() != null ? callerIdDetail.getLogoName() : EMPTY_STR);
        values.put("slogan", callerIdDetail.getSlogan() != null ? callerIdDetail.getSlogan() : EMPTY_STR);
        values.put("warning_message", callerIdDetail.getWarningMessage() != null ? callerIdDetail.getWarningMessage() : EMPTY_STR);
        // The static (offline-type) services go into extra_services_off. The online-type ones live
        // in the separate CallerIdDetailEx table under extra_services.
        values.put("extra_services_off", convertExtraServices2String(callerIdDetail.getStaticServices()));
        values.put("popular_info", callerIdDetail.getPopularInfo() != null ? callerIdDetail.getPopularInfo() : EMPTY_STR);

        values.put("tracking_id", callerIdDetail.getTrackingId() != null ? callerIdDetail.getTrackingId() : EMPTY_STR);
        values.put("source", callerIdDetail.getSource());
        values.put("period", callerIdDetail.getPeriod());
        values.put("timestamp", callerIdDetail.getCreateTime());

        values.put("_id", normalizedNumber);
        try {
            if (isUpdate) {
                if (TLog.DBG) {
                    Log.e("nick", "updateCallerIdDetailDB update: " + normalizedNumber);
                }
                int i = mCR.update(CallerIdDetailProvider.CONTENT_URI, values, "_id = ?", new String[]{normalizedNumber});
                // update returns the number of rows changed. Zero means no row had this _id, and
                // the method reports failure instead of inserting.
                if (i <= 0) {
                    Log.e("nick", "mCR.update false");
                    return false;
                }
                return true;
            } else {
                if (TLog.DBG) {
                    Log.e("nick", "updateCallerIdDetailDB insert: " + normalizedNumber);
                }
                Uri uri = mCR.insert(CallerIdDetailProvider.CONTENT_URI, values);
                if (uri != null) {
                    return true;
                }
                Log.e("nick", "mCR.insert false");
                return false;
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads CallerIdDetail rows from the provider table and rebuilds each object, including its
     * parsed extra services. On any exception it returns the rows built so far, possibly none; it
     * never returns null, so callers may check size() directly.
     */
    public static List<CallerIdDetail> queryCachedCallerIdDetail(String key) {
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        Cursor c = null;
        List<CallerIdDetail> result = new ArrayList<CallerIdDetail>();
        try {
            // An empty or null key drops the selection and returns every row in the table, not a
            // single number.
            if (TextUtils.isEmpty(key)) {
                c = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                        null, null, null, null);
            } else {
                c = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                        null,
                        "_id = ?",
                        new String[]{normalizedNumber},
                        null);
            }
            // getCount() and moveToFirst() are both checked so an empty or null cursor leaves the
            // result list empty.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    long version = c.getLong(c.getColumnIndex("version"));
                    String number = c.getString(c.getColumnIndex("number"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String classify = c.getString(c.getColumnIndex("classify"));
                    int markedCount = c.getInt(c.getColumnIndex("marked_count"));
                    String vip = c.getString(c.getColumnIndex("vip"));
                    String verified = c.getString(c.getColumnIndex("verified"));
                    String logoUrlStr = c.getString(c.getColumnIndex("logo_url"));
                    String logoName = c.getString(c.getColumnIndex("logo_name"));
                    String slogan = c.getString(c.getColumnIndex("slogan"));
                    String warningMessage = c.getString(c.getColumnIndex("warning_message"));
                    String popularInfo = c.getString(c.getColumnIndex("popular_info"));
                    String extraServicesStr = c.getString(c.getColumnIndex("extra_services_off"));

                    String trackingId = c.getString(c.getColumnIndex("tracking_id"));
                    int source = c.getInt(c.getColumnIndex("source"));
                    long period = c.getLong(c.getColumnIndex("period"));
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));

                    // Only the exact text "true" maps to true, which matches how
                    // updateCallerIdDetailDB writes these columns with String.valueOf.
                    boolean isVip = "true".equals(vip);
                    boolean isVerified = "true".equals(verified);
                    // The path is recomputed from the stored logo name rather than read from the
                    // table.
                    String logoPath = LogoUtil.getLogoPath(mContext, logoName);
                    // The empty string written for a missing URL is turned back into a null Uri
                    // here.
                    Uri logoUrl = TextUtils.isEmpty(logoUrlStr) ? null : Uri.parse(logoUrlStr);
                    ExtraService[] extraServices = convertString2ExtraService(extraServicesStr);
                    CallerIdDetail ret = new CallerIdDetail(version, number, name, classify, logoName, logoPath, logoUrl, slogan,
                            warningMessage, popularInfo, isVip, isVerified, markedCount, extraServices, trackingId, source, period, timestamp);
                    result.add(ret);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A failure partway through the cursor keeps the objects already added, and the
            // finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Same read pattern as queryCachedCallerIdDetail but for the extended table, and always
     * filtered by the normalized number. Any JSON column that fails to parse comes back null or
     * partly filled rather than failing the row.
     */
    private static List<CallerIdDetailEx> queryCachedCallerIdDetailEx(String key) {
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        Cursor c = null;
        List<CallerIdDetailEx> result = new ArrayList<CallerIdDetailEx>();
        try {
            c = mCR.query(CallerIdDetailExProvider.CONTENT_URI,
                    null,
                    "_id = ?",
                    new String[]{normalizedNumber},
                    null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    String advertisementsStr = c.getString(c.getColumnIndex("advertisement"));
                    String extraServicesStr = c.getString(c.getColumnIndex("extra_services"));
                    String promotionsStr = c.getString(c.getColumnIndex("promotion"));
                    String gradesStr = c.getString(c.getColumnIndex("grade"));
                    String surveyStr = c.getString(c.getColumnIndex("survey"));
                    String trackingId = c.getString(c.getColumnIndex("tracking_id"));
                    int source = c.getInt(c.getColumnIndex("source"));
                    long period = c.getLong(c.getColumnIndex("period"));
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));

                    ExtraService[] extraServices = convertString2ExtraService(extraServicesStr);
                    Advertisement[] advertisements = convertString2Advertisement(advertisementsStr);
                    PromotionInfo[] promotions = convertString2Promotion(promotionsStr);
                    Grade[] grades = convertString2Grade(gradesStr);
                    SurveyInfo survey = convertString2Survey(surveyStr);
                    CallerIdDetailEx ret = new CallerIdDetailEx(extraServices, grades, promotions, advertisements, survey, trackingId, source, period, timestamp);
                    result.add(ret);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Asks the phone service about one number, builds a CallerIdDetail from the first entry of the
     * response, writes it to the table and returns it. It returns null when the service is absent
     * or returns null; an empty response is turned into an EMPTY-source record instead. The
     * callback is passed in but not used by this method.
     */
    private static CallerIdDetail queryOnlineCallerIdDetail(int countryCode, String key, boolean isUpdate, IDownloadCallback callback) {
        if (mPhoneService == null) {
            if (TLog.DBG) {
                TLog.e("nick", "mPhoneService is null");
            }
            return null;
        }

        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        // The plus sign is percent-encoded as %2B before the number is handed to the service. The
        // normalized number above, not this string, is used as the table key.
        String[] numbers = new String[]{key.replace("+", "%2B")};


        final CallerIdDetailEntity[] ret = mPhoneService.queryCallerId(countryCode, numbers, true);

        // The shared extra-service arrays are cleared before the response is checked, so a failed
        // or empty lookup cannot hand the previous number's services to this number's record.
        clearExtraServices();
        if (ret == null) {
            if (TLog.DBG) {
                TLog.e("nick", "online null");
            }
            return null;
        }

        // A response with no entry is still stored, as an EMPTY-source record with version -1 and
        // marked count -1. This lets the table answer the next lookup without asking the service
        // again until the record expires.
        if (ret.length == 0 || ret[0] == null) {
            if (TLog.DBG) {
                TLog.e("nick", "online not find");
            }
            // The lifetime for online records comes from the expired_time_calling preference,
            // while offline ones use fixed periods.
            long period = PrefUtil.getKeyLong("expired_time_calling");
            CallerIdDetail callerIdDetail = new CallerIdDetail(
                    -1,
                    key,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false,
                    -1,
                    null,
                    null,
                    CallerIdDetail.Source.EMPTY.ordinal(),
                    period,
                    System.currentTimeMillis());
            updateCallerIdDetailDB(normalizedNumber, callerIdDetail, isUpdate);
            return callerIdDetail;

        } else if (ret[0] != null) {
            if (TLog.DBG) {
                TLog.e("nick", "online find");
            }
            CallerIdDetailEntity callerid = ret[0];
            ExtraService[] mExtraServices = null;
            ExtraServiceEntity[] extraservices = callerid.getExtraServices();
            if (extraservices != null) {
                final int length = extraservices.length;
                mExtraServices = new ExtraService[length];
                for (int j = 0; j < length; j++) {
                    ExtraServiceEntity tmp = extraservices[j];
                    if (tmp == null) {
                        continue;
                    }
                    final String type = tmp.getType();
                    // Services of type website or deal are kept only when the INIT_TOUCHLIFE
                    // preference is on and the page activity resolves on the device. Otherwise
                    // their slot in mExtraServices stays null, and splitExtraServices later skips
                    // it.
                    boolean needOpenLinkWithWebview = (type.equals("website") || type.equals("deal"));
                    Intent intent = null;
                    if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
                        intent = new Intent(mContext, TouchLifePageActivity.class);
                    }
                    // Every other type is always kept. A service is built with the number the
                    // response reports, not the number that was queried.
                    if (!needOpenLinkWithWebview || (intent != null && IntentUtil.hasActivityResolver(mContext, intent))) {
                        mExtraServices[j] = new ExtraService(mContext, callerid.getNumber(), tmp);
                    }
                }
                // Refills mOfflineExtraServices and mOnlineExtraServices from this response. When
                // the response has no services, both stay null from clearExtraServices.
                splitExtraServices(mExtraServices);
            }

            long period = PrefUtil.getKeyLong("expired_time_calling");

            String logoUrl = null;
            String logoName = null;
            String logoPath = null;

            if (ret[0].getLogoUrl() != null) {
                logoUrl = ret[0].getLogoUrl().toString();
            }

            // With logo download enabled and a logo URL present, the file name is everything after
            // the last slash. A URL ending in /img/shop.png gives logoName "shop.png". Otherwise
            // the bundled logo map is tried.
            if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_LOGO_DOWNLOAD") && logoUrl != null) {
                logoName = logoUrl.substring(logoUrl.lastIndexOf('/') + 1);
                logoPath = LogoUtil.getLogoPath(mContext, logoName);
            } else {
                if (TLog.DBG) {
                    TLog.e("nick", "normalized: " + normalizedNumber);
                }
                // Fallback to the bundled map. A number mapped to id 42 gets the logo name
                // "YELLOWPAGE_42.jpg", whose path LogoUtil resolves.
                if (callerIdMap != null && callerIdMap.containsKey(normalizedNumber)) {
                    logoName = "YELLOWPAGE_" + callerIdMap.get(normalizedNumber) + ".jpg";
                    logoPath = LogoUtil.getLogoPath(mContext, logoName);
                }
            }

            // The record takes the static field mOfflineExtraServices that splitExtraServices just
            // filled, so only non-coupon, non-deal, non-website services are attached to it.
            CallerIdDetail callerIdDetail = new CallerIdDetail(
                    ret[0].getVersion(),
                    ret[0].getNumber(),
                    ret[0].getName(),
                    ret[0].getClassify(),
                    logoName,
                    logoPath,
                    ret[0].getLogoUrl(),
                    ret[0].getSlogan(),
                    ret[0].getWarningMessage(),
                    ret[0].getPopularInfo(),
                    ret[0].isVip(),
                    ret[0].isVerified(),
                    ret[0].getMarkedCount(),
                    mOfflineExtraServices,
                    ret[0].getTrackingId(),
                    CallerIdDetail.Source.ONLINE.ordinal(),
                    period,
                    System.currentTimeMillis());

            // The record is returned whatever the outcome of the write. The write step is skipped
            // entirely when the database preference is off.
            updateCallerIdDetailDB(normalizedNumber, callerIdDetail, isUpdate);
            return callerIdDetail;
        }

        return null;
    }

    /**
     * Looks the number up in the offline TEngine. A hit is stored in the table and returned; a
     * miss returns an EMPTY-source record that is never stored, so each later lookup asks the
     * engine again.
     */
    public static CallerIdDetail queryOfflineCallerIdDetail(String key, boolean isUpdate) {
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        if (TLog.DBG) {
            TLog.e("nick", "normalized: " + normalizedNumber);
        }
        YellowPageCallerIdResult tmp = null;
        // When the engine is not initialized, the number is treated exactly like a miss.
        if (TEngine.isInitialized()) {
            tmp = TEngine.getInst().getCallerIdResult(normalizedNumber);
        }
        if (tmp != null) {
            if (TLog.DBG) {
                TLog.e("nick", "offline find");
            }
            String logoName = null;
            String logoPath = null;
            if (callerIdMap != null && callerIdMap.containsKey(normalizedNumber)) {
                logoName = "YELLOWPAGE_" + callerIdMap.get(normalizedNumber) + ".jpg";
                logoPath = LogoUtil.getLogoPath(mContext, logoName);
            }
            // Offline hits take a lifetime of 1000 * 24 * 3600 = 86,400,000, one day in
            // milliseconds, matching the System.currentTimeMillis() creation time stored beside
            // it. Their logo can only come from the bundled map.
            CallerIdDetail callerIdDetail = new CallerIdDetail(
                    key,
                    tmp.name,
                    tmp.classify,
                    logoName,
                    logoPath,
                    tmp.isVIP(),
                    tmp.verified,
                    tmp.markedCount,
                    CallerIdDetail.Source.OFFLINE.ordinal(),
                    1000 * 24 * 3600,
                    System.currentTimeMillis());
            updateCallerIdDetailDB(normalizedNumber, callerIdDetail, isUpdate);
            return callerIdDetail;
        } else {
            if (TLog.DBG) {
                TLog.e("nick", "offline not find");
            }
            // A miss gets a lifetime of 1000 * 3600 = 3,600,000, one hour in milliseconds. It is
            // returned without being written to the table.
            CallerIdDetail callerIdDetail = new CallerIdDetail(
                    key,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false,
                    0,
                    CallerIdDetail.Source.EMPTY.ordinal(),
                    1000 * 3600,
                    System.currentTimeMillis());
            return callerIdDetail;
        }
    }

    /**
     * Requests the same service response as queryOnlineCallerIdDetail but builds the extended
     * record: survey, grades, promotions, advertisements and online-type extra services. The
     * record is stored in the extended table and returned, or null is returned when the service is
     * absent or replies null.
     */
    public static CallerIdDetailEx queryOnlineCallerIdDetailEx(int countryCode, String key, boolean isUpdate) {
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();

        if (mPhoneService == null) {
            if (TLog.DBG) {
                TLog.e("nick", "mPhoneService is null");
            }
            return null;
        }

        // Same percent-encoding of the plus sign as in queryOnlineCallerIdDetail.
        String[] numbers = new String[]{key.replace("+", "%2B")};

        final CallerIdDetailEntity[] ret = mPhoneService.queryCallerId(countryCode, numbers, true);

        clearExtraServices();
        if (ret == null) {
            if (TLog.DBG) {
                TLog.e("nick", "online null");
            }
            return null;
        }

        // With no entry in the response, an EMPTY-source record with a one-day lifetime is stored,
        // so later lookups hit the table until it expires.
        if (ret.length == 0 || ret[0] == null) {
            if (TLog.DBG) {
                TLog.e("nick", "online not find");
            }
            CallerIdDetailEx callerIdDetailEx = new CallerIdDetailEx(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    CallerIdDetail.Source.EMPTY.ordinal(),
                    1000 * 24 * 3600,
                    System.currentTimeMillis());
            updateCallerIdDetailExDB(normalizedNumber, callerIdDetailEx, isUpdate);
            return callerIdDetailEx;
        } else if (ret[0] != null) {
            if (TLog.DBG) {
                TLog.e("nick", "online find");
            }
            CallerIdDetailEntity callerid = ret[0];
            PromotionInfo[] mPromotionInfos = null;
            Advertisement[] mAdvertisements = null;
            Grade[] mGrades = null;
            SurveyInfo mSurvey = null;

            // Each part is converted only when the response carries it. An absent part stays null,
            // and so does its column after storing.
            SurveyInfoEntity survey = callerid.getSurvey();
            if (survey != null) {
                mSurvey = new SurveyInfo(survey.getName(), survey.getClassify());
            }

            GradeEntity[] grades = callerid.getGrade();
            if (grades != null) {
                final int length = grades.length;
                // Null entries in the response leave null slots in the array. The convert2String
                // methods skip them, so the stored JSON array is shorter than this array.
                mGrades = new Grade[length];
                for (int j = 0; j < length; j++) {
                    GradeEntity tmp = grades[j];
                    if (tmp == null) {
                        continue;
                    }
                    mGrades[j] = new Grade(tmp.getType(), tmp.getRating(), tmp.getParams(), tmp.getTrackingId());
                }
            }

            PromotionInfoEntity[] promotionInfos = callerid.getPromotionInfo();
            if (promotionInfos != null) {
                final int length = promotionInfos.length;
                mPromotionInfos = new PromotionInfo[length];
                for (int j = 0; j < length; j++) {
                    PromotionInfoEntity tmp = promotionInfos[j];
                    if (tmp == null) {
                        continue;
                    }
                    mPromotionInfos[j] = new PromotionInfo(tmp.getShortTip(), tmp.getLongTip(), tmp.preferredColor(), tmp.getTrackingId());
                }
            }

            AdvertisementEntity[] advertisements = callerid.getAdvertisements();
            if (advertisements != null) {
                final int length = advertisements.length;
                mAdvertisements = new Advertisement[length];
                for (int j = 0; j < length; j++) {
                    AdvertisementEntity tmp = advertisements[j];
                    if (tmp == null) {
                        continue;
                    }
                    mAdvertisements[j] = new Advertisement(mContext, tmp);
                }
            }

            ExtraService[] mExtraServices = null;
            ExtraServiceEntity[] extraservices = callerid.getExtraServices();
            if (extraservices != null) {
                final int length = extraservices.length;
                mExtraServices = new ExtraService[length];
                for (int j = 0; j < length; j++) {
                    ExtraServiceEntity tmp = extraservices[j];
                    if (tmp == null) {
                        continue;
                    }
                    final String type = tmp.getType();
                    boolean needOpenLinkWithWebview = (type.equals("website") || type.equals("deal"));
                    Intent intent = null;
                    if (PrefUtil.getKeyBoolean("INIT_TOUCHLIFE")) {
                        intent = new Intent(mContext, TouchLifePageActivity.class);
                    }
                    if (!needOpenLinkWithWebview || (intent != null && IntentUtil.hasActivityResolver(mContext, intent))) {
                        mExtraServices[j] = new ExtraService(mContext, callerid.getNumber(), tmp);
                    }
                }
                splitExtraServices(mExtraServices);
            }

            CallerIdDetailEx callerIdDetailEx;

            // When the response carries none of the five parts, the record is stored as EMPTY
            // without a tracking id, the same as a number the service did not find.
            if (survey == null && grades == null && promotionInfos == null && advertisements == null && extraservices == null) {
                callerIdDetailEx = new CallerIdDetailEx(
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        CallerIdDetail.Source.EMPTY.ordinal(),
                        1000 * 24 * 3600,
                        System.currentTimeMillis());
            } else {
                // Takes mOnlineExtraServices, the coupon, deal and website services that
                // splitExtraServices just set. If the response had no services, this is null.
                callerIdDetailEx = new CallerIdDetailEx(
                        mOnlineExtraServices,
                        mGrades,
                        mPromotionInfos,
                        mAdvertisements,
                        mSurvey,
                        ret[0].getTrackingId(),
                        CallerIdDetail.Source.ONLINE.ordinal(),
                        1000 * 24 * 3600,
                        System.currentTimeMillis());
            }
            updateCallerIdDetailExDB(normalizedNumber, callerIdDetailEx, isUpdate);
            return callerIdDetailEx;
        }
        return null;
    }

    /**
     * Never consults any engine. It always returns an EMPTY-source record with a one-day lifetime
     * and writes nothing to the table.
     */
    private static CallerIdDetailEx queryOfflineCallerIdDetailEx(String key, boolean isUpdate) {
        if (TLog.DBG) {
            TLog.e("nick", "offline not find");
        }
        CallerIdDetailEx callerIdDetailEx = new CallerIdDetailEx(
                null,
                null,
                null,
                null,
                null,
                null,
                CallerIdDetail.Source.EMPTY.ordinal(),
                1000 * 24 * 3600,
                System.currentTimeMillis());
        return callerIdDetailEx;
    }

    /**
     * Returns the empty string for a missing key. A present value goes through String.valueOf, so
     * a JSON null comes back as the text "null" and a number as its decimal text.
     */
    private static String getStringValue(JSONObject jso, String key) throws JSONException {
        if (jso.has(key)) {
            return String.valueOf(jso.get(key));
        }
        return EMPTY_STR;
    }

    /**
     * Serializes services to a JSON array of objects using the KEY_ constants. put(index, ...)
     * keeps each object at the same position as its service, and a null array gives the empty
     * string.
     */
    private static String convertExtraServices2String(ExtraService[] extraServices) {
        if (extraServices == null) {
            return EMPTY_STR;
        }
        try {
            JSONArray extraServiceArray = new JSONArray();
            final int extraNum = extraServices.length;
            for (int index = 0; index < extraNum; index++) {
                JSONObject jsObj = new JSONObject();
                jsObj.put(KEY_TYPE, extraServices[index].getType());
                jsObj.put(KEY_TITLE, extraServices[index].getTitle());
                // A null icon or navigation URL is written as the empty string, which the reader
                // passes back as an empty URL string.
                jsObj.put(KEY_ICONURL, extraServices[index].getIconUrl() != null ? extraServices[index].getIconUrl().toString() : EMPTY_STR);
                jsObj.put(KEY_PHONENUMBER, extraServices[index].getPhoneNumber());
                jsObj.put(KEY_QUERYNUMBER, extraServices[index].getQueryNumber());
                jsObj.put(KEY_SMSCONTENT, extraServices[index].getSmsContent());
                jsObj.put(KEY_NAVURL, extraServices[index].getNavigationUrl() != null ? extraServices[index].getNavigationUrl().toString() : EMPTY_STR);
                jsObj.put(KEY_TRACKINGID, extraServices[index].getTrackingId());
                extraServiceArray.put(index, jsObj);
            }
            return extraServiceArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STR;
        }
    }

    /**
     * Serializes advertisements the same way, but null entries are skipped, so positions in the
     * stored array can differ from the input.
     */
    private static String convertAdvertisement2String(Advertisement[] advertisements) {
        if (advertisements == null) {
            return EMPTY_STR;
        }
        try {
            JSONArray advertisementsArray = new JSONArray();
            final int advertisementsNum = advertisements.length;
            for (int index = 0; index < advertisementsNum; index++) {
                if (advertisements[index] == null) {
                    continue;
                }
                JSONObject jsObj = new JSONObject();
                jsObj.put(KEY_TITLE, advertisements[index].getTitle());
                jsObj.put(KEY_SUBTITILE, advertisements[index].getSubTitle());
                jsObj.put(KEY_SCENARIO, advertisements[index].getScenarios());
                jsObj.put(KEY_LARGEIMAGE, advertisements[index].getLargeImageUrl());
                jsObj.put(KEY_SMALLIMAGE, advertisements[index].getSmallImageUrl());
                jsObj.put(KEY_NAVURL, advertisements[index].getNavigationUrl());
                jsObj.put(KEY_TRACKINGID, advertisements[index].getTrackingId());
                advertisementsArray.put(jsObj);
            }
            return advertisementsArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STR;
        }
    }

    /**
     * Serializes promotions; the preferred colour is stored as a JSON number, and null entries are
     * skipped.
     */
    private static String convertPromotion2String(PromotionInfo[] promotionInfos) {
        if (promotionInfos == null) {
            return EMPTY_STR;
        }
        try {
            JSONArray promotionInfosArray = new JSONArray();
            final int promotionInfosNum = promotionInfos.length;
            for (int index = 0; index < promotionInfosNum; index++) {
                if (promotionInfos[index] == null) {
                    continue;
                }
                JSONObject jsObj = new JSONObject();
                jsObj.put(KEY_LONGTIP, promotionInfos[index].getLongTip());
                jsObj.put(KEY_SHORTTIP, promotionInfos[index].getShortTip());
                jsObj.put(KEY_COLOR, promotionInfos[index].preferredColor());
                jsObj.put(KEY_TRACKINGID, promotionInfos[index].getTrackingId());
                promotionInfosArray.put(jsObj);
            }
            return promotionInfosArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STR;
        }
    }

    /**
     * Serializes grades, skipping null entries. Type, param, rating and tracking id are written
     * under the KEY_ constants.
     */
    private static String convertGrade2String(Grade[] grades) {
        if (grades == null) {
            return EMPTY_STR;
        }
        try {
            JSONArray promotionInfosArray = new JSONArray();
            final int gradesNum = grades.length;
            for (int index = 0; index < gradesNum; index++) {
                if (grades[index] == null) {
                    continue;
                }
                JSONObject jsObj = new JSONObject();
                jsObj.put(KEY_TYPE, grades[index].getType());
                jsObj.put(KEY_PARAM, grades[index].getParams());
                jsObj.put(KEY_RATING, grades[index].getRating());
                jsObj.put(KEY_TRACKINGID, grades[index].getTrackingId());
                promotionInfosArray.put(jsObj);
            }
            return promotionInfosArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STR;
        }
    }

    /**
     * Serializes a survey as a single JSON object rather than an array; a null survey gives the
     * empty string.
     */
    private static String convertSurvey2String(SurveyInfo surveyInfo) {
        if (surveyInfo == null) {
            return EMPTY_STR;
        }
        try {
            JSONObject surveyInfoJso = new JSONObject();
            surveyInfoJso.put(KEY_NAME, surveyInfo.getName());
            surveyInfoJso.put(KEY_CLASSIFY, surveyInfo.getClassify());
            return surveyInfoJso.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STR;
        }
    }

    /**
     * Parses the JSON written by convertExtraServices2String back into services. Empty or null
     * input gives null.
     */
    private static ExtraService[] convertString2ExtraService(String extraServiceStr) {
        if (TextUtils.isEmpty(extraServiceStr)) {
            return null;
        }
        ExtraService[] extraServices = null;
        try {
            JSONArray extraServiceArray = new JSONArray(extraServiceStr);
            final int extraNum = extraServiceArray.length();
            // The array is allocated before the objects are read, so a JSONException partway
            // through returns an array with trailing null slots. A string that is not a JSON array
            // at all returns null.
            extraServices = new ExtraService[extraNum];
            for (int index = 0; index < extraServiceArray.length(); index++) {
                JSONObject jso = extraServiceArray.getJSONObject(index);
                String type = getStringValue(jso, KEY_TYPE);
                String title = getStringValue(jso, KEY_TITLE);
                String iconUrl = getStringValue(jso, KEY_ICONURL);
                String phoneNumber = getStringValue(jso, KEY_PHONENUMBER);
                String queryNumber = getStringValue(jso, KEY_QUERYNUMBER);
                String smsContent = getStringValue(jso, KEY_SMSCONTENT);
                String navUrl = getStringValue(jso, KEY_NAVURL);
                String trackingId = getStringValue(jso, KEY_TRACKINGID);
                // Fields missing from the stored object reach the constructor as empty strings
                // through getStringValue.
                extraServices[index] = new ExtraService(mContext, type, title, iconUrl, navUrl, smsContent, queryNumber, phoneNumber, trackingId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraServices;
    }

    /**
     * Reverse of convertAdvertisement2String, with the same partial-result behaviour on a JSON
     * error.
     */
    private static Advertisement[] convertString2Advertisement(String advertisementsStr) {
        if (TextUtils.isEmpty(advertisementsStr)) {
            return null;
        }
        Advertisement[] advertisements = null;
        try {
            JSONArray advertisementsArray = new JSONArray(advertisementsStr);
            final int advertisementsNum = advertisementsArray.length();
            advertisements = new Advertisement[advertisementsNum];
            for (int index = 0; index < advertisementsArray.length(); index++) {
                JSONObject jso = advertisementsArray.getJSONObject(index);
                String title = getStringValue(jso, KEY_TITLE);
                String subtitle = getStringValue(jso, KEY_SUBTITILE);
                String scenario = getStringValue(jso, KEY_SCENARIO);
                String largeImage = getStringValue(jso, KEY_LARGEIMAGE);
                String smallImage = getStringValue(jso, KEY_SMALLIMAGE);
                String navUrl = getStringValue(jso, KEY_NAVURL);
                String trackingId = getStringValue(jso, KEY_TRACKINGID);
                advertisements[index] = new Advertisement(mContext, scenario, title, subtitle, largeImage, smallImage, navUrl, trackingId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return advertisements;
    }

    /**
     * Reverse of convertPromotion2String.
     */
    private static PromotionInfo[] convertString2Promotion(String promotionInfosStr) {
        if (TextUtils.isEmpty(promotionInfosStr)) {
            return null;
        }
        PromotionInfo[] promotionInfos = null;
        try {
            JSONArray promotionInfosArray = new JSONArray(promotionInfosStr);
            final int promotionInfosNum = promotionInfosArray.length();
            promotionInfos = new PromotionInfo[promotionInfosNum];
            for (int index = 0; index < promotionInfosArray.length(); index++) {
                JSONObject jso = promotionInfosArray.getJSONObject(index);
                String shortTip = getStringValue(jso, KEY_SHORTTIP);
                String longTip = getStringValue(jso, KEY_LONGTIP);
                // optInt gives 0 when the colour is missing or not numeric, rather than throwing.
                int color = jso.optInt(KEY_COLOR);
                String trackingId = getStringValue(jso, KEY_TRACKINGID);
                promotionInfos[index] = new PromotionInfo(shortTip, longTip, color, trackingId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return promotionInfos;
    }

    /**
     * Reverse of convertGrade2String; a rating written as a number comes back as its text form
     * through getStringValue.
     */
    private static Grade[] convertString2Grade(String gradesStr) {
        if (TextUtils.isEmpty(gradesStr)) {
            return null;
        }
        Grade[] grades = null;
        try {
            JSONArray gradesArray = new JSONArray(gradesStr);
            final int gradesNum = gradesArray.length();
            grades = new Grade[gradesNum];
            for (int index = 0; index < gradesNum; index++) {
                JSONObject jso = gradesArray.getJSONObject(index);
                String type = getStringValue(jso, KEY_TYPE);
                String param = getStringValue(jso, KEY_PARAM);
                String rating = getStringValue(jso, KEY_RATING);
                String trackingId = getStringValue(jso, KEY_TRACKINGID);
                // The constructor takes rating before param, the same order used when grades are
                // built from the online response.
                grades[index] = new Grade(type, rating, param, trackingId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return grades;
    }

    /**
     * Reverse of convertSurvey2String; the result is null when the text is empty or cannot be
     * parsed.
     */
    private static SurveyInfo convertString2Survey(String surveyInfoStr) {
        if (TextUtils.isEmpty(surveyInfoStr)) {
            return null;
        }
        SurveyInfo surveyInfo = null;
        try {
            JSONObject surveyInfoJso = new JSONObject(surveyInfoStr);
            // JSONObject.get throws JSONException when the key is absent, which the catch below
            // turns into a null survey. A stored JSON null becomes the text "null" through
            // toString().
            String name = surveyInfoJso.get(KEY_NAME) == null ? EMPTY_STR : surveyInfoJso.get(KEY_NAME).toString();
            String classify = surveyInfoJso.get(KEY_CLASSIFY) == null ? EMPTY_STR : surveyInfoJso.get(KEY_CLASSIFY).toString();
            surveyInfo = new SurveyInfo(name, classify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return surveyInfo;
    }

    /**
     * Coupon, deal and website services are the ones routed to the online-type array and the
     * extended table. Every other type, null included, stays with the main record.
     */
    private static boolean noCachedExtraServiceType(String type) {
        return "coupon".equals(type) || "deal".equals(type) || "website".equals(type);
    }

    /**
     * Replaces both shared arrays with freshly sized arrays built from the non-null entries. For
     * example, services [call, null, website] give offline [call] and online [website]. The input
     * array itself must not be null.
     */
    private static void splitExtraServices(ExtraService[] extraServices) {
        ArrayList<ExtraService> offlineExtraServicesArray = new ArrayList<ExtraService>();
        ArrayList<ExtraService> onlineExtraServicesArray = new ArrayList<ExtraService>();
        for (ExtraService es : extraServices) {
            if (es == null) {
                continue;
            }
            if (noCachedExtraServiceType(es.getType())) {
                onlineExtraServicesArray.add(es);
            } else {
                offlineExtraServicesArray.add(es);
            }
        }
        mOfflineExtraServices = new ExtraService[offlineExtraServicesArray.size()];
        for (int index = 0; index < offlineExtraServicesArray.size(); index++) {
            mOfflineExtraServices[index] = offlineExtraServicesArray.get(index);
        }
        mOnlineExtraServices = new ExtraService[onlineExtraServicesArray.size()];
        for (int index = 0; index < onlineExtraServicesArray.size(); index++) {
            mOnlineExtraServices[index] = onlineExtraServicesArray.get(index);
        }
    }

    /**
     * Returns the first cached row whose source is CUSTOMIZED, meaning one written by
     * markCallerName2Db or markCallerClassify2Db, or null when there is none.
     */
    public static CallerIdDetail queryMarkedCallerIdDetail(String number) {
        List<CallerIdDetail> callerids = CallerCacheUtil.queryCachedCallerIdDetail(number);
        if (callerids != null) {
            for (CallerIdDetail r : callerids) {
                if (r.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal()) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the stored record for the number with a CUSTOMIZED one holding the given name. It
     * updates when a row exists and inserts otherwise, then drops the LRU entry so the next lookup
     * reads the new row. The result is whatever updateCallerIdDetailDB reports, or false on an
     * exception.
     */
    public static boolean markCallerName2Db(String number, String name) {
        PhoneNumber pn = new PhoneNumber(number, true);
        String normalizedNumber = pn.getNormalized();
        Cursor c = null;
        boolean flag = false;

        // A lifetime of -1 and a CUSTOMIZED source mark this as a user entry. Every other field is
        // reset, so any earlier online data for the number is overwritten.
        CallerIdDetail callerIdDetail = new CallerIdDetail(
                number,
                name,
                null,
                null,
                null,
                false,
                false,
                0,
                CallerIdDetail.Source.CUSTOMIZED.ordinal(),
                -1,
                System.currentTimeMillis());

        try {
            c = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                    null,
                    "_id = ?",
                    new String[]{normalizedNumber},
                    null);
            // The row's existence is checked first because updateCallerIdDetailDB never falls back
            // from update to insert.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                flag = CallerCacheUtil.updateCallerIdDetailDB(normalizedNumber, callerIdDetail, true);
            } else {
                flag = CallerCacheUtil.updateCallerIdDetailDB(normalizedNumber, callerIdDetail, false);
            }
            // The LRU entry is removed even when the write failed, so the next lookup goes to the
            // table.
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.remove(normalizedNumber);
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Same flow as markCallerName2Db but sets only the classify. The name is written as empty, so
     * a name marked earlier is replaced rather than merged.
     */
    public static boolean markCallerClassify2Db(String number, String classify) {
        PhoneNumber pn = new PhoneNumber(number, true);
        String normalizedNumber = pn.getNormalized();
        Cursor c = null;
        boolean flag = false;

        CallerIdDetail callerIdDetail = new CallerIdDetail(
                number,
                null,
                classify,
                null,
                null,
                false,
                false,
                0,
                CallerIdDetail.Source.CUSTOMIZED.ordinal(),
                -1,
                System.currentTimeMillis());

        try {
            c = mCR.query(CallerIdDetailProvider.CONTENT_URI,
                    null,
                    "_id = ?",
                    new String[]{normalizedNumber},
                    null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                flag = CallerCacheUtil.updateCallerIdDetailDB(normalizedNumber, callerIdDetail, true);
            } else {
                flag = CallerCacheUtil.updateCallerIdDetailDB(normalizedNumber, callerIdDetail, false);
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.remove(normalizedNumber);
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Deletes the number's row and LRU entry, but only when the first cached row is CUSTOMIZED.
     * Rows that came from the online or offline lookups are left alone.
     */
    public static void unmarkCaller(String number) {
        PhoneNumber pn = new PhoneNumber(number, true);
        String normalizedNumber = pn.getNormalized();

        try {
            CallerIdDetail callerIdDetail = null;
            List<CallerIdDetail> r = CallerCacheUtil.queryCachedCallerIdDetail(number);
            if (r != null && r.size() > 0) {
                callerIdDetail = r.get(0);
            }
            if (callerIdDetail != null && callerIdDetail.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal()) {
                if (sCacheCallerIdDetail != null) {
                    sCacheCallerIdDetail.remove(normalizedNumber);
                }
                mCR.delete(
                        CallerIdDetailProvider.CONTENT_URI,
                        "_id = ?",
                        new String[]{normalizedNumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearExtraServices() {
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;
    }

    /**
     * Returns a CallerIdDetail for the number, trying layers in the order set by strategy. The
     * result is put into the LRU, and for in/out call scenes an expired result is fetched again.
     * It returns null when every layer fails, for example when the service is missing under
     * strategy 1.
     */
    public static CallerIdDetail queryCallerIdDetail(int countryCode, String key, int sceneType, int strategy, IDownloadCallback callback) {
        if (TLog.DBG) {
            Log.e("nick", "queryCallerIdDetail key:" + key + " scene:" + sceneType + " strategy:" + strategy);
        }
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        CallerIdDetail csi = null;
        // 0: cache first, then online/offline; 1: online; 2: cache and offline only
        switch (strategy) {
            case 0:
                // The LRU is read only when preferences are initialized and ENABLE_CALLERID_LRU is
                // on; otherwise the table is the first layer.
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (sCacheCallerIdDetail != null) {
                        csi = sCacheCallerIdDetail.get(normalizedNumber);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail LRU:" + (csi != null));
                    }
                }
                if (csi == null) {
                    List<CallerIdDetail> r = queryCachedCallerIdDetail(key);
                    if (r != null && r.size() > 0) {
                        csi = r.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail DB:" + (csi != null));
                    }
                }
                // For the one OEM name checked here, the offline engine is tried before the
                // service. A cached or offline record with EMPTY source still triggers an online
                // lookup.
                if (PrefUtil.getKeyString("OEM_NAME").equals("hisense")) {
                    if (csi == null) {
                        csi = queryOfflineCallerIdDetail(key, false);
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail offline:" + (csi != null));
                        }
                    }
                    // The online result replaces csi even when it is null, so a failed online call
                    // discards the EMPTY offline record it was meant to improve.
                    if (csi == null || csi.getSource() == CallerIdDetail.Source.EMPTY.ordinal()) {
                        csi = queryOnlineCallerIdDetail(countryCode, key, false, callback);
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail online:" + (csi != null));
                        }
                    }
                } else {
                    // For every other OEM the service goes first and the engine is only a
                    // fallback. Here a cached EMPTY record is returned as is.
                    if (csi == null) {
                        csi = queryOnlineCallerIdDetail(countryCode, key, false, callback);
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail online:" + (csi != null));
                        }
                    }
                    if (csi == null) {
                        csi = queryOfflineCallerIdDetail(key, false);
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail offline:" + (csi != null));
                        }
                    }
                }
                break;
            // The table read only decides whether the online write updates or inserts. The
            // returned record always comes from the service, and is null when the service is
            // missing or answers null.
            case 1: {
                List<CallerIdDetail> r = queryCachedCallerIdDetail(key);
                if (r != null && r.size() > 0) {
                    csi = r.get(0);
                }
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetail DB:" + (csi != null));
                }
                // csi != null means a row exists, so the service result overwrites it instead of
                // being inserted beside it.
                csi = queryOnlineCallerIdDetail(countryCode, key, csi != null, callback);
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetail online:" + (csi != null));
                }
                break;
            }
            // Never contacts the service: LRU when enabled, then the table, then the offline
            // engine, which always returns a record.
            case 2:
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (sCacheCallerIdDetail != null) {
                        csi = sCacheCallerIdDetail.get(normalizedNumber);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail LRU:" + (csi != null));
                    }
                }
                if (csi == null) {
                    List<CallerIdDetail> r = queryCachedCallerIdDetail(key);
                    if (r != null && r.size() > 0) {
                        csi = r.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail DB:" + (csi != null));
                    }
                }
                if (csi == null) {
                    csi = queryOfflineCallerIdDetail(key, false);
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail offline:" + (csi != null));
                    }
                }
                break;
        }
        // Whatever was found is cached under the normalized number, including EMPTY records, so a
        // repeat lookup skips the table.
        if (normalizedNumber != null && csi != null) {
            if (TLog.DBG) {
                Log.e("nick", "queryCallerIdDetail add to LRU");
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.put(normalizedNumber, csi);
            }
        }
        // Only in/out call lookups force a refresh of an expired record; other scenes return it as
        // is. The stale LRU entry is evicted first. Each re-fetch updates the existing row, or
        // inserts one when the expired record was never stored.
        if (sceneType == CallerIdDetail.SceneType.INOUT_CALL.ordinal() && csi != null && csi.isExpired(sceneType)) {
            if (TLog.DBG) {
                Log.e("nick", "queryCallerIdDetail callerid expired!!");
            }
            if (sCacheCallerIdDetail != null) {
                sCacheCallerIdDetail.remove(normalizedNumber);
            }
            // Checked after the LRU removal and before the refresh, so the re-fetch updates an
            // existing row or inserts a new one.
            boolean isUpdate = queryCachedCallerIdDetail(key).size() > 0;
            switch (strategy) {
                case 0:
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail upate default callerid");
                    }
                    // The service is tried first; the engine is used only when the service returns
                    // null.
                    csi = queryOnlineCallerIdDetail(countryCode, key, isUpdate, callback);
                    if (normalizedNumber != null && csi != null) {
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail add to LRU");
                        }
                        if (sCacheCallerIdDetail != null) {
                            sCacheCallerIdDetail.put(normalizedNumber, csi);
                        }
                    }
                    if (csi == null) {
                        csi = queryOfflineCallerIdDetail(key, isUpdate);
                        if (normalizedNumber != null && csi != null) {
                            if (TLog.DBG) {
                                Log.e("nick", "queryCallerIdDetail add to LRU");
                            }
                            if (sCacheCallerIdDetail != null) {
                                sCacheCallerIdDetail.put(normalizedNumber, csi);
                            }
                        }
                    }
                    break;
                case 1:
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail upate online callerid");
                    }
                    csi = queryOnlineCallerIdDetail(countryCode, key, isUpdate, callback);
                    if (key != null && csi != null) {
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail add to LRU");
                        }
                        if (sCacheCallerIdDetail != null) {
                            sCacheCallerIdDetail.put(normalizedNumber, csi);
                        }
                    }
                    break;
                case 2:
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetail upate offline callerid");
                    }
                    csi = queryOfflineCallerIdDetail(key, isUpdate);
                    if (key != null && csi != null) {
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetail add to LRU");
                        }
                        if (sCacheCallerIdDetail != null) {
                            sCacheCallerIdDetail.put(normalizedNumber, csi);
                        }
                    }
                    break;
            }
        }
        return csi;
    }

    /**
     * Returns a CallerIdDetailEx for the number by strategy, caches it in the extended LRU and
     * re-fetches it when expired. Unlike queryCallerIdDetail there is no scene check, and
     * strategies 0 and 2 always end with a record because the offline step never returns null.
     */
    public static CallerIdDetailEx queryCallerIdDetailEx(int countryCode, String key, int strategy) {
        if (TLog.DBG) {
            Log.e("nick", "queryCallerIdDetailEx key:" + key + " strategy:" + strategy);
        }
        PhoneNumber pn = new PhoneNumber(key, true);
        String normalizedNumber = pn.getNormalized();
        CallerIdDetailEx coi = null;
        switch (strategy) {
            case 0: {
                // Strategy 0 asks the service first, on every call, using the table only to choose
                // update or insert. The LRU, table and offline steps below run only when the
                // service returned null.
                List<CallerIdDetailEx> result = queryCachedCallerIdDetailEx(key);
                if (result != null && result.size() > 0) {
                    coi = result.get(0);
                }
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetailEx DB:" + (coi != null));
                }
                coi = queryOnlineCallerIdDetailEx(countryCode, key, coi != null);
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetailEx online:" + (coi != null));
                }
                // The LRU is consulted only after the online step failed, so with the service
                // available this strategy never serves the extended record from memory.
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU") && coi == null) {
                    if (sCacheCallerIdDetailEx != null) {
                        coi = sCacheCallerIdDetailEx.get(normalizedNumber);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx LRU:" + (coi != null));
                    }
                }
                if (coi == null) {
                    List<CallerIdDetailEx> r = queryCachedCallerIdDetailEx(key);
                    if (r != null && r.size() > 0) {
                        coi = r.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx DB:" + (coi != null));
                    }
                }
                if (coi == null) {
                    coi = queryOfflineCallerIdDetailEx(key, false);
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx offline:" + (coi != null));
                    }
                }
                break;
            }
            // Strategy 1 is strategy 0 without fallbacks, so it returns null when the service is
            // missing or answers null.
            case 1: {
                List<CallerIdDetailEx> r = queryCachedCallerIdDetailEx(key);
                if (r != null && r.size() > 0) {
                    coi = r.get(0);
                }
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetailEx DB:" + (coi != null));
                }
                coi = queryOnlineCallerIdDetailEx(countryCode, key, coi != null);
                if (TLog.DBG) {
                    Log.e("nick", "queryCallerIdDetailEx online:" + (coi != null));
                }
                break;
            }
            // Strategy 2 never contacts the service. A miss in the LRU and the table yields the
            // EMPTY record from queryOfflineCallerIdDetailEx.
            case 2:
                if (PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_CALLERID_LRU")) {
                    if (sCacheCallerIdDetailEx != null) {
                        coi = sCacheCallerIdDetailEx.get(normalizedNumber);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx LRU:" + (coi != null));
                    }
                }
                if (coi == null) {
                    List<CallerIdDetailEx> r = queryCachedCallerIdDetailEx(key);
                    if (r != null && r.size() > 0) {
                        coi = r.get(0);
                    }
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx DB:" + (coi != null));
                    }
                }
                if (coi == null) {
                    coi = queryOfflineCallerIdDetailEx(key, false);
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx offline:" + (coi != null));
                    }
                }
                break;
        }
        // EMPTY records are cached too, so repeat calls under strategy 2 are answered from memory
        // until they expire.
        if (key != null && coi != null) {
            if (TLog.DBG) {
                Log.e("nick", "queryCallerIdDetailEx add to LRU");
            }
            if (sCacheCallerIdDetailEx != null) {
                sCacheCallerIdDetailEx.put(normalizedNumber, coi);
            }
        }
        // The stale entry leaves the LRU before the refresh so that a failed refresh does not keep
        // it there.
        if (coi != null && coi.isExpired()) {
            if (TLog.DBG) {
                Log.e("nick", "queryCallerIdDetailEx callerid expired!!");
            }
            if (sCacheCallerIdDetailEx != null) {
                sCacheCallerIdDetailEx.remove(normalizedNumber);
            }
            switch (strategy) {
                case 0:
                case 1:
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx upate online callerid");
                    }
                    // isUpdate is passed as true without checking the table, so when no row exists
                    // yet the refreshed record is not stored and only the LRU holds it.
                    coi = queryOnlineCallerIdDetailEx(countryCode, key, true);
                    if (normalizedNumber != null && coi != null) {
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetailEx add to LRU");
                        }
                        if (sCacheCallerIdDetailEx != null) {
                            sCacheCallerIdDetailEx.put(normalizedNumber, coi);
                        }
                    }
                    break;
                case 2:
                    if (TLog.DBG) {
                        Log.e("nick", "queryCallerIdDetailEx upate offline callerid");
                    }
                    // Under strategy 2 the refresh is the offline stub, which returns a new EMPTY
                    // record and writes nothing.
                    coi = queryOfflineCallerIdDetailEx(key, true);
                    if (normalizedNumber != null && coi != null) {
                        if (TLog.DBG) {
                            Log.e("nick", "queryCallerIdDetailEx add to LRU");
                        }
                        if (sCacheCallerIdDetailEx != null) {
                            sCacheCallerIdDetailEx.put(normalizedNumber, coi);
                        }
                    }
                    break;
            }
        }
        return coi;
    }

    /**
     * Fills callerIdMap and smsCallerIdMap from gzip text files of "number id" lines, keyed by
     * normalized number. Internal storage is preferred and the bundled asset is the fallback. Both
     * maps are created empty first, so they are non-null after this even if loading fails.
     */
    private static void initCallerIdMap() {
        callerIdMap = new HashMap<String, String>();
        smsCallerIdMap = new HashMap<String, String>();
        InputStream callerIdStream = null;
        GZIPInputStream callerIdGzipStream = null;

        InputStream smsCallerIdStream = null;
        GZIPInputStream smsCallerIdGzipStream = null;

        try {
            File dir = FileUtil.getInternalDir(mContext, CALLERID_DIR_NAME);
            File file = new File(dir, CALLERID_LOGO_NAME);
            // A downloaded file in internal storage wins only when it exists and is non-empty;
            // otherwise the bundled asset is opened.
            if (file.exists() && file.length() > 0) {
                callerIdStream = new FileInputStream(file);
            }
            if (callerIdStream == null) {
                // A missing asset throws FileNotFoundException, caught below. That also skips the
                // SMS map, because both loads share one try block, leaving smsCallerIdMap empty.
                callerIdStream = mContext.getAssets().open(CALLERID_DIR_NAME + "/" + CALLERID_LOGO_NAME);
            }
            if (callerIdStream != null) {
                callerIdGzipStream = new GZIPInputStream(callerIdStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(callerIdGzipStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line must hold the number and the id separated by a single space. A
                    // line without a space makes array[1] throw ArrayIndexOutOfBoundsException,
                    // which none of the catches below handles.
                    String[] array = line.split(" ");
                    String number = array[0];
                    String shopid = array[1];
                    PhoneNumber pn = new PhoneNumber(number, true);
                    String normalizedNumber = pn.getNormalized();
                    // Numbers are normalized the same way as lookup keys, so lookups match
                    // regardless of formatting. When two lines normalize to the same number, the
                    // later line's id wins.
                    callerIdMap.put(normalizedNumber, shopid);
                }
                if (TLog.DBG) {
                    TLog.e("nick", "successfully load callid logo file %s", CALLERID_LOGO_NAME);
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            dir = FileUtil.getInternalDir(mContext, SMS_CALLERID_DIR_NAME);
            file = new File(dir, SMS_CALLERID_LOGO_NAME);
            // Unlike the caller-id file, an existing but empty SMS file is still opened, and no
            // asset fallback is tried for it.
            if (file.exists()) {
                smsCallerIdStream = new FileInputStream(file);
            }
            if (smsCallerIdStream == null) {
                smsCallerIdStream = mContext.getAssets().open(SMS_CALLERID_DIR_NAME + "/" + SMS_CALLERID_LOGO_NAME);
            }

            if (smsCallerIdStream != null) {
                smsCallerIdGzipStream = new GZIPInputStream(smsCallerIdStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(smsCallerIdGzipStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] array = line.split(" ");
                    String number = array[0];
                    String shopid = array[1];
                    PhoneNumber pn = new PhoneNumber(number, true);
                    String normalizedNumber = pn.getNormalized();
                    smsCallerIdMap.put(normalizedNumber, shopid);
                }
                if (TLog.DBG) {
                    TLog.e("nick", "successfully load sms callid logo file %s", SMS_CALLERID_LOGO_NAME);
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The raw streams are closed before their gzip wrappers. The readers closed above have
            // already closed both, so these calls only matter when reading stopped early.
            try {
                if (callerIdStream != null) {
                    callerIdStream.close();
                }
                if (smsCallerIdStream != null) {
                    smsCallerIdStream.close();
                }

                if (callerIdGzipStream != null) {
                    callerIdGzipStream.close();
                }
                if (smsCallerIdGzipStream != null) {
                    smsCallerIdGzipStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalized number to logo id, read by both lookup paths to build the "YELLOWPAGE_<id>.jpg"
     * logo name. It is null after deinitialize.
     */
    public static HashMap<String, String> callerIdMap = null;
    /**
     * The same name is used for the file in internal storage and for the asset under
     * CALLERID_DIR_NAME.
     */
    public static final String CALLERID_LOGO_NAME = "callerid_logo";
    private static final String CALLERID_DIR_NAME = "CTassets/yellowpage";

    /**
     * Normalized number to id for the SMS logos, filled the same way as callerIdMap but not read
     * anywhere in this class.
     */
    public static HashMap<String, String> smsCallerIdMap = null;
    public static final String SMS_CALLERID_LOGO_NAME = "sms_callerid_logo";
    private static final String SMS_CALLERID_DIR_NAME = "CTassets/sms";

    // const for json parser
    private static final String EMPTY_STR = "";

    /**
     * These keys are the field names inside the JSON stored in the table columns. Renaming one
     * leaves older rows readable, but that field comes back as an empty string.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ICONURL = "iconUrl";
    public static final String KEY_NAVURL = "navUrl";
    public static final String KEY_SMSCONTENT = "smsContent";
    public static final String KEY_PHONENUMBER = "phoneNumber";
    public static final String KEY_QUERYNUMBER = "queryNumber";
    public static final String KEY_TRACKINGID = "trackingId";
    public static final String KEY_NAME = "name";
    public static final String KEY_CLASSIFY = "classify";

    /**
     * Advertisement fields use these keys together with KEY_TITLE, KEY_NAVURL and KEY_TRACKINGID.
     */
    public static final String KEY_SUBTITILE = "subtitle";
    public static final String KEY_SCENARIO = "scenario";
    public static final String KEY_LARGEIMAGE = "largeimage";
    public static final String KEY_SMALLIMAGE = "smallimage";

    /**
     * Promotion fields; the colour is the only value stored as a JSON number rather than text.
     */
    public static final String KEY_LONGTIP = "longtip";
    public static final String KEY_SHORTTIP = "shorttip";
    public static final String KEY_COLOR = "color";

    /**
     * Grade fields; they are stored together with KEY_TYPE and KEY_TRACKINGID.
     */
    public static final String KEY_PARAM = "param";
    public static final String KEY_RATING = "rating";
}
