/*
 * Holds process-wide home-page data and a browsing history behind a lazily created singleton.
 * initialize must run first with a Context. It parses index.json from internal storage, falling
 * back to the bundled asset, and sorts its "sections" into recommendations, extras and hot
 * categories; it then loads the serialized history list. Other code reads these lists, looks up
 * IndexItems it registered by identifier, and has messages forwarded to the single web-view
 * listener. deinitialize saves the history, empties the collections and drops the singleton, so
 * the next getInst returns a fresh, uninitialized instance.
 */
package com.daltedex.touchlife.utils;

import android.content.Context;

import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.touchlife.ITouchLifeMessage;
import com.daltedex.touchlife.element.EachHotCategoryItem;
import com.daltedex.touchlife.element.HotCategoryItem;
import com.daltedex.touchlife.element.IndexItem;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.JsonFileUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {
    private static final String TAG = "DataProvider";

    private static final String TYPE_EXTRAS = "extras";
    private static final String TYPE_RECOMMENDS = "recommends";
    private static final String TYPE_RECOMMED = "recommend";
    private static final String TYPE_EXTRA = "extra";
    private static final String TYPE_CATEGORY = "category";
    private static final String TYPE_SECTIONS = "sections";
    private static final String SECTION_TYPE = "type";


    private static final String FILE_DIR = "touchlife";
    private static final String BANNER_DIR = "image/banner";
    private static final String RECOMMEND_DIR = "image/recommend";
    private static final String ACTIVITY_ICON_DIR = "image/activity_icon";
    private static final String INDEX_FILENAME = "index.json";
    private static final String HISTORY_FILENAME = "history_info";
    private static final Integer CUR_ACTIVITY_COUNT = 8;
    /**
     * Upper bound that addItem keeps the history list at.
     */
    private static final int HISTORY_LIMIT_SIZE = 100;

    /**
     * Marked volatile so the double-checked creation in getInst publishes a fully built instance
     * to other threads.
     */
    private static volatile DataProvider sInst = null;
    private static boolean sInitialized = false;

    private List<IndexItem> mBanners = null;
    private List<IndexItem> mIndividualBanners = null;
    private List<IndexItem> mAnnouncements = null;
    private List<IndexItem> mIndividualAnnouncements = null;
    private List<IndexItem> mRecommendations = null;
    private List<IndexItem> mExtras = null;
    private List<IndexItem> mActivityIcons = null;
    private HotCategoryItem mHotCategories = null;
    private List<String> mHistory = null;

    /**
     * Created only when index.json yields a "sections" array. Until then addIndexItem does nothing
     * and getIndexItem returns null.
     */
    private HashMap<String, IndexItem> mMap = null;
    private ICTWebViewListener mWebViewListener = null;
    private String mIndexJson;
    private String mHistoryFilePath;
    private Context mContext;

    public static boolean isInitialized(){
        return sInitialized;
    }

    public static DataProvider getInst() {
        if (sInst == null) {
            synchronized( DataProvider.class ) {
                if (sInst == null) {
                    sInst = new DataProvider();
                }
            }
        }
        return sInst;
    }

    /**
     * Index parsing runs before history loading, and the flag is set even if the index could not
     * be read.
     */
    public void initialize(Context context){
        if(TLog.DBG) {
            TLog.i(TAG, "initialize");
        }

        mContext = context;
        parseRecommendAndCategories();
        parseHistory();
        sInitialized=true;
    }

    public void deinitialize(){
        if (TLog.DBG) {
            TLog.i(TAG, "deinitialize");
        }
        // History is written before mHistory is cleared below, otherwise an empty list would be
        // saved.
        getInst().saveHistory();
        if(mBanners != null) mBanners.clear();
        if(mIndividualBanners != null) mIndividualBanners.clear();
        if(mAnnouncements != null) mAnnouncements.clear();
        if(mIndividualAnnouncements != null) mIndividualAnnouncements.clear();
        if(mRecommendations != null) mRecommendations.clear();
        if(mExtras != null) mExtras.clear();
        if(mActivityIcons != null) mActivityIcons.clear();
        if(mHotCategories != null) mHotCategories.clear();
        if(mMap != null) mMap.clear();
        if(mHistory != null) mHistory.clear();
        mBanners = null;
        mAnnouncements = null;
        mRecommendations = null;
        mExtras = null;
        mActivityIcons = null;
        mHotCategories = null;
        mMap = null;
        mWebViewListener = null;
        mHistory=null;
        sInitialized=false;
        // Clearing the singleton makes the next getInst build a new instance, which needs
        // initialize again.
        sInst = null;
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void addWebViewListener(ICTWebViewListener item) {
        mWebViewListener = item;
    }

    public void removeWebViewListener() {
        mWebViewListener = null;
    }

    /**
     * Messages that arrive with no listener registered are dropped.
     */
    public void receiveMessage(ITouchLifeMessage msg) {
        if (mWebViewListener != null) {
            mWebViewListener.onMessageReceived(msg);
        }
    }

    /**
     * Saves the file path for saveHistory. When the file is absent or the loader yields null,
     * history starts as an empty list.
     */
    private void parseHistory(){
        if(TLog.DBG)TLog.i(TAG, "parseHistory");
        File dir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        mHistoryFilePath=dir.getAbsolutePath()+ File.separator+HISTORY_FILENAME;
        File file=new File(mHistoryFilePath);
        if(file.exists()) {
            mHistory = (List<String>) FileUtil.loadSerializable(mHistoryFilePath);
        }
        if(mHistory == null)mHistory = new ArrayList<String>();
    }

    private void parseRecommendAndCategories() {
        if(TLog.DBG){
            TLog.i(TAG, "parseRecommendAndCategories");
        }
        long t1 = System.currentTimeMillis();
        File dir = FileUtil.getInternalDir(mContext, "CTassets/yellowpage/webpages_online");
        File file = new File(dir, INDEX_FILENAME);
        JSONObject content = JsonFileUtil.readJsonFile(file);
        // If neither the internal copy nor the asset can be read, the lists stay null and
        // mIndexJson is left unset.
        if(content == null) {
            content = JsonFileUtil.readJsonAsset(mContext, "CTassets/yellowpage/webpages_online", INDEX_FILENAME);
            if (content == null) return;
        }
        // The whole document is kept as a string for getIndexJson, even when it has no "sections".
        mIndexJson = content.toString();
        JSONArray sections = content.optJSONArray(TYPE_SECTIONS);
        if(sections==null)return;
        long t2 = System.currentTimeMillis();
        TLog.i(TAG, String.format("read index data cost: %s", t2 - t1));
        // Each parse replaces the lists and the map with empty ones, dropping items added earlier
        // through addIndexItem.
        mRecommendations = new ArrayList<IndexItem>();
        mExtras = new ArrayList<IndexItem>();
        mMap = new HashMap<String, IndexItem>();
        JSONArray recommendArray;
        JSONArray extraArray;
        JSONObject obj;
        for(int i=0,ln=sections.length();i<ln;i++){
            obj=sections.optJSONObject(i);
            if(obj == null)continue;
            // Only the first inner array of "recommends" is used:
            // {"type":"recommend","recommends":[[a,b],[c]]} adds a and b. "extras" sections are
            // read the same way.
            if (obj.optString(SECTION_TYPE).equals(TYPE_RECOMMED)) {
                recommendArray = obj.optJSONArray(TYPE_RECOMMENDS);
                parseRecommendations(recommendArray == null ? null : recommendArray.optJSONArray(0));
            } else if (obj.optString(SECTION_TYPE).equals(TYPE_EXTRA)) {
                extraArray = obj.optJSONArray(TYPE_EXTRAS);
                parseExtras(extraArray == null ? null : extraArray.optJSONArray(0));
            } else if (obj.optString(SECTION_TYPE).equals(TYPE_CATEGORY)) {
                // The whole section object is handed over; a later category section replaces an
                // earlier one.
                parseHotCategory(obj);
            }

        }
        long t3 = System.currentTimeMillis();
        TLog.i(TAG, String.format("parse recommend, categories data cost: %s", t3 - t2));
    }

    private void parseRecommendations(JSONArray arr) {
        if(TLog.DBG)TLog.i(TAG, "parseRecommendations");
        // Entries that are not JSON objects are skipped, so the list may hold fewer items than the
        // array length.
        if(arr == null || arr.length() == 0) return;
        JSONObject obj;
        IndexItem item;
        for (int i = 0, ln = arr.length(); i < ln; i++) {
            obj = arr.optJSONObject(i);
            if (obj == null) continue;
            item = IndexItem.createItem(obj);
            mRecommendations.add(item);
        }
    }

    private void parseExtras(JSONArray arr) {
        if(TLog.DBG)TLog.i(TAG, "parseExtras");
        if(arr == null || arr.length() == 0) return;
        JSONObject obj;
        IndexItem item;
        for (int i = 0, ln = arr.length(); i < ln; i++) {
            obj = arr.optJSONObject(i);
            if (obj == null) continue;
            item = IndexItem.createItem(obj);
            mExtras.add(item);
        }
    }


    private void parseHotCategory(JSONObject obj) {
        if(TLog.DBG)TLog.i(TAG, "parseHotCategory");
        if(obj == null) return;
        mHotCategories = HotCategoryItem.createHotCategoryItem(obj);
    }

    public String getIndexJson(){
        return mIndexJson;
    }

    public void addIndexItem(String identifier, IndexItem item) {
        if(mMap != null) {
            mMap.put(identifier, item);
        }
    }

    public IndexItem getIndexItem(String identifier) {
        if(mMap != null) {
            return mMap.get(identifier);
        }
        return null;
    }

    /**
     * Linear scan that returns the first hot category whose mCategoryId matches, or null when none
     * matches or no category section was parsed.
     */
    public EachHotCategoryItem getEachHotCategoryItem(String categoryId)
    {
        if (categoryId == null || mHotCategories == null)
        {
            return null;
        }
        int length = mHotCategories.mEachHotCategoryItem.size();
        for(int i=0;i<length;i++)
        {
            if(categoryId.equals(mHotCategories.mEachHotCategoryItem.get(i).mCategoryId))
            {
                return mHotCategories.mEachHotCategoryItem.get(i);
            }
        }
        return null;
    }

    public List<String> getHistory(){
        return mHistory;
    }

    /**
     * Takes a JSON string with an "id" and puts it at the front of the history. If a stored record
     * has the same id, the two are merged and the old record is removed. Otherwise, when the list
     * already holds 100 entries, the one at index 99 is removed, so the size stays 100. Bad JSON,
     * or a missing "id" in the input or in any stored record checked, raises an exception that is
     * caught here; it can stop the method before the new record is added.
     */
    public void addItem(String value) {

        JSONObject myJsonObject = null;
        String data = null;
        try {
            myJsonObject = new JSONObject(value);

            String id = myJsonObject.getString("id");

            int size = mHistory.size();
            for (int i = 0; i < size; i++) {
                String item = mHistory.get(i);
                JSONObject record = new JSONObject(item);
                if (record.getString("id").equals(id)) {
                    data = mergeItem(value, item);
                    mHistory.remove(item);
                    break;
                }
            }
            if(data == null) {
                if(size >= HISTORY_LIMIT_SIZE){
                    mHistory.remove(HISTORY_LIMIT_SIZE - 1);
                }
                mHistory.add(0, value);
            }
            else{
                mHistory.add(0, data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Called with out as the new record and in as the stored one. For name, address, logo and
     * number the stored value wins and the new value fills gaps; id comes from the stored record,
     * and any other keys are dropped. For example, stored {"id":"7","name":"A"} merged with new
     * {"id":"7","name":"B","number":"1"} gives {"id":"7","name":"A","number":"1"}. On an exception
     * the fields copied so far are returned.
     */
    private String mergeItem(String out, String in){
        final String ID = "id";
        final String NAME = "name";
        final String ADDRESS = "address";
        final String LOGO = "logo";
        final String NUMBER = "number";
        JSONObject data = new JSONObject();
        try {
            JSONObject left = new JSONObject(out);
            JSONObject right = new JSONObject(in);
            data.put(ID, right.get(ID));
            if(right.has(NAME)) data.put(NAME, right.get(NAME));
            else if(left.has(NAME)) data.put(NAME, left.get(NAME));
            if(right.has(ADDRESS)) data.put(ADDRESS, right.get(ADDRESS));
            else if(left.has(ADDRESS)) data.put(ADDRESS, left.get(ADDRESS));
            if(right.has(LOGO)) data.put(LOGO, right.get(LOGO));
            else if(left.has(LOGO)) data.put(LOGO, left.get(LOGO));
            if(right.has(NUMBER)) data.put(NUMBER, right.get(NUMBER));
            else if(left.has(NUMBER)) data.put(NUMBER, left.get(NUMBER));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    /**
     * Writes to the path set in parseHistory, so it relies on initialize having run first.
     */
    public void saveHistory(){
        FileUtil.saveSerializable(mHistoryFilePath, mHistory);
    }
}
