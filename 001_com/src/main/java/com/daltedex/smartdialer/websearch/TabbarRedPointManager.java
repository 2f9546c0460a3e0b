/*
 * Keeps the web search tab's red point in preferences as a visibility flag and a JSON array of
 * point ids. Incoming id lists are merged into the stored array without repeating ids already
 * stored, and ids can be removed one by one or by prefix. Ids that contain "express" also set the
 * express flags. Listeners in the static list are told when a new state arrives, or when a removal
 * empties the list, which also clears the flag. Every reader and writer goes through the same
 * content preference key, so that key is the shared state.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tabbar red point 相关的管理类
 */

public final class TabbarRedPointManager {

    private static final String TAG = "TabbarRedPointManager";

    /**
     * Key for whether push has already updated the red point; read and written only through the
     * two helpers below.
     */
    private static final String PUSH_RED_POINT_FLAG_KEY = "NOAH_PUSH_RED_POINT_FLAG";

    /**
     * Shared by all callers and notified in registration order; addListener skips a listener that
     * is already present by equals.
     */
    private static ArrayList<RedPointListener> listeners = new ArrayList<RedPointListener>();

    /*运营网页将红点信息投送至客户端*/
    private static void updateRedPointState(boolean flag, JSONArray oidList) { // 收到网页发回的消息,进行update redpoint operation
        // The flag is stored before the merge and whatever its outcome, so an empty list can still
        // turn the point on or off.
        PrefUtil.putBoolean2("websearch_show_tabbar_red_point", flag);
        String rePointList = null;

        // Listeners get null instead of "[]" when no ids arrived.
        if (oidList != null && oidList.length() > 0) { // Json 格式为["pointId1","pointId2"]
            rePointList = oidList.toString();
        }
        if(oidList != null && oidList.length() != 0){
            JSONArray oldCache = loadRedPointCache();

            if (oldCache != null && oldCache.length() != 0){
                // Starts from every stored id, so the result is the old list with the new ids
                // appended at the end.
                JSONArray newCacheList = new JSONArray();
                for (int i = 0; i < oldCache.length(); i++){
                    newCacheList.put(oldCache.optString(i));
                }
                boolean isExpressExist = false;
                // Each incoming id is compared only with the old cache: a match breaks out, and an
                // id still unmatched when j reaches the last index is appended. With old ["a","b"]
                // and incoming ["b","c"], "b" breaks at j=1 and "c" is appended, giving
                // ["a","b","c"]. An id repeated within the incoming list is appended each time it
                // appears.
                for (int i = 0; i < oidList.length(); i++) {
                    String cacheItem = oidList.optString(i);
                    int j =0;
                    while (j < oldCache.length()){
                        if (cacheItem.equals(oldCache.optString(j))) {
                            break;
                        }
                        if (j == oldCache.length() - 1){
                            // Only the first new express id in one call sets the express flags;
                            // ids already stored never do.
                            if (!isExpressExist && cacheItem.contains("express")) {
                                isExpressExist = true;
                                onExpressMessageArrived();
                            }
                            newCacheList.put(cacheItem);
                        }
                        j++;
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "newCache.length: " + newCacheList.length());
                }
                PrefUtil.putString2("websearch_red_point_web_content", newCacheList.toString());
            } else {
                // With nothing stored, or a cache that cannot be parsed, the incoming array is
                // stored as it is, and each express id in it calls onExpressMessageArrived.
                PrefUtil.putString2("websearch_red_point_web_content", oidList.toString());

                for (int i =0; i < oidList.length(); i++) {
                    String cacheItem = oidList.optString(i);
                    if (cacheItem.contains("express")) {
                        onExpressMessageArrived();
                    }
                }
            }
        }

        // Listeners are told even when nothing was merged, and they receive the new flag and the
        // incoming list.
        for (RedPointListener listener : listeners) {
            listener.onRedPointReceive(flag, rePointList);
        }
        // Records the call name, the flag and the incoming list, using an empty string when the
        // list is null.
        recordRedPointEvent("setFlagAndContent", flag, new HashMap<String, String>() {{
            String content = oidList != null ? oidList.toString() : "";
            put("oidList", content);
        }});
    }

    public static void addListener(RedPointListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(RedPointListener listener) {
        // Removes one matching entry; a listener that was never added is ignored.
        listeners.remove(listener);
    }

    /*设置显示或隐藏tabbar上面的红点*/
    private static void setRedPointVisible(boolean isVisible) {
        PrefUtil.putBoolean2("websearch_show_tabbar_red_point", isVisible);
    }

    /*判断Tabbar上是否显示红点*/
    private static boolean isRedPointVisible() {
        return PrefUtil.getBoolean("websearch_show_tabbar_red_point", false);
    }

    /*判断是否已使用push更新过红点状态*/
    private static boolean isPushRedPointFlagSet() {
        return PrefUtil.getBoolean(PUSH_RED_POINT_FLAG_KEY, false);
    }

    /*设置标志位，是否已收到并处理过PUSH红点信息*/
    private static void setPushRedPointFlag(boolean flag) {
        PrefUtil.putBoolean2(PUSH_RED_POINT_FLAG_KEY, flag);
    }

    /*收到物流相关的红点消息时，设置对应的标志位*/
    private static void onExpressMessageArrived() {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "express message arrive");
        }
        // Sets both the express message flag and the refresh flag; nothing in this class clears
        // them.
        PrefUtil.putString2("NEW_MSG_ARRIVE_EXPRESS", "true");

