/*
 * Resolves caller-ID details for a phone number through an in-memory LruCache keyed by the
 * normalized number, a database table behind a content provider, an online phone service and an
 * offline lookup engine. queryCallerIdDetail and queryCallerIdDetailEx choose the order of these
 * sources from a strategy code, put each result into the LRU, and refresh expired records. Results
 * fetched online or offline are written back through updateCallerIdDetailDB and
 * updateCallerIdDetailExDB, with nested arrays stored as JSON strings that the convertString2*
 * methods parse on read. initialize must run first, because it sets the static context, service
 * and resolver, builds both caches and loads the number-to-logo maps; deinitialize clears all of
 * it. The online queries also share mutable static state: they reset mOfflineExtraServices and
 * mOnlineExtraServices and refill them through splitExtraServices.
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

import com.daltedex.phoneservice.netservice.Advertisement2;
import com.daltedex.phoneservice.netservice.ExtraServiceInfo;
import com.daltedex.phoneservice.netservice.Grade2;
import com.daltedex.phoneservice.netservice.PromotionInfo2;
import com.daltedex.phoneservice.netservice.ShopInfo;
import com.daltedex.phoneservice.netservice.SystemInfo;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.model.PhoneNumberInfo;
import com.daltedex.smartdialer.model.provider.CallerIdDetailExProvider;
import com.daltedex.smartdialer.model.provider.CallerIdDetailProvider;
import com.daltedex.smartdialer.phoneservice.PhoneServiceManager;
import com.daltedex.smartdialer.utils.ShopLogoPathResolver;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;
import com.daltedex.touchlife.TouchLifePageActivity;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.IntentUtil;
import com.daltedex.utils.debug.DebugLog;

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

public class CallerCacheUtil
{
    /**
     * JSON keys shared by the convert*2String writers and the convertString2* readers; a key
     * renamed on one side only breaks the round trip for rows already stored.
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
    public static final String KEY_SUBTITILE = "subtitle";
    public static final String KEY_SCENARIO = "scenario";
    public static final String KEY_LARGEIMAGE = "largeimage";
    public static final String KEY_SMALLIMAGE = "smallimage";
    public static final String KEY_LONGTIP = "longtip";
    public static final String KEY_SHORTTIP = "shorttip";
    public static final String KEY_COLOR = "color";
    public static final String KEY_PARAM = "param";
    public static final String KEY_RATING = "rating";
    /**
     * Written to the database in place of null strings and returned by the serializers when there
     * is nothing to store; the readers turn an empty column back into a null array.
     */
    private static final String EMPTY_STR = "";

    /**
     * Maps the normalized key of a number to a logo image name, filled by initCallerIdMap; the
     * lookups build "YELLOWPAGE_" + value + ".jpg" from it. It is null after deinitialize, so
     * readers check for null first.
     */
    public static HashMap callerIdMap;
    /**
     * Filled by initCallerIdMap from the SMS logo file in the same "number logo" line format,
     * keyed the same way as callerIdMap.
     */
    public static HashMap smsCallerIdMap;

    /**
     * File names looked up inside CALLERID_DIR_NAME and SMS_CALLERID_DIR_NAME, first in internal
     * storage and then in assets.
     */
    public static final String CALLERID_LOGO_NAME = "callerid_logo";
    public static final String SMS_CALLERID_LOGO_NAME = "sms_callerid_logo";

    /**
     * Set by initialize and cleared by deinitialize; the query, mark and conversion methods
     * dereference mContext and mCR, so they need initialize to have run.
     */
    private static Context mContext = null;
    private static PhoneServiceManager mPhoneService = null;
    private static ContentResolver mCR = null;

    // 可缓存的服务
    private static ExtraService[] mOfflineExtraServices = null;
    // coupon、deal、website 类型的服务
    private static ExtraService[] mOnlineExtraServices = null;

    /**
     * Relative directories used both under the internal storage directory and as asset paths.
     */
    private static final String CALLERID_DIR_NAME = "CTassets/yellowpage";
    private static final String SMS_CALLERID_DIR_NAME = "CTassets/sms";

    /**
     * Stores the shared static references, sizes and creates both LRU caches, then loads the logo
     * maps; the order matters because initCallerIdMap reads mContext.
     */
    public static void initialize(Context context, PhoneServiceManager phoneService)
    {
        mContext = context;
        mPhoneService = phoneService;
        mCR = mContext.getContentResolver();

        // maxMemory is in bytes, so this is the heap limit in KiB; for a 256 MiB heap it is
        // 262144, and one eighth gives 32768.
        final int maxMemory = (int) ( Runtime.getRuntime().maxMemory() / 1024 );
        final int cacheSize = maxMemory / 8;

        // The LruCache sizeOf is not overridden, so each entry counts as 1 and the limit is a
        // number of entries, 32768 in the example above, rather than KiB.
        sCacheCallerIdDetail = new LruCache(cacheSize);
        sCacheCallerIdDetailEx = new LruCache(cacheSize);

        // Needs mContext already set, since the map loader reads internal files and assets through
        // it.
        initCallerIdMap();
    }

    /**
     * Resets every static field so a later initialize starts from scratch; until then the query
     * methods have no resolver or context.
     */
    public static void deinitialize()
    {
        mContext = null;
        mPhoneService = null;
        mCR = null;
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;

        // Entries are evicted before the references are dropped; the null checks cover a
        // deinitialize without a prior initialize.
        if(sCacheCallerIdDetail != null)
        {
            sCacheCallerIdDetail.evictAll();
        }

        if(sCacheCallerIdDetailEx != null)
        {
            sCacheCallerIdDetailEx.evictAll();
        }

        sCacheCallerIdDetail = null;
        sCacheCallerIdDetailEx = null;
        callerIdMap = null;
        smsCallerIdMap = null;
    }

    /**
     * Two caches keyed by the normalized number: one for CallerIdDetail, one for CallerIdDetailEx.
     * Both are null before initialize and after deinitialize.
     */
    private static LruCache sCacheCallerIdDetail = null;
    private static LruCache sCacheCallerIdDetailEx = null;

    /**
     * Persists one CallerIdDetailEx row when the ENABLE_CALLERID_DB preference is on. isExist
     * picks update over insert; every exception is printed and swallowed, so the caller gets no
     * signal of failure.
     */
    private static void updateCallerIdDetailExDB(String normalized, CallerIdDetailEx callerIdDetailEx, boolean isExist){
        if (!PrefUtil.readBoolean("ENABLE_CALLERID_DB")) {
            return;
        }

        // Arrays and the survey are flattened into JSON text; a null array becomes an empty
        // string, which convertString2* reads back as null.
        ContentValues cv = new ContentValues();
        cv.put("extra_services", convertExtraServices2String(callerIdDetailEx.getDynamicServices()));
        cv.put("advertisement", convertAdvertisement2String(callerIdDetailEx.getAdvertisements()));
        cv.put("promotion", convertPromotion2String(callerIdDetailEx.getPromotionInfos()));
        cv.put("grade", convertGrade2String(callerIdDetailEx.getGrades()));
        cv.put("survey", convertSurvey2String(callerIdDetailEx.getSurvey()));
        cv.put("tracking_id", callerIdDetailEx.getTrackingId() != null ? callerIdDetailEx.getTrackingId() : EMPTY_STR);
        cv.put("source", callerIdDetailEx.getSource());
        cv.put("period", callerIdDetailEx.getPeriod());
        cv.put("timestamp", callerIdDetailEx.getCreateTime());
        // _id holds the normalized key, which every query and delete in this class matches with
        // "_id = ?".
        cv.put("_id", normalized);

        try{
            // With isExist true, a missing row means update changes nothing and no row is created.
            if(isExist)
            {
                mCR.update(CallerIdDetailExProvider.CONTENT_URI, cv, "_id = ?", new String[]{normalized});
            }
            else
            {
                mCR.insert(CallerIdDetailExProvider.CONTENT_URI,cv);
            }
        }catch (SQLiteConstraintException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a full CallerIdDetail row and returns true only when an update changed at least one
     * row or an insert returned a Uri. It returns false when the preference is off, when nothing
     * was written, or when an exception was caught.
     */
    public static boolean updateCallerIdDetailDB(String normalized, CallerIdDetail callerIdDetail, boolean isExist){
        if (!PrefUtil.readBoolean("ENABLE_CALLERID_DB")) {
            Log.e("dev", "PrefKeys.ENABLE_CALLERID_DB false");
            return false;
        }

        if(DebugLog.ENABLED)Log.e("dev", "updateCallerIdDetailDB: "+normalized);
        ContentValues cv = new ContentValues();
        // Every column is written on each call, so an update replaces the whole row; null strings
        // become empty strings rather than keeping old values.
        cv.put("version", callerIdDetail.getVersion());
        cv.put("number", callerIdDetail.getNumber() != null ? callerIdDetail.getNumber() : EMPTY_STR);
        cv.put("name", callerIdDetail.getName() != null ? callerIdDetail.getName() : EMPTY_STR);
        cv.put("classify", callerIdDetail.getClassify() != null ? callerIdDetail.getClassify() : EMPTY_STR);
        cv.put("marked_count", callerIdDetail.getMarkedCount());
        // Booleans are stored as the strings "true" or "false" and read back by comparing with
        // "true".
        cv.put("vip", String.valueOf(callerIdDetail.isVip()));
        cv.put("verified", String.valueOf(callerIdDetail.isVerified()));
        // The Uri is stored as text and re-parsed with Uri.parse on read; an empty string is read
        // back as a null Uri.
        cv.put("logo_url", callerIdDetail.getLogoUrl() != null ? callerIdDetail.getLogoUrl().toString() : EMPTY_STR);
        cv.put("logo_name", callerIdDetail.getLogoName() != null ? callerIdDetail.getLogoName() : EMPTY_STR);
        cv.put("slogan", callerIdDetail.getSlogan() != null ? callerIdDetail.getSlogan() : EMPTY_STR);
        cv.put("warning_message", callerIdDetail.getWarningMessage() != null ? callerIdDetail.getWarningMessage() : EMPTY_STR);
        // Only the static services go to the database, under extra_services_off; the dynamic ones
        // belong to the Ex table.
        cv.put("extra_services_off", convertExtraServices2String(callerIdDetail.getStaticServices()));
        cv.put("popular_info", callerIdDetail.getPopularInfo() != null ? callerIdDetail.getPopularInfo() : EMPTY_STR);
        cv.put("tracking_id", callerIdDetail.getTrackingId() != null ? callerIdDetail.getTrackingId() : EMPTY_STR);
        cv.put("source", callerIdDetail.getSource());
        cv.put("period", callerIdDetail.getPeriod());
        cv.put("timestamp", callerIdDetail.getCreateTime());
        cv.put("_id", normalized);

        try{
            if(isExist)
            {
                if(DebugLog.ENABLED)Log.e("dev", "updateCallerIdDetailDB update: "+normalized);
                // update returns the count of changed rows; zero means no row matched the _id.
                int timestamp = mCR.update(CallerIdDetailProvider.CONTENT_URI, cv, "_id = ?", new String[]{normalized});
                if(timestamp <= 0){
                    Log.e("dev", "mCR.update false");
                    return false;
                }else{
                    return true;
                }
            }
            else
            {
                if(DebugLog.ENABLED)Log.e("dev", "updateCallerIdDetailDB insert: "+normalized);
                // A null Uri from insert is treated as failure; a duplicate _id raising
                // SQLiteConstraintException is caught below and also yields false.
                Uri uri = mCR.insert(CallerIdDetailProvider.CONTENT_URI,cv);
                if(uri != null)
                {
                    return true;
                }
                else
                {
                    Log.e("dev", "mCR.insert false");
                    return false;
                }
            }
        }catch (SQLiteConstraintException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads database rows for a number and rebuilds CallerIdDetail objects. The result is never
     * null: it is empty when nothing matches or when any exception is caught, and holds only rows
     * read before an exception.
     */
    public static List queryCachedCallerIdDetail(String number)
    {
        String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        Cursor cursor = null;
        List details = new ArrayList();
        try
        {
            // An empty number queries the whole table, so callers that pass an empty string get
            // every stored record.
            if(TextUtils.isEmpty(number))
            {
                cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI, null, null, null,null);
            }
            else
            {
                cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI, null, "_id = ?", new String[] { normalized },null);
            }
            // The count check and moveToFirst guard the do-while, which would otherwise read from
            // an empty cursor.
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    long version = cursor.getLong(cursor.getColumnIndex("version"));
                    String num = cursor.getString(cursor.getColumnIndex("number"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String classify = cursor.getString(cursor.getColumnIndex("classify"));
                    int marked_count = cursor.getInt(cursor.getColumnIndex("marked_count"));
                    String vip = cursor.getString(cursor.getColumnIndex("vip"));
                    String verified = cursor.getString(cursor.getColumnIndex("verified"));
                    String logo_url = cursor.getString(cursor.getColumnIndex("logo_url"));
                    String logo_name = cursor.getString(cursor.getColumnIndex("logo_name"));
                    String slogan = cursor.getString(cursor.getColumnIndex("slogan"));
                    String warning_message = cursor.getString(cursor.getColumnIndex("warning_message"));
                    String popular_info = cursor.getString(cursor.getColumnIndex("popular_info"));
                    String extra_services = cursor.getString(cursor.getColumnIndex("extra_services_off"));
                    String tracking_id = cursor.getString(cursor.getColumnIndex("tracking_id"));
                    int source = cursor.getInt(cursor.getColumnIndex("source"));
                    long period = cursor.getLong(cursor.getColumnIndex("period"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    // Any stored value other than "true", including null, reads back as false.
                    boolean is_vip = "true".equals(vip);
                    boolean is_verified = "true".equals(verified);
                    // The local logo path is not stored; it is resolved again from logo_name on
                    // every read.
                    String shopLogoPath = ShopLogoPathResolver.getShopLogoPath(mContext,logo_name);
                    Uri uri = TextUtils.isEmpty(logo_url) ? null : Uri.parse(logo_url);
                    // An empty extra_services_off column gives a null array rather than an empty
                    // one.
                    ExtraService[] extraServices = convertString2ExtraService(extra_services);
                    CallerIdDetail callerIdDetail = new CallerIdDetail(version, num, name, classify,logo_name,shopLogoPath,uri, slogan, warning_message, popular_info , is_vip, is_verified, marked_count, extraServices, tracking_id,source,period,timestamp);
                    details.add(callerIdDetail);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * Same pattern as queryCachedCallerIdDetail for the Ex table, but always filtered by _id, and
     * also never returns null.
     */
    private static List queryCachedCallerIdDetailEx(String number)
    {
        String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        Cursor cursor = null;
        List list = new ArrayList();
        try
        {
            cursor = mCR.query(CallerIdDetailExProvider.CONTENT_URI, null, "_id = ?", new String[] { normalized },null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    String advertisement = cursor.getString(cursor.getColumnIndex("advertisement"));
                    String extra_services = cursor.getString(cursor.getColumnIndex("extra_services"));
                    String promotion = cursor.getString(cursor.getColumnIndex("promotion"));
                    String grade = cursor.getString(cursor.getColumnIndex("grade"));
                    String survey = cursor.getString(cursor.getColumnIndex("survey"));
                    String tracking_id = cursor.getString(cursor.getColumnIndex("tracking_id"));
                    int source = cursor.getInt(cursor.getColumnIndex("source"));
                    long period = cursor.getLong(cursor.getColumnIndex("period"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    // Each JSON column is parsed separately; a column that fails to parse gives
                    // null or a partly filled array for that field only.
                    ExtraService[] extraServices = convertString2ExtraService(extra_services);
                    Advertisement[] advertisements = convertString2Advertisement(advertisement);
                    PromotionInfo[] promotionInfos = convertString2Promotion(promotion);
                    Grade[] grades = convertString2Grade(grade);
                    SurveyInfo surveyInfo = convertString2Survey(survey);
                    CallerIdDetailEx callerIdDetail = new CallerIdDetailEx(extraServices, grades, promotionInfos, advertisements, surveyInfo, tracking_id,source,period,timestamp);

                    list.add(callerIdDetail);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Asks the phone service about one number and turns the first ShopInfo into a CallerIdDetail
     * saved to the database. It returns null when the service is missing or answers null, and an
     * EMPTY-source placeholder when it answers with no match.
     */
    private static CallerIdDetail queryOnlineCallerIdDetail(int queryType, String number,boolean isUpdate, IDownloadCallback callback)
    {
        if(mPhoneService == null)
        {
            if(DebugLog.ENABLED)
            {
                DebugLog.error("dev", "mPhoneService is null");
            }
            return null;
        }

        // The database key uses the normalized number, while the service receives the raw number.
        final String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        // A literal plus sign would be read as a space in a URL query, so it is percent-encoded;
        // "+12345" is sent as "%2B12345".
        String[] numbers = new String[] {number.replace("+", "%2B")};
        ShopInfo[] info = mPhoneService.queryCallerId(queryType, numbers, true);
        // Resets the shared service arrays before this query, so services of a previously queried
        // number cannot leak into this result; if this shop has no extra services they stay null.
        clearExtraServices();
        if(info == null)
        {
            if(DebugLog.ENABLED)
            {
                DebugLog.error("dev", "online null");
            }
            return null;
        }
        else if(info.length == 0 || info[0] == null)
        {
            if(DebugLog.ENABLED)
            {
                DebugLog.error("dev", "online not find");
            }

            // Online results expire after the period stored under expired_time_calling.
            long period = PrefUtil.readLong("expired_time_calling");
            // Version -1 and marked count -1 mark the no-match placeholder; it is written to the
            // database so a repeated lookup can be served from storage.
            CallerIdDetail callerIdDetail = new CallerIdDetail(-1L, number,null,null, null,null, null, null, null, null, false, false, -1, null, null, CallerIdDetail.Source.EMPTY.ordinal(), period,System.currentTimeMillis());
            updateCallerIdDetailDB(normalized, callerIdDetail, isUpdate);
            return callerIdDetail;
        }

        // The earlier branches have returned for a null info[0], so this block always runs from
        // here.
        if(info[0] != null)
        {
            if(DebugLog.ENABLED)
            {
                DebugLog.error("dev", "online find");
            }

            ExtraService[] extraServices = null;
            ShopInfo shopInfo = info[0];
            ExtraServiceInfo[] services = shopInfo.getExtraServices();
            if (services != null)
            {
                // 硬编码不预加载的几个接口类型
                extraServices = new ExtraService[services.length];
                for (int i = 0; i < extraServices.length; i++)
                {
                    if (services[i] == null)
                    {
                        continue;
                    }
                    // Each service keeps its index, so a service dropped below leaves a null slot
                    // that splitExtraServices skips.
                    String type = services[i].getType();
                    boolean bTarget = false;
                    // Only website and deal entries depend on the TouchLife page; all other types
                    // are kept unconditionally.
                    if (type.equals("website") || type.equals("deal"))
                    {
                        bTarget = true;
                    }

                    Intent intent = null;
                    if (PrefUtil.readBoolean("INIT_TOUCHLIFE"))
                    {
                        intent = new Intent(mContext, TouchLifePageActivity.class);
                    }

                    // && binds tighter than ||, so this reads: keep when not a target type, or
                    // when the intent exists and resolves to an activity.
                    if (!bTarget || intent != null && IntentUtil.isIntentAvailable(mContext, intent))
                    {
                        extraServices[i] = new ExtraService(mContext, shopInfo.getNumber(), services[i]);
                    }
                }
                // Fills mOfflineExtraServices and mOnlineExtraServices; this record takes the
                // offline part, while queryOnlineCallerIdDetailEx stores the online part.
                splitExtraServices(extraServices);
            }

            long period = PrefUtil.readLong("expired_time_calling");

            String logo_url = null;
            String logo_name = null;
            String logo_path = null;

            if(info[0].getLogo() != null)
            {
                logo_url = info[0].getLogo().toString();
            }

            // With logo download enabled, the logo name is the URL text after the last slash, for
            // example "a/b/abc.png" gives "abc.png".
            if(PrefUtil.isReady() && PrefUtil.readBoolean("ENABLE_LOGO_DOWNLOAD") && logo_url != null)
            {
                logo_name = logo_url.substring(logo_url.lastIndexOf('/') +1);
                logo_path = ShopLogoPathResolver.getShopLogoPath(mContext,logo_name);

            }
            else
            {
                if(DebugLog.ENABLED)
                {
                    DebugLog.error("dev", "normalized: "+normalized);
                }
                // Otherwise the bundled map supplies the logo; with no map entry both name and
                // path stay null.
                if(callerIdMap != null && callerIdMap.containsKey(normalized))
                {
                    String smallImageName = (String)callerIdMap.get(normalized);
                    // A map value of "7" gives "YELLOWPAGE_7.jpg".
                    logo_name = "YELLOWPAGE_" + smallImageName + ".jpg";
                    logo_path = ShopLogoPathResolver.getShopLogoPath(mContext, logo_name);
                }
            }

            // The stored services are the cacheable ones from splitExtraServices; coupon, deal and
            // website services never enter this record.
            CallerIdDetail callerIdDetail = new CallerIdDetail(info[0].getVersion(), info[0].getNumber(), info[0].getName(), info[0].getClassify(), logo_name, logo_path, info[0].getLogo(), info[0].getSlogan(), info[0].getWarning(), info[0].getPopularInfo(),  info[0].isVip(), info[0].isVerified(), info[0].getMarkCount(),mOfflineExtraServices, info[0].getTrackingId(),CallerIdDetail.Source.ONLINE.ordinal(), period, System.currentTimeMillis());
            updateCallerIdDetailDB(normalized, callerIdDetail, isUpdate);

            return callerIdDetail;
        }

        return null;
    }

    /**
     * Looks the number up in TEngine. A hit builds an OFFLINE record with a 24-hour period and
     * writes it to the database; a miss returns an EMPTY record with a 1-hour period that is not
     * stored. It never returns null.
     */
    public static CallerIdDetail queryOfflineCallerIdDetail(String number, boolean isExist)
    {
        final String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        if(DebugLog.ENABLED)DebugLog.error("dev", "normalized: "+normalized);
        YellowPageCallerIdResult response = null;
        // An uninitialized engine is treated the same as a miss.
        if (TEngine.isInitialized())
        {
            response = TEngine.getInstance().getCallerIdResult(normalized);
        }
        if (response != null)
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "offline find");

            String logo_name = null;
            String logo_path = null;
            if(callerIdMap != null && callerIdMap.containsKey(normalized))
            {
                String smallImageName = (String)callerIdMap.get(normalized);
                logo_name = "YELLOWPAGE_" + smallImageName + ".jpg";
                logo_path = ShopLogoPathResolver.getShopLogoPath(mContext, logo_name);
            }

            // 86400000 ms is 24 × 60 × 60 × 1000, one day.
            CallerIdDetail callerIdDetail = new CallerIdDetail(number, response.name, response.classify, logo_name, logo_path, response.isVIP(), response.verified, response.markedCount,CallerIdDetail.Source.OFFLINE.ordinal(), 86400000L, System.currentTimeMillis());
            updateCallerIdDetailDB(normalized, callerIdDetail, isExist);
            return callerIdDetail;
        }
        else
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "offline not find");
            // 3600000 ms is one hour; this placeholder only lives in the LRU if the caller puts it
            // there.
            CallerIdDetail callerIdDetail = new CallerIdDetail(number, null, null, null,null, false, false, 0, CallerIdDetail.Source.EMPTY.ordinal(), 3600000L, System.currentTimeMillis());
            return callerIdDetail;
        }
    }

    /**
     * Same request as queryOnlineCallerIdDetail but builds the Ex record from surveys, grades,
     * promotions, advertisements and the non-cacheable services, saving it with
     * updateCallerIdDetailExDB.
     */
    public static CallerIdDetailEx queryOnlineCallerIdDetailEx(int queryType, String number, boolean isExist)
    {
        final String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        if(mPhoneService == null)
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "mPhoneService is null");
            return null;
        }

        String[] numbers = new String[] {number.replace("+", "%2B")};
        ShopInfo[] info = mPhoneService.queryCallerId(queryType, numbers, true);
        // Clears the shared arrays here as well, so a call to either online method replaces the
        // services left by the other.
        clearExtraServices();
        if(info == null)
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "online null");
            return null;
        }
        else if(info.length == 0 || info[0] == null)
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "online not find");
            // A no-match answer is stored as an EMPTY record with a one-day period.
            CallerIdDetailEx callerIdDetailEx = new CallerIdDetailEx(null, null, null, null, null, null,CallerIdDetail.Source.EMPTY.ordinal(), 86400000L, System.currentTimeMillis());
            updateCallerIdDetailExDB(normalized, callerIdDetailEx, isExist);
            return callerIdDetailEx;
        }

        if(info[0] != null)
        {
            if(DebugLog.ENABLED)DebugLog.error("dev", "online find");
            ShopInfo shopInfo = info[0];
            ExtraService[] extraServices = null;
            Advertisement[] advertisements = null;
            Grade[] grades = null;
            PromotionInfo[] promotionInfos = null;
            SurveyInfo surveyInfo = null;
            // SystemInfo supplies the name and tag that become the SurveyInfo name and classify.
            SystemInfo surveyInfos = shopInfo.getSurvey();
            if(surveyInfos != null)
            {
                surveyInfo = new SurveyInfo(surveyInfos.getSystemName(), surveyInfos.getSystemTag());
            }
            Grade2[] grades2 = shopInfo.getGrades();
            if(grades2 != null)
            {
                // Each converted array matches the server array's length; null server entries stay
                // null, and the serializers skip them when writing.
                grades = new Grade[grades2.length];
                for (int i = 0; i < grades.length; i++)
                {
                    if(grades2[i] == null)
                    {
                        continue;
                    }
                    grades[i] = new Grade(grades2[i].getType(), grades2[i].getRating(), grades2[i].getParams(), grades2[i].getTrackingId());
                }
            }
            PromotionInfo2[] promotionInfos2 = shopInfo.getPromotions();
            if(promotionInfos2 != null)
            {
                promotionInfos = new PromotionInfo[promotionInfos2.length];
                for (int i = 0; i < promotionInfos.length; i++)
                {
                    if(promotionInfos2[i] == null)
                    {
                        continue;
                    }
                    promotionInfos[i] = new PromotionInfo(promotionInfos2[i].getShortText(), promotionInfos2[i].getLongText(), promotionInfos2[i].getColor(), promotionInfos2[i].getTrackId());
                }
            }
            Advertisement2[] advertisements2 = shopInfo.getAdvertisements();
            if(advertisements2 != null)
            {
                advertisements = new Advertisement[advertisements2.length];
                for (int i = 0; i < advertisements.length; i++)
                {
                    if(advertisements2[i] == null)
                    {
                        continue;
                    }
                    advertisements[i] = new Advertisement(mContext, advertisements2[i]);
                }
            }
            ExtraServiceInfo[] services = shopInfo.getExtraServices();
            if (services != null)
            {
                // 硬编码不预加载的几个接口类型
                extraServices = new ExtraService[services.length];
                for (int i = 0; i < extraServices.length; i++)
                {
                    if (services[i] == null)
                    {
                        continue;
                    }

                    String type = services[i].getType();
                    boolean bTarget = false;
                    if (type.equals("website") || type.equals("deal"))
                    {
                        bTarget = true;
                    }

                    Intent intent = null;
                    if (PrefUtil.readBoolean("INIT_TOUCHLIFE"))
                    {
                        intent = new Intent(mContext, TouchLifePageActivity.class);
                    }

                    if (!bTarget || intent != null && IntentUtil.isIntentAvailable(mContext, intent))
                    {
                        extraServices[i] = new ExtraService(mContext, shopInfo.getNumber(), services[i]);
                    }
                }
                splitExtraServices(extraServices);
            }
            CallerIdDetailEx callerIdDetailEx;
            // Only when all five sections are absent is the result marked EMPTY; present but
            // filtered-out services still give an ONLINE record.
            if(surveyInfos == null && grades2 == null && promotionInfos2 == null  && advertisements2 == null && services == null)
            {
                callerIdDetailEx = new CallerIdDetailEx(null, null, null, null, null, null, CallerIdDetail.Source.EMPTY.ordinal(), 86400000L, System.currentTimeMillis());
            }
            else
            {
                // mOnlineExtraServices holds the coupon, deal and website entries kept from this
                // query.
                callerIdDetailEx = new CallerIdDetailEx(mOnlineExtraServices, grades, promotionInfos, advertisements, surveyInfo ,info[0].getTrackingId(),CallerIdDetail.Source.ONLINE.ordinal(), 86400000L, System.currentTimeMillis());
            }
            updateCallerIdDetailExDB(normalized, callerIdDetailEx, isExist);
            return callerIdDetailEx;
        }
        return null;
    }

    /**
     * Returns a fresh EMPTY record with a one-day period on every call; both arguments are ignored
     * and nothing is written to the database.
     */
    private static CallerIdDetailEx queryOfflineCallerIdDetailEx(String number, boolean isExist)
    {
        if(DebugLog.ENABLED)
        {
            DebugLog.error("dev", "offline not find");
        }
        CallerIdDetailEx callerIdDetailEx = new CallerIdDetailEx(null, null, null, null, null, null, CallerIdDetail.Source.EMPTY.ordinal(), 86400000L, System.currentTimeMillis());
        return callerIdDetailEx;
    }

    /**
     * A missing key yields an empty string; any present value is turned into text with
     * String.valueOf, so a JSON null becomes "null".
     */
    private static String getStringValue(JSONObject jsonObject, String key) throws JSONException
    {
        String value = EMPTY_STR;
        if(jsonObject.has(key))
        {
            value = String.valueOf(jsonObject.get(key));
        }
        return value;
    }


    /**
     * Serializes services into a JSON array of objects; a null array gives an empty string, as
     * does a JSONException.
     */
    private static String convertExtraServices2String(ExtraService[] services){
        if(services == null)
        {
            return EMPTY_STR;
        }
        try
        {
            JSONArray jsonArray = new JSONArray();
            int tag = 0;
            for(int i = 0, length = services.length; i < length; i ++)
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_TYPE, services[i].getType());
                jsonObject.put(KEY_TITLE, services[i].getTitle());
                // A null Uri is stored as an empty string.
                jsonObject.put(KEY_ICONURL, services[i].getIconUrl() != null ? services[i].getIconUrl().toString() : "");
                jsonObject.put(KEY_PHONENUMBER, services[i].getPhoneNumber());
                jsonObject.put(KEY_QUERYNUMBER, services[i].getQueryNumber());
                jsonObject.put(KEY_SMSCONTENT, services[i].getSmsContent());
                jsonObject.put(KEY_NAVURL, services[i].getNavigationUrl() != null ? services[i].getNavigationUrl().toString() : "");
                jsonObject.put(KEY_TRACKINGID, services[i].getTrackingId());
                // No entry is skipped in this loop, so tag always equals i.
                jsonArray.put(tag++, jsonObject);
            }
            return jsonArray.toString();

        } catch (JSONException e)
        {

            e.printStackTrace();
        }
        return EMPTY_STR;
    }

    /**
     * Same format for advertisements, but null entries are skipped; tag counts only written items,
     * so [a, null, b] is stored as a two-element array.
     */
    private static String convertAdvertisement2String(Advertisement[] advertisements){
        if(advertisements == null)
        {
            return EMPTY_STR;
        }
        try
        {
            JSONArray jsonArray = new JSONArray();
            int tag = 0;
            for(int i = 0, length = advertisements.length; i < length; i ++)
            {
                if(advertisements[i] == null)
                {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_TITLE, advertisements[i].getTitle());
                jsonObject.put(KEY_SUBTITILE, advertisements[i].getSubTitle());
                jsonObject.put(KEY_SCENARIO, advertisements[i].getScenarios());
                jsonObject.put(KEY_LARGEIMAGE, advertisements[i].getLargeImageUrl());
                jsonObject.put(KEY_SMALLIMAGE, advertisements[i].getSmallImageUrl());
                jsonObject.put(KEY_NAVURL, advertisements[i].getNavigationUrl());
                jsonObject.put(KEY_TRACKINGID, advertisements[i].getTrackingId());
                jsonArray.put(tag++, jsonObject);
            }
            return jsonArray.toString();

        } catch (JSONException e)
        {

            e.printStackTrace();
        }
        return EMPTY_STR;
    }

    /**
     * Writes promotions with the same null-skipping, dense-index scheme.
     */
    private static String convertPromotion2String(PromotionInfo[] promotionInfos){
        if(promotionInfos == null)
        {
            return EMPTY_STR;
        }
        try
        {
            JSONArray jsonArray = new JSONArray();
            int tag = 0;
            for(int i = 0, length = promotionInfos.length; i < length; i ++)
            {
                if(promotionInfos[i] == null)
                {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_LONGTIP, promotionInfos[i].getLongTip());
                jsonObject.put(KEY_SHORTTIP, promotionInfos[i].getShortTip());
                jsonObject.put(KEY_COLOR, promotionInfos[i].preferredColor());
                jsonObject.put(KEY_TRACKINGID, promotionInfos[i].getTrackingId());
                jsonArray.put(tag++, jsonObject);
            }
            return jsonArray.toString();

        } catch (JSONException e)
        {

            e.printStackTrace();
        }
        return EMPTY_STR;
    }

    /**
     * Writes grades with the same scheme; rating and param are stored under separate keys and
     * swapped back in convertString2Grade's constructor call.
     */
    private static String convertGrade2String(Grade[] grades){
        if(grades == null)
        {
            return EMPTY_STR;
        }
        try
        {
            JSONArray jsonArray = new JSONArray();
            int tag = 0;
            for(int i = 0, length = grades.length; i < length; i ++)
            {
                if(grades[i] == null)
                {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_TYPE, grades[i].getType());
                jsonObject.put(KEY_PARAM, grades[i].getParams());
                jsonObject.put(KEY_RATING, grades[i].getRating());
                jsonObject.put(KEY_TRACKINGID, grades[i].getTrackingId());
                jsonArray.put(tag++, jsonObject);
            }
            return jsonArray.toString();

        } catch (JSONException e)
        {

            e.printStackTrace();
        }
        return EMPTY_STR;
    }

    /**
     * The survey is a single JSON object, not an array.
     */
    private static String convertSurvey2String(SurveyInfo surveyInfo){
        if(surveyInfo == null)
        {
            return EMPTY_STR;
        }
        try
        {
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_NAME, surveyInfo.getName());
                jsonObject.put(KEY_CLASSIFY, surveyInfo.getClassify());
                return jsonObject.toString();
            }

        } catch (JSONException e)
        {

            e.printStackTrace();
        }
        return EMPTY_STR;
    }

    /**
     * Parses the extra_services JSON back into ExtraService objects. The array is allocated before
     * the loop, so a JSONException part way through returns it with later slots null; a malformed
     * outer text returns null.
     */
    private static ExtraService[] convertString2ExtraService(String json){
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        ExtraService[] extraServices = null;
        try
        {

            JSONArray jsonArray = new JSONArray(json);
            extraServices = new ExtraService[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = getStringValue(jsonObject, KEY_TYPE);
                String title = getStringValue(jsonObject, KEY_TITLE);
                String iconUrl = getStringValue(jsonObject, KEY_ICONURL);
                String phoneNumber = getStringValue(jsonObject, KEY_PHONENUMBER);
                String queryNumber = getStringValue(jsonObject, KEY_QUERYNUMBER);
                String smsContent = getStringValue(jsonObject, KEY_SMSCONTENT);
                String navUrl = getStringValue(jsonObject, KEY_NAVURL);
                String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);

                // The constructor argument order differs from the key order written above; match
                // by name when changing either side.
                extraServices[i] = new ExtraService(mContext, type,title,iconUrl, navUrl, smsContent, queryNumber, phoneNumber, trackingId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return extraServices;
    }

    /**
     * Parses advertisements back with the same partial-result behaviour on a JSONException.
     */
    private static Advertisement[] convertString2Advertisement(String json){
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        Advertisement[] advertisements = null;
        try{
            JSONArray jsonArray = new JSONArray(json);
            advertisements = new Advertisement[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = getStringValue(jsonObject, KEY_TITLE);
                String subTitle = getStringValue(jsonObject, KEY_SUBTITILE);
                String scenario = getStringValue(jsonObject, KEY_SCENARIO);
                String largeImageUrl = getStringValue(jsonObject, KEY_LARGEIMAGE);
                String smallImageUrl = getStringValue(jsonObject, KEY_SMALLIMAGE);
                String navUrl = getStringValue(jsonObject, KEY_NAVURL);
                String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);

                // The scenario is the second constructor argument even though it is read third.
                advertisements[i] = new Advertisement(mContext, scenario, title, subTitle, largeImageUrl, smallImageUrl, navUrl, trackingId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return advertisements;
    }

    /**
     * Promotions use the same pattern; the stored long and short tips are passed as shortTip
     * first, then longTip.
     */
    private static PromotionInfo[] convertString2Promotion(String json){
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        PromotionInfo[] promotionInfos = null;
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            promotionInfos = new PromotionInfo[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String shortTip = getStringValue(jsonObject, KEY_SHORTTIP);
                String longTip = getStringValue(jsonObject, KEY_LONGTIP);
                String color = getStringValue(jsonObject, KEY_COLOR);
                String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);

                promotionInfos[i] = new PromotionInfo(shortTip, longTip, color, trackingId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return promotionInfos;
    }

    /**
     * Grades use the same pattern.
     */
    private static Grade[] convertString2Grade(String json){
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        Grade[] grades = null;
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            grades = new Grade[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = getStringValue(jsonObject, KEY_TYPE);
                String param = getStringValue(jsonObject, KEY_PARAM);
                String rating = getStringValue(jsonObject, KEY_RATING);
                String trackingId = getStringValue(jsonObject, KEY_TRACKINGID);

                // Rating comes before param, matching the Grade constructor call used for online
                // results.
                grades[i] = new Grade(type, rating, param, trackingId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return grades;
    }

    /**
     * Rebuilds the SurveyInfo from its JSON object; any JSONException gives null.
     */
    private static SurveyInfo convertString2Survey(String json){
        if(TextUtils.isEmpty(json))
        {
            return null;
        }
        SurveyInfo surveyInfo = null;
        try
        {
            {
                JSONObject jsonObject = new JSONObject(json);
                // JSONObject.get throws JSONException for a missing key, so a row lacking name or
                // classify makes the method return null rather than an empty field.
                String name = jsonObject.get(KEY_NAME) == null ? EMPTY_STR : jsonObject.get(KEY_NAME).toString();
                String classify = jsonObject.get(KEY_CLASSIFY) == null ? EMPTY_STR : jsonObject.get(KEY_CLASSIFY).toString();

                surveyInfo = new SurveyInfo(name, classify);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return surveyInfo;
    }

    /**
     * 是否是不缓存类型的服务（coupon、deal、website）
     *
     * @param type
     *            服务类型
     */
    private static boolean noCachedExtraServiceType(String type)
    {
        // Literals are the receivers of equals, so a null type returns false and the service is
        // treated as cacheable.
        if ("coupon".equals(type) || "deal".equals(type) || "website".equals(type))
        {
            return true;
        }
        return false;
    }

    /**
     * Splits services by noCachedExtraServiceType into the two shared static arrays, replacing
     * their previous contents. Order is kept and nulls dropped: [phone, null, deal] gives offline
     * [phone] and online [deal]. The array itself must not be null; both callers check that first.
     */
    private static void splitExtraServices(ExtraService[] services)
    {
        ArrayList<ExtraService> onlineServers = new ArrayList<ExtraService>();
        ArrayList<ExtraService> offlineServers = new ArrayList<ExtraService>();

        for (ExtraService s : services)
        {
            if (s == null)
            {
                continue;
            }
            if (noCachedExtraServiceType(s.getType()))
            {
                onlineServers.add(s);
            }
            else
            {
                offlineServers.add(s);
            }
        }

        // Each array is empty, not null, when no service of that kind exists.
        mOfflineExtraServices = new ExtraService[offlineServers.size()];
        for (int i = 0; i < offlineServers.size(); ++i)
        {
            mOfflineExtraServices[i] = offlineServers.get(i);
        }

        mOnlineExtraServices = new ExtraService[onlineServers.size()];
        for (int i = 0; i < onlineServers.size(); ++i)
        {
            mOnlineExtraServices[i] = onlineServers.get(i);
        }
    }

    /**
     * Returns the first CUSTOMIZED record stored for the number, or null; it reads only the
     * database, never the LRU or the network.
     */
    public static CallerIdDetail queryMarkedCallerIdDetail(String number)
    {
        List details = queryCachedCallerIdDetail(number);
        if(details != null)
        {
            for(Object object : details)
            {
                CallerIdDetail callerIdDetail = (CallerIdDetail)object;
                if(callerIdDetail.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal())
                {
                    return callerIdDetail;
                }
            }
        }
        return null;
    }

    /**
     * Stores a user-chosen name as a CUSTOMIZED record with period -1. Because the database write
     * replaces every column, classify, logo and the other fields are cleared to empty strings for
     * this number.
     */
    public static boolean markCallerName2Db(final String num, String name){
        String normalized =(new PhoneNumberInfo(num, true)).getAreaCode();
        Cursor cursor = null;
        CallerIdDetail callerIdDetail = new CallerIdDetail(num, name, null, null,null, false, false, 0, CallerIdDetail.Source.CUSTOMIZED.ordinal(), -1L, System.currentTimeMillis());
        try
        {
            boolean result;
            // The existence check decides between update and insert, since updateCallerIdDetailDB
            // only does what isExist tells it.
            cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI, null, "_id = ?", new String[] { normalized },null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                result = updateCallerIdDetailDB(normalized, callerIdDetail, true);
            }
            else
            {
                result = updateCallerIdDetailDB(normalized, callerIdDetail, false);
            }

            // The cache entry is dropped so the next queryCallerIdDetail reads the new row instead
            // of a stale cached record.
            if(sCacheCallerIdDetail != null)
            {
                sCacheCallerIdDetail.remove(normalized);
            }

            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Stores a user-chosen classify the same way; marking the classify clears the name column, and
     * marking the name clears the classify.
     */
    public static boolean markCallerClassify2Db(final String num, String classify){
        String normalized =(new PhoneNumberInfo(num, true)).getAreaCode();
        Cursor cursor = null;
        CallerIdDetail callerIdDetail = new CallerIdDetail(num, null, classify, null, null, false, false, 0, CallerIdDetail.Source.CUSTOMIZED.ordinal(), -1L, System.currentTimeMillis());
        try
        {
            cursor = mCR.query(CallerIdDetailProvider.CONTENT_URI, null, "_id = ?", new String[] { normalized },null);
            boolean result;
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                result = updateCallerIdDetailDB(normalized, callerIdDetail, true);
            }
            else
            {
                result = updateCallerIdDetailDB(normalized, callerIdDetail, false);
            }

            if(sCacheCallerIdDetail != null)
            {
                sCacheCallerIdDetail.remove(normalized);
            }

            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes the number's row only when the first stored record is CUSTOMIZED; online or offline
     * records are left in place.
     */
    public static void unmarkCaller(final String num){
        String normalized =(new PhoneNumberInfo(num, true)).getAreaCode();
        try
        {
            CallerIdDetail callerIdDetail = null;
            List details = queryCachedCallerIdDetail(num);
            if(details != null && details.size() > 0)
            {
                callerIdDetail = (CallerIdDetail)details.get(0);
            }
            if(callerIdDetail != null && callerIdDetail.getSource() == CallerIdDetail.Source.CUSTOMIZED.ordinal())
            {
                if(sCacheCallerIdDetail != null)
                {
                    sCacheCallerIdDetail.remove(normalized);
                }

                // The LRU entry is removed before the row is deleted; all exceptions are
                // swallowed.
                mCR.delete(CallerIdDetailProvider.CONTENT_URI, "_id = ?", new String[] { normalized });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets both shared service arrays before each online query.
     */
    private static void clearExtraServices()
    {
        mOfflineExtraServices = null;
        mOnlineExtraServices = null;
    }

    /**
     * Returns a CallerIdDetail chosen by queryStrategy: 0 tries LRU, database, then online and
     * offline in an order set by OEM_NAME; 1 checks the database only to choose update or insert,
     * then always asks online; 2 uses LRU, database and offline with no network. Any other code
     * queries nothing, leaving null. Every non-null result goes into the LRU; for the INOUT_CALL
     * scene an expired result is fetched again by the same strategy. callerIdDetailSource is
     * compared with SceneType, not Source.
     */
    public static CallerIdDetail queryCallerIdDetail(int queryType, String incomingNumber, int callerIdDetailSource, int queryStrategy, IDownloadCallback callback){
        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail key:"+incomingNumber+" scene:"+callerIdDetailSource + " strategy:"+queryStrategy);
        // Cache and database lookups use this key, while the raw number goes to the lookup
        // methods, which normalize it themselves.
        String normalized =(new PhoneNumberInfo(incomingNumber, true)).getAreaCode();

        CallerIdDetail callerIdDetail_res = null;

        switch (queryStrategy)
        {
            case 0:

                // PrefUtil.isReady is checked before the read so the LRU is skipped while
                // preferences are unavailable.
                if(PrefUtil.isReady() && PrefUtil.readBoolean("ENABLE_CALLERID_LRU"))
                {
                    if(sCacheCallerIdDetail != null)
                    {
                        callerIdDetail_res = (CallerIdDetail)sCacheCallerIdDetail.get(normalized);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail LRU:"+(callerIdDetail_res != null));
                }

                // The database result is the first row for the key; it may be an EMPTY placeholder
                // saved by an earlier failed online lookup.
                if(callerIdDetail_res == null)
                {
                    List details = queryCachedCallerIdDetail(incomingNumber);
                    if(details != null && details.size() > 0)
                    {
                        callerIdDetail_res = (CallerIdDetail)details.get(0);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail DB:"+(callerIdDetail_res != null));
                }
                // For the OEM name matching this literal, the offline engine is tried before the
                // network.
                if( PrefUtil.readString("OEM_NAME").equals("hisense")) {
                    if(callerIdDetail_res == null)
                    {
                        callerIdDetail_res = queryOfflineCallerIdDetail(incomingNumber, false);
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail offline:"+(callerIdDetail_res != null));
                    }

                    // The offline lookup never returns null, so the online lookup runs here when
                    // the stored or offline result has EMPTY source.
                    if(callerIdDetail_res == null ||callerIdDetail_res.getSource() == CallerIdDetail.Source.EMPTY.ordinal())
                    {
                        callerIdDetail_res = queryOnlineCallerIdDetail(queryType, incomingNumber, false, callback);
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail online:"+(callerIdDetail_res != null));
                    }
                }else {
                    // For other OEM names the network is tried first; offline is reached only when
                    // the online method returns null, that is, with no service or a null answer.
                    if(callerIdDetail_res == null)
                    {
                        callerIdDetail_res = queryOnlineCallerIdDetail(queryType, incomingNumber, false, callback);
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail online:"+(callerIdDetail_res != null));
                    }

                    if(callerIdDetail_res == null)
                    {
                        callerIdDetail_res = queryOfflineCallerIdDetail(incomingNumber, false);
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail offline:"+(callerIdDetail_res != null));
                    }
                }

                break;
            case 1:

                List details = queryCachedCallerIdDetail(incomingNumber);
                if(details != null && details.size() > 0)
                {
                    callerIdDetail_res = (CallerIdDetail)details.get(0);
                }
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail DB:"+(callerIdDetail_res != null));
                // The database read only sets the isUpdate flag; its result is overwritten, so
                // this strategy can return null if the online lookup fails.
                callerIdDetail_res = queryOnlineCallerIdDetail(queryType, incomingNumber, callerIdDetail_res != null, callback);
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail online:"+(callerIdDetail_res != null));
                break;
            case 2:

                if(PrefUtil.isReady() && PrefUtil.readBoolean("ENABLE_CALLERID_LRU"))
                {
                    callerIdDetail_res = (CallerIdDetail)sCacheCallerIdDetail.get(normalized);
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail LRU:"+(callerIdDetail_res != null));
                }

                if(callerIdDetail_res == null)
                {
                    // details was declared in case 1, but the whole switch body is one scope in
                    // Java, so case 2 can assign it.
                    details = queryCachedCallerIdDetail(incomingNumber);
                    if(details != null && details.size() > 0)
                    {
                        callerIdDetail_res = (CallerIdDetail)details.get(0);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail DB:"+(callerIdDetail_res != null));
                }

                if(callerIdDetail_res == null)
                {
                    callerIdDetail_res = queryOfflineCallerIdDetail(incomingNumber, false);
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail offline:"+(callerIdDetail_res != null));
                }

                break;
        }

        // Placeholders are cached too, so a number with no match is not queried again until its
        // record expires.
        if(normalized != null && callerIdDetail_res != null)
        {
            if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail add to LRU");
            if(sCacheCallerIdDetail != null)
            {
                sCacheCallerIdDetail.put(normalized, callerIdDetail_res);
            }
        }

        // Expiry is only acted on for the INOUT_CALL scene; isExpired receives the scene value.
        if(callerIdDetailSource == CallerIdDetail.SceneType.INOUT_CALL.ordinal() && callerIdDetail_res != null && callerIdDetail_res.isExpired(callerIdDetailSource))
        {
            if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail callerid expired!!");
            if(sCacheCallerIdDetail != null)
            {
                sCacheCallerIdDetail.remove(normalized);
            }

            // Update is chosen only when a DB row for this number exists; otherwise the record
            // is inserted.
            boolean isExist = queryCachedCallerIdDetail(incomingNumber).size() > 0;
            // Strategy 0 refreshes online and falls back to offline only when the online method
            // returns null; 1 refreshes online only, 2 offline only.
            switch (queryStrategy)
            {
                case 0:
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail upate default callerid");
                    callerIdDetail_res = queryOnlineCallerIdDetail(queryType, incomingNumber,isExist, callback);


                    if(normalized != null && callerIdDetail_res != null)
                    {
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail add to LRU");
                        if(sCacheCallerIdDetail != null)
                        {
                            sCacheCallerIdDetail.put(normalized, callerIdDetail_res);
                        }
                    }

                    // A null online result, such as when mPhoneService is null, triggers the
                    // offline lookup, which always yields a record.
                    if(callerIdDetail_res == null)
                    {

                        callerIdDetail_res = queryOfflineCallerIdDetail(incomingNumber, isExist);

                        if(normalized != null && callerIdDetail_res != null)
                        {
                            if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail add to LRU");
                            if(sCacheCallerIdDetail != null)
                            {
                                sCacheCallerIdDetail.put(normalized, callerIdDetail_res);
                            }
                        }
                    }
                    break;
                case 1:
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail upate online callerid");
                    callerIdDetail_res = queryOnlineCallerIdDetail(queryType, incomingNumber, isExist, callback);
                    if(incomingNumber != null && callerIdDetail_res != null)
                    {
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail add to LRU");
                        if(sCacheCallerIdDetail != null)
                        {
                            sCacheCallerIdDetail.put(normalized, callerIdDetail_res);
                        }
                    }
                    break;
                case 2:
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail upate offline callerid");
                    callerIdDetail_res = queryOfflineCallerIdDetail(incomingNumber, isExist);
                    if(incomingNumber != null && callerIdDetail_res != null)
                    {
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetail add to LRU");
                        if(sCacheCallerIdDetail != null)
                        {
                            sCacheCallerIdDetail.put(normalized, callerIdDetail_res);
                        }
                    }
                    break;
            }
        }

        return callerIdDetail_res;
    }

    /**
     * Returns a CallerIdDetailEx by strategy. Strategy 0 checks the database, always asks online,
     * and falls back to LRU, database and then offline only when the online answer is null.
     * Strategy 1 checks the database then asks online; strategy 2 uses LRU, database and offline
     * without the network. Any other code returns null. The result goes into the Ex LRU and, if
     * expired, is refreshed online for 0 and 1 or offline for 2.
     */
    public static CallerIdDetailEx queryCallerIdDetailEx(int queryType, String number, int queryStrategy){
        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx key:"+number+" strategy:"+queryStrategy);
        String normalized =(new PhoneNumberInfo(number, true)).getAreaCode();

        CallerIdDetailEx callerIdDetailEx_res = null;

        switch (queryStrategy)
        {
            case 0:

                List list = queryCachedCallerIdDetailEx(number);
                if(list != null && list.size() > 0)
                {
                    callerIdDetailEx_res = (CallerIdDetailEx)list.get(0);
                }
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx DB:"+(callerIdDetailEx_res != null));
                // The database result only sets isExist here and is replaced by the online answer.
                callerIdDetailEx_res = queryOnlineCallerIdDetailEx(queryType, number, callerIdDetailEx_res != null);
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx online:"+(callerIdDetailEx_res != null));

                // The LRU is consulted only after the online answer was null.
                if(PrefUtil.isReady() && PrefUtil.readBoolean("ENABLE_CALLERID_LRU") && callerIdDetailEx_res == null)
                {
                    if(sCacheCallerIdDetailEx != null)
                    {
                        callerIdDetailEx_res = (CallerIdDetailEx)sCacheCallerIdDetailEx.get(normalized);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx LRU:"+(callerIdDetailEx_res != null));
                }

                if(callerIdDetailEx_res == null)
                {
                    list = queryCachedCallerIdDetailEx(number);
                    if(list != null && list.size() > 0)
                    {
                        callerIdDetailEx_res = (CallerIdDetailEx)list.get(0);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx DB:"+(callerIdDetailEx_res != null));
                }
                // The offline Ex lookup always returns an EMPTY record, so this branch never
                // leaves the result null.
                if(callerIdDetailEx_res == null)
                {
                    callerIdDetailEx_res = queryOfflineCallerIdDetailEx(number, false);
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx offline:"+(callerIdDetailEx_res != null));
                }

                break;
            case 1:

                list = queryCachedCallerIdDetailEx(number);
                if(list != null && list.size() > 0)
                {
                    callerIdDetailEx_res = (CallerIdDetailEx)list.get(0);
                }
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx DB:"+(callerIdDetailEx_res != null));
                callerIdDetailEx_res = queryOnlineCallerIdDetailEx(queryType, number, callerIdDetailEx_res != null);
                if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx online:"+(callerIdDetailEx_res != null));
                break;
            case 2:

                if(PrefUtil.isReady() && PrefUtil.readBoolean("ENABLE_CALLERID_LRU"))
                {
                    if(sCacheCallerIdDetailEx != null)
                    {
                        callerIdDetailEx_res = (CallerIdDetailEx)sCacheCallerIdDetailEx.get(normalized);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx LRU:"+(callerIdDetailEx_res != null));
                }

                if(callerIdDetailEx_res == null)
                {
                    list = queryCachedCallerIdDetailEx(number);
                    if(list != null && list.size() > 0)
                    {
                        callerIdDetailEx_res = (CallerIdDetailEx)list.get(0);
                    }
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx DB:"+(callerIdDetailEx_res != null));
                }

                if(callerIdDetailEx_res == null)
                {
                    callerIdDetailEx_res = queryOfflineCallerIdDetailEx(number, false);
                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx offline:"+(callerIdDetailEx_res != null));
                }

                break;
        }

        // The key stored is the normalized number, even though the guard checks the raw number.
        if(number != null && callerIdDetailEx_res != null)
        {
            if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx add to LRU");
            if(sCacheCallerIdDetailEx != null)
            {
                sCacheCallerIdDetailEx.put(normalized, callerIdDetailEx_res);
            }
        }
        // Unlike the detail path, expiry is checked for every caller and isExpired takes no scene
        // argument.
        if(callerIdDetailEx_res != null && callerIdDetailEx_res.isExpired())
        {
            if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx callerid expired!!");
            if(sCacheCallerIdDetailEx != null)
            {
                sCacheCallerIdDetailEx.remove(normalized);
            }
            switch (queryStrategy)
            {
                case 0:
                case 1:

                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx upate online callerid");
                    // isExist is passed as true, so the refreshed record is written with update;
                    // without an existing row nothing is stored.
                    callerIdDetailEx_res = queryOnlineCallerIdDetailEx(queryType, number, true);
                    if(normalized != null && callerIdDetailEx_res != null)
                    {
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx add to LRU");
                        if(sCacheCallerIdDetailEx != null)
                        {
                            sCacheCallerIdDetailEx.put(normalized, callerIdDetailEx_res);
                        }
                    }

                    break;
                case 2:

                    if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx upate offline callerid");
                    // The offline refresh returns a new EMPTY record with the current time, so it
                    // replaces whatever had expired.
                    callerIdDetailEx_res = queryOfflineCallerIdDetailEx(number, true);
                    if(normalized != null && callerIdDetailEx_res != null)
                    {
                        if(DebugLog.ENABLED)Log.e("dev", "queryCallerIdDetailEx add to LRU");
                        if(sCacheCallerIdDetailEx != null)
                        {
                            sCacheCallerIdDetailEx.put(normalized, callerIdDetailEx_res);
                        }
                    }

                    break;
            }
        }

        return callerIdDetailEx_res;
    }

    /**
     * Builds callerIdMap and smsCallerIdMap from gzipped text files, preferring copies in internal
     * storage and otherwise opening the bundled assets. Each line is "number logo"; the number is
     * normalized with PhoneNumberInfo before use as key. Both files are read in one try block, so
     * an IOException on the first file also skips loading the second.
     */
    private static void initCallerIdMap()
    {
        callerIdMap = new HashMap();
        smsCallerIdMap = new HashMap();

        InputStream is = null;
        InputStream is2 = null;
        GZIPInputStream gzin = null;
        GZIPInputStream gzin2 = null;
        try
        {
            // 优先读取内部目录中的文件，没有则读取 assets
            File phoneFileDir = FileUtil2.getInternalDir(mContext, CALLERID_DIR_NAME);
            File file = new File(phoneFileDir, CALLERID_LOGO_NAME);
            // An empty internal file is ignored and the asset copy is read instead.
            if (file.exists() && file.length() > 0) {
                is = new FileInputStream(file);
            }

            // AssetManager.open throws rather than returning null when the asset is missing, so
            // the exception reaches the catch blocks below.
            if (is == null)
            {
                is = mContext.getAssets().open(CALLERID_DIR_NAME + "/" + CALLERID_LOGO_NAME);
            }
            if(is != null)
            {
                gzin = new GZIPInputStream(is);
                BufferedReader in = new BufferedReader(new InputStreamReader(gzin));
                String readed;
                while ((readed = in.readLine()) != null)
                {

                    // Fields are split on single spaces: "12345 7" gives number "12345" and logo
                    // "7"; only the first two fields are used.
                    String[] tmp = readed.split(" ");
                    String num = tmp[0];
                    String logo =tmp[1];

                    PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(num, true);
                    String normalized =phoneNumberInfo.getAreaCode();
                    // Two lines that normalize to the same key leave the later logo in the map.
                    callerIdMap.put(normalized, logo);
                }
                if(DebugLog.ENABLED)DebugLog.errorFormat("dev", "successfully load callid logo file %s", CALLERID_LOGO_NAME);
                try
                {
                    // Closing the reader closes the gzip and file streams it wraps; the finally
                    // block closes them too, covering exits before this point.
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }


            // The SMS map follows the same steps; this file is used whenever it exists, even if it
            // is empty.
            File smsPhoneFileDir = FileUtil2.getInternalDir(mContext, SMS_CALLERID_DIR_NAME);
            File smsFile = new File(smsPhoneFileDir, SMS_CALLERID_LOGO_NAME);
            if (smsFile.exists()) {
                is2 = new FileInputStream(smsFile);
            }

            if (is2 == null)
            {
                is2 = mContext.getAssets().open(SMS_CALLERID_DIR_NAME + "/" + SMS_CALLERID_LOGO_NAME);
            }
            if(is2 != null)
            {
                gzin2 = new GZIPInputStream(is2);
                BufferedReader in2 = new BufferedReader(new InputStreamReader(gzin2));
                String readed2;
                while ((readed2 = in2.readLine()) != null)
                {

                    String[] tmp = readed2.split(" ");
                    String num = tmp[0];
                    String logo = tmp[1];

                    PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(num, true);
                    String normalized = phoneNumberInfo.getAreaCode();
                    smsCallerIdMap.put(normalized, logo);
                }
                if(DebugLog.ENABLED)DebugLog.errorFormat("dev", "successfully load sms callid logo file %s", SMS_CALLERID_LOGO_NAME);
                try
                {
                    in2.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (FileNotFoundException e1)
        {
            // A missing file leaves the maps partly or wholly empty; the lookups then find no logo
            // for the affected numbers.
            e1.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            // All closes share one try, so an IOException from an earlier close skips the later
            // ones.
            try
            {
                if(is != null)
                {
                    is.close();
                }
                if(is2 != null)
                {
                    is2.close();
                }
                if(gzin != null)
                {
                    gzin.close();
                }
                if(gzin2 != null)
                {
                    gzin2.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

    }

}
