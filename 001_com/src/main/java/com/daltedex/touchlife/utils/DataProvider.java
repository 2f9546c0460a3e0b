/*
 * Singleton that loads a JSON index of sections from internal storage, falling back to a bundled
 * asset, into lists of recommendation and extra Elements and a CategoryGroup. It also keeps a
 * most-recent-first list of JSON history strings persisted with Java serialization. initialize
 * must run first: it stores the context, parses the index, loads the history file and sets the
 * static initialized flag. deinitialize saves history, clears and drops the cached data and resets
 * the singleton, so the next getInstance returns a fresh, uninitialized object. It also relays
 * ITouchLifeMessage objects to one optional web view listener.
 */
package com.daltedex.touchlife.utils;

import android.content.Context;

import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.touchlife.ITouchLifeMessage;
import com.daltedex.touchlife.element.CategoryGroup;
import com.daltedex.touchlife.element.Element;
import com.daltedex.touchlife.element.Section;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.JsonFileUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {
    private static final String TAG = "DataProvider";

    /**
     * Keys and type values read from index.json; each section's "type" selects recommend, extra or
     * category handling.
     */
    private static final String EXTRAS = "extras";
    private static final String RECOMMENDS = "recommends";
    private static final String RECOMMEND = "recommend";
    private static final String EXTRA = "extra";
    private static final String CATEGORY = "category";
    private static final String SECTIONS = "sections";
    private static final String TYPE = "type";

    private static final String APP_DIR = "touchlife";
    private static final String BANNER_IMAGE_DIR = "image/banner";
    private static final String RECOMMEND_IMAGE_DIR = "image/recommend";
    private static final String ACTIVITY_ICON_DIR = "image/activity_icon";
    private static final String INDEX_FILE = "index.json";
    private static final String HISTORY_FILE = "history_info";

    private static final Integer DEFAULT_CAPACITY = 8;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile DataProvider instance = null;

    /**
     * Static, so it describes the singleton as a whole; set at the end of initialize and cleared
     * by deinitialize.
     */
    private static boolean initialized = false;

    private List pendingList = null;

    private List bannerList = null;

    private List recommendCache = null;

    private List activityList = null;
    /**
     * Created in parseIndex only once the index has a sections array; null before that and after
     * deinitialize.
     */
    private List recommendations = null;
    private List extraItems = null;
    private List cachedItems = null;
    private Context context = null;
    private CategoryGroup hotCategory = null;
    /**
     * The whole index as compact JSON text, kept even when the index has no sections array.
     */
    private String indexJson;
    /**
     * Most recent first; each entry is a JSON string with at least an id field.
     */
    private List history = null;
    private String historyPath;
    private static final int MAX_HISTORY = 100;
    /**
     * Filled only through putRecommendation; parseIndex creates it empty.
     */
    private HashMap recommendationMap = null;
    private ICTWebViewListener webViewListener = null;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The unsynchronized read keeps the common path lock-free, and the second check inside the
     * lock stops two threads from both creating an instance.
     */
    public static DataProvider getInstance() {
        if (instance == null) {
            synchronized (DataProvider.class) {
                if (instance == null) {
                    instance = new DataProvider();
                }
            }
        }
        return instance;
    }

    public DataProvider() {

    }

    /**
     * Until this runs, the index lists and history are null, so the getters return null and
     * addHistory fails inside its catch.
     */
    public final void initialize(Context context) {
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "initialize");
        }
        this.context = context;

        parseIndex();
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "parseHistory");
        }
        // 加载 history
        File dirHistory = FileUtil.getInternalDir(this.context, "CTassets/yellowpage/webpages_online");
        // History is stored in the same internal directory as the downloaded index.
        historyPath = dirHistory.getAbsolutePath() + File.separator + HISTORY_FILE;

        File fileHistory = new File(historyPath);
        if (fileHistory.exists()) {
            // Whatever loadSerializable returns is cast to List; a missing file or a null result
            // leaves an empty list below.
            history = (List)FileUtil.loadSerializable(historyPath);
        }

        if (history == null) {
            history = new ArrayList();
        }
        initialized = true;
    }

    public final void deinitialize() {
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "deinitialize");
        }
        // Saved before the clearing below, otherwise an empty list would be written; the call goes
        // through getInstance, so it saves the singleton's history.
        getInstance().saveHistory();

        if (pendingList != null) {
            pendingList.clear();
        }
        if (bannerList != null) {
            bannerList.clear();
        }
        if (recommendCache != null) {
            recommendCache.clear();
        }
        if (activityList != null) {
            activityList.clear();
        }
        if (recommendations != null) {
            recommendations.clear();
        }
        if (extraItems != null) {
            extraItems.clear();
        }
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (hotCategory != null && hotCategory.categories != null) {
            hotCategory.categories.clear();
        }
        if (recommendationMap != null) {
            recommendationMap.clear();
        }
        if (history != null) {
            history.clear();
        }
        pendingList = null;
        recommendCache = null;
        recommendations = null;
        extraItems = null;
        cachedItems = null;
        hotCategory = null;
        recommendationMap = null;
        webViewListener = null;
        history = null;
        initialized = false;
        // With the instance dropped, the next getInstance builds a new object that needs
        // initialize again.
        instance = null;
    }

    public final void setWebViewListener(ICTWebViewListener listener) {
        webViewListener = listener;
    }

    public final void clearWebViewListener() {
        webViewListener = null;
    }

    /**
     * Messages are dropped when no listener is set.
     */
    public final void dispatchMessage(ITouchLifeMessage msg) {
        if (webViewListener != null) {
            webViewListener.onMessageReceived(msg);
        }
    }

    /**
     * Repeats the history loading done in initialize, with the same empty-list fallback.
     */
    private void loadHistory() {
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "parseHistory");
        }
        // 加载 history
        File dirHistory = FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online");
        historyPath = dirHistory.getAbsolutePath() + File.separator + HISTORY_FILE;

        File fileHistory = new File(historyPath);
        if (fileHistory.exists()) {
            history = (List)FileUtil.loadSerializable(historyPath);
        }

        if (history == null) {
            history = new ArrayList();
        }

    }


    private void parseIndex() {
        if (DebugLog.DBG) {
            DebugLog.info(TAG, "parseRecommendAndCategories");
        }
        long st = System.currentTimeMillis();
        JSONObject object = null;
        // The downloaded copy in internal storage takes priority; the asset at the same relative
        // path is read only when that file yields null.
        File dirIndex = FileUtil.getInternalDir(context, "CTassets/yellowpage/webpages_online");
        File index = new File(dirIndex, INDEX_FILE);
        object = JsonFileUtil.readJsonFile(index);
        if (object == null) {
            object = JsonFileUtil.readJsonAsset(context, "CTassets/yellowpage/webpages_online", INDEX_FILE);
        }

        // With no index at all, the lists and map stay null, so getRecommendation returns null and
        // putRecommendation does nothing.
        if (object == null) {
            return;
        }

        indexJson = object.toString();

        JSONArray array = object.optJSONArray(SECTIONS);
        if (array == null) {
            return;
        }

        long end = System.currentTimeMillis();
        DebugLog.info(TAG, String.format("read index data cost: %s", end - st));

        // Recreated on each parse, so a second call replaces earlier results instead of appending
        // to them.
        recommendations = new ArrayList();
        extraItems = new ArrayList();
        recommendationMap = new HashMap();

        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            // optString returns an empty string for a missing type, so such sections match no
            // branch and are skipped. Only the first inner array of recommends or extras is read,
            // as in {"recommends": [[...]]}, and a later category section replaces an earlier one.
            if (obj.optString(TYPE).equals(RECOMMEND)) {
                JSONArray recs = obj.optJSONArray(RECOMMENDS);
                parseRecommendations(recs == null ? null : recs.optJSONArray(0));
            } else if (obj.optString(TYPE).equals(EXTRA)) {
                JSONArray exts = obj.optJSONArray(EXTRAS);
                parseExtras(exts == null ? null : exts.optJSONArray(0));
            } else if (obj.optString(TYPE).equals(CATEGORY)) {
                if (DebugLog.DBG) {
                    DebugLog.info(TAG, "parseHotCategory");
                }
                hotCategory = CategoryGroup.fromJson(obj);
            }
        }

        long end2 = System.currentTimeMillis();
        DebugLog.info(TAG, String.format("parse recommend, categories data cost: %s", end2 - end));
    }


    /**
     * Appends to recommendations, which parseIndex creates first; null or empty input and
     * non-object entries are skipped.
     */
    private void parseRecommendations(JSONArray arr) {
        if (DebugLog.DBG) {DebugLog.info(TAG, "parseRecommendations");}

        if (arr == null || arr.length() == 0) {
            return;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jObj = arr.optJSONObject(i);
            if (jObj != null) {
                Element item = Element.fromJson(jObj);
                recommendations.add(item);
            }
        }
    }

    /**
     * Same pattern as parseRecommendations, appending to extraItems instead.
     */
    private void parseExtras(JSONArray arr) {
        if (DebugLog.DBG) {DebugLog.info(TAG, "parseExtras");}
        if (arr == null || arr.length() == 0) {
            return;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jObj = arr.optJSONObject(i);
            if (jObj != null) {
                Element item = Element.fromJson(jObj);
                extraItems.add(item);
            }
        }
    }

    /**
     * Builds the group by hand from title, describe, count and categories. A missing categories
     * array fails the instanceof check and gives an empty section list, and null entries are
     * skipped.
     */
    private void parseHotCategory(JSONObject obj) {
        if (DebugLog.DBG) {DebugLog.info(TAG, "parseHotCategory");}
        if (obj == null) {
            return;
        }

        String title = obj.optString("title");
        String desc = obj.optString("describe");
        String count = obj.optString("count");
        JSONArray catalogs = obj.optJSONArray("categories");
        List catalogList = new ArrayList();
        if (catalogs instanceof JSONArray) {
            int len = catalogs.length();
            for (int i = 0; i < len; i++) {
                JSONObject jObj = catalogs.optJSONObject(i);
                if (jObj == null) {
                    continue;
                } else {
                    catalogList.add(Section.fromJson(jObj));
                }
            }
        }
        hotCategory = new CategoryGroup(title, desc, count, catalogList);
    }


    public final String getIndexJson() {
        return indexJson;
    }

    /**
     * Ignored until parseIndex has created the map; a repeated id replaces the earlier element.
     */
    public final void putRecommendation(String id, Element item) {
        if (recommendationMap != null) {
            recommendationMap.put(id, item);
        }
    }

    public final Element getRecommendation(String id) {
        if (recommendationMap != null) {
            return (Element)recommendationMap.get(id);
        }
        return null;
    }

    /**
     * Linear scan returning the first section whose categoryId equals id; a null id or no parsed
     * category gives null.
     */
    public final Section getCategory(String id) {
        if (id == null || hotCategory == null) {
            return null;
        }

        int len = hotCategory.categories.size();
        for (int i = 0; i < len; i++) {
            if (id.equals(((Section) hotCategory.categories.get(i)).categoryId)) {
                return (Section) hotCategory.categories.get(i);
            }
        }
        return null;
    }

    public final List getHistory() {
        return history;
    }

    /**
     * Expects a JSON string with an id. A record with the same id is merged, removed and
     * reinserted at the front, so the size stays the same. Otherwise, once 100 or more records
     * exist, the one at index 99 is dropped before the new record goes to index 0; 100 records
     * become 99 and then 100 again. Bad JSON, a missing id, or a null history before initialize
     * all end in the catch with the list unchanged.
     */
    public final void addHistory(String record) {
        try {
            JSONObject recordObj = new JSONObject(record);
            String id = recordObj.getString("id");
            String newRecord = null;
            int len = history.size();
            for (int i = 0; i < len; i++) {
                String historyStr = (String)history.get(i);
                JSONObject objHis = new JSONObject(historyStr);
                if (objHis.getString("id").equals(id)) {
                    newRecord = mergeHistoryRecord(record, historyStr);
                    // Removes by value, that is the first entry equal to this string, and the loop
                    // then stops because len no longer matches the list size.
                    history.remove(historyStr);
                    break;
                }
            }
            if (newRecord == null) {
                if (len >= MAX_HISTORY) {
                    history.remove(MAX_HISTORY - 1);
                }
                history.add(0, record);
            }
            else {
                history.add(0, newRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old record wins: id comes from it, and name, address, logo and number are taken from it
     * when present and from the new record otherwise; all other fields are dropped. Old
     * {"id":"7","name":"A"} and new {"id":"7","name":"B","number":"123"} give
     * {"id":"7","name":"A","number":"123"}. If parsing fails, whatever was put so far is returned,
     * which can be {}.
     */
    private static String mergeHistoryRecord(String newOne, String oldOne) {
        JSONObject obj = new JSONObject();

        try {
            JSONObject nObj = new JSONObject(newOne);
            JSONObject oObj = new JSONObject(oldOne);

            obj.put("id", oObj.get("id"));
            if (oObj.has("name")) {
                obj.put("name", oObj.get("name"));
            }
            else if (nObj.has("name")) {
                obj.put("name", nObj.get("name"));
            }

            if (oObj.has("address")) {
                obj.put("address", oObj.get("address"));
            }
            else if (nObj.has("address")) {
                obj.put("address", nObj.get("address"));
            }

            if (oObj.has("logo")) {
                obj.put("logo", oObj.get("logo"));
            }
            else if (nObj.has("logo")) {
                obj.put("logo", nObj.get("logo"));
            }

            if (oObj.has("number")) {
                obj.put("number", oObj.get("number"));
            }
            else if (nObj.has("number")) {
                obj.put("number", nObj.get("number"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Writes the whole list with Java serialization to the path set during initialize;
     * deinitialize calls this before clearing the list.
     */
    private void saveHistory() {
        FileUtil.saveSerializable(historyPath, history);
    }
}