        PrefUtil.putBoolean2("back_with_express_refresh", true);
    }

    /*缓存红点的内容（url）*/
    private static void cacheRedPointContent(JSONArray content) {
        // Same merge as updateRedPointState, but it does not touch the flag or the listeners; a
        // null or empty array changes nothing.
        if (content == null || content.length() == 0) {
            return;
        }

        JSONArray oldCache = loadRedPointCache();

        if (oldCache != null && oldCache.length() != 0){
            JSONArray newCacheList = new JSONArray();
            for (int i = 0; i < oldCache.length(); i++){
                newCacheList.put(oldCache.optString(i));
            }
            boolean isExpressExist = false;
            for (int i = 0; i < content.length(); i++) {
                String cacheItem = content.optString(i);
                int j =0;
                while (j < oldCache.length()){
                    if (cacheItem.equals(oldCache.optString(j))) {
                        break;
                    }
                    if (j == oldCache.length() - 1){
                        if (!isExpressExist && cacheItem.contains("express")) {
                            isExpressExist = true;
                            onExpressMessageArrived();
                        }
                        newCacheList.put(cacheItem);
                    }
                    j++;
                }
            }
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "newCache.length: " + newCacheList.length());
            }
            PrefUtil.putString2("websearch_red_point_web_content", newCacheList.toString());
        } else {
            PrefUtil.putString2("websearch_red_point_web_content", content.toString());
            for (int i =0; i < content.length(); i++) {
                String cacheItem = content.optString(i);
                if (cacheItem.contains("express")) {
                    onExpressMessageArrived();
                }
            }
        }
    }

    /*删除来自网页的指定红点项目*/
    private static void removeRedPointItems(JSONArray itemList) {
        JSONArray oldPointList = loadRedPointCache();
        // Nothing is stored, or the stored text could not be parsed, so there is nothing to
        // remove.
        if (null == oldPointList) {
            return;
        }

        if (itemList == null || itemList.length() == 0) {
            return;
        }

        JSONArray newPointList = new JSONArray();
        // Keeps each stored id that equals none of itemList: a match breaks out, and reaching the
        // last index of itemList without a match keeps the id. Stored ["a","b","c"] minus ["b"]
        // leaves ["a","c"].
        for (int i = 0; i < oldPointList.length(); i++) {
            for (int j = 0; j < itemList.length(); j++) {
                String oldOid = oldPointList.optString(i);
                String currentOid = itemList.optString(j);
                if (oldOid != null && currentOid != null) {  // prevent NPE exception
                    if (oldOid.equals(currentOid)) {
                        break;
                    } else if (j == itemList.length() - 1) {
                        newPointList.put(oldOid);
                    }
                }
            }
        }

        // An empty result is stored as null instead of "[]", so loadRedPointCache later returns
        // null.
        String result = newPointList.length() > 0 ? newPointList.toString() : null;
        PrefUtil.putString2("websearch_red_point_web_content", result);
        if (result == null) {    // 当红点内容为空时，同时去除tabbar上的红点
            PrefUtil.putBoolean2("websearch_show_tabbar_red_point", false);
            // Listeners get false and null, which matches the cleared flag.
            for (RedPointListener listener : listeners) {
                listener.onRedPointReceive(false, null);
            }
        }
    }

    /*删除对应前缀的网页红点*/
    public static void removeRedPointsByPrefix(String prefixString) {
        // Public entry point for prefix removal; clearRedPointsByPrefix does the same thing.
        removeCachedPrefixItems(prefixString);
    }

    private static void clearRedPointsByPrefix(String prefix) {
        removeCachedPrefixItems(prefix);
    }

    private static void removeCachedPrefixItems(String prefix) {
        JSONArray oldArrayList = loadRedPointCache();
        if (null == oldArrayList) {
            return;
        }

        JSONArray newArrayList = new JSONArray();
        DebugLog.info(TAG, "delByPrefix cache: " + oldArrayList.toString());
        for (int i = 0; i < oldArrayList.length(); i++) {
            String value = oldArrayList.optString(i);
            // Drops every stored id that starts with prefix. An empty prefix matches all ids,
            // which empties the list and hides the point. A null prefix throws.
            if (!value.startsWith(prefix)) {
                newArrayList.put(value);
            }
        }

        // As in removeRedPointItems, an empty result clears both the content and the flag, and
        // notifies listeners.
        String result = newArrayList.length() > 0 ? newArrayList.toString() : null;
        PrefUtil.putString2("websearch_red_point_web_content", result);
        if (result == null) {    // 当红点内容为空时，同时去除tabbar上的红点
            PrefUtil.putBoolean2("websearch_show_tabbar_red_point", false);
            for (RedPointListener listener : listeners) {
                listener.onRedPointReceive(false, null);
            }
        }
    }

    public static String getRedPointContent() {
        return PrefUtil.getString("websearch_red_point_web_content", null);
    }

    /**
     * Overwrites the stored array directly, without parsing it or telling listeners; a malformed
     * string makes later loads return null.
     */
    public static void setRedPointContent(String cacheContent) {
        PrefUtil.putString2("websearch_red_point_web_content", cacheContent);
    }

    private static JSONArray loadRedPointCache() {
        // Returns null for a missing value, an empty value, and text that is not a JSON array;
        // callers treat all three as no stored ids.
        String cache = PrefUtil.getString("websearch_red_point_web_content", null);
        if (cache == null || cache.length() == 0) {
            return null;
        }

        JSONArray ret = null;
        try {
            ret = new JSONArray(cache);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Builds the event map with a fixed id and name plus the call details; extras are added last,
     * so they replace any entry with the same key.
     */
    private static void recordRedPointEvent(String funcName, boolean flag, Map<String, String> extras) {
        Map param = new HashMap() {
            {
                put("id", 78);
                put("name", "tabbar_red_point");
                put("func", funcName);
                put("flag", flag);

            }
        };
        param.putAll(extras);

    }
}
