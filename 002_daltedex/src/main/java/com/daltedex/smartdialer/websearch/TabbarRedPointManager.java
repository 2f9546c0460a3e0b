/*
 * Keeps the tab bar red-point state in preferences: a show flag, a separate OKR flag, and a JSON
 * array of pending ids stored as a string. setFlagAndContent stores the flag, merges new ids into
 * the array through addWebModule, and notifies the registered listeners. The delete methods shrink
 * the array, and once it is empty they clear the show flag and notify listeners with false and
 * null. Ids containing "express" also set the express-message keys when they are first added. The
 * listener list is a static ArrayList with no locking.
 */
package com.daltedex.smartdialer.websearch;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TabbarRedPointManager {
    private static final String TAG = "TabbarRedPointManager";
    private static final String OKR_RED_POINT_FLAG = "NOAH_PUSH_RED_POINT_FLAG";

    private static ArrayList<RedPointListener> sListeners = new ArrayList<RedPointListener>();

    public static void setFlagAndContent(boolean flag, JSONArray oidList){
        setShowFLag(flag);
        String content = null;
        // content stays null for a null or empty list, so listeners receive null rather than "[]".
        if (oidList != null && oidList.length() > 0){
            content = oidList.toString();
        }
        addWebModule(oidList);
        for (RedPointListener l:sListeners){
            l.onRedPointReceive(flag, content);
        }

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("oidList", oidList != null ? oidList.toString(): "");
        collectTRPScenarioNode("setFlagAndContent", flag, map2);
    }
    
    public static void registerTRPListener(RedPointListener l){
        // Duplicate registrations are ignored, so each listener is notified once per event.
        if (!sListeners.contains(l))
            sListeners.add(l);
    }
    
    public static void unregisterTRPListener(RedPointListener l){
        sListeners.remove(l);
    }

    public static void setShowFLag(boolean flag){
        PrefUtil.setKey("websearch_show_tabbar_red_point", flag);
    }

    public static boolean getShowFlag(){
        return PrefUtil.getKeyBoolean("websearch_show_tabbar_red_point", false);
    }

    /**
     * The OKR flag has its own key, and the delete methods' flag reset leaves it unchanged.
     */
    public static boolean getShowFlagOKR(){
        return PrefUtil.getKeyBoolean(OKR_RED_POINT_FLAG, false);
    }

    public static void setShowFlagOKR(boolean flag){
        PrefUtil.setKey(OKR_RED_POINT_FLAG, flag);
    }

    public static void setExpressKey() {
        if (TLog.DBG) {
            TLog.i(TAG, "express message arrive");
        }
        // One key gets the string "true" and the other a boolean, so readers must use the matching
        // getter type.
        PrefUtil.setKey("NEW_MSG_ARRIVE_EXPRESS", "true");
        PrefUtil.setKey("back_with_express_refresh", true);
    }

    public static void addWebModule(JSONArray oidList) {
        if (null == oidList || oidList.length() == 0) {
            return;
        }

        // The cache is null when the stored string is missing, empty or not valid JSON; in those
        // cases the incoming list replaces it whole.
        JSONArray cache = getWebModuleJSON();

        if (null == cache || cache.length() == 0) {
            setWebModuleContent(oidList.toString());
            // Here every express id calls setExpressKey, whereas the merge path below calls it at
            // most once.
            for (int i = 0; i < oidList.length(); i++) {
                String newId = oidList.optString(i);
                if (newId.contains("express")) {
                    setExpressKey();
                }
            }
            return;
        }

        // 拷贝cache
        JSONArray newCache = new JSONArray();
        for (int i = 0; i < cache.length(); i++) {
            newCache.put(cache.optString(i));
        }

        boolean hasExpressMessage = false;

        // 追加对比
        for (int i = 0; i < oidList.length(); i++) {
            String newId = oidList.optString(i);
            for (int j = 0; j < cache.length(); j++) {
                String id = cache.optString(j);
                if (newId.equals(id)) {
                    break;
                }
                if (j == cache.length() - 1) {
                    if (!hasExpressMessage && newId.contains("express")) {
                        hasExpressMessage = true;
                        setExpressKey();
                    }

                    newCache.put(newId);
                }
            }
        }

        if (TLog.DBG) {
            TLog.i(TAG, "newCache.length: " + newCache.length());
        }
        setWebModuleContent(newCache.toString());
    }

    /**
     * Keeps the cached ids that match no entry in moduleList; for example, cache [a,b,c] minus [b]
     * leaves [a,c].
     */
    public static void delWebModule(JSONArray moduleList) {
        JSONArray cache = getWebModuleJSON();
        if (null == cache) {
            return;
        }
        if (null == moduleList || moduleList.length() == 0) {
            return;
        }
        // 保留不在moduleList中的模块
        JSONArray newCache = new JSONArray();
        for (int i = 0; i < cache.length(); i++){
            for (int j = 0; j < moduleList.length(); j++) {
                String module = cache.optString(i);
                String module2 = moduleList.optString(j);
                if (module == null || module2 == null){
                    continue;
                }
                if (module.equals(module2)) {
                    break;
                }
                if (j == moduleList.length() - 1) {
                    newCache.put(module);
                }
            }
        }

        // An empty result is passed on as null rather than "[]", and only in that case do the flag
        // reset and the false notification happen.
        String newContent = null;
        if (newCache.length() > 0) {
            newContent = newCache.toString();
        }
        setWebModuleContent(newContent);
        if (null == newContent){
            setShowFLag(false);
            for (RedPointListener l:sListeners){
                l.onRedPointReceive(false, null);
            }
        }
    }

    /**
     * Removes by prefix, like delWebModuleSingle, so it can delete more than one id.
     */
    public static void delWebModule(String module) {
        delByPrefix(module);
    }

    public static void delWebModuleSingle(String oid) {
        delByPrefix(oid);
    }

    /**
     * Drops every cached id that starts with prefix; for example, "ex" removes both "express_1"
     * and "extra".
     */
    private static void delByPrefix(String prefix) {
        JSONArray cache = getWebModuleJSON();
        if (null == cache) {
            return;
        }
        JSONArray newCache = new JSONArray();
        TLog.i(TAG, "delByPrefix cache: " + cache.toString());
        for (int i = 0; i < cache.length(); i++) {
            String id = cache.optString(i);
            if (!id.startsWith(prefix)) {
                newCache.put(id);
            }
        }

        String newContent = null;
        if (newCache.length() > 0) {
            newContent = newCache.toString();
        }
        setWebModuleContent(newContent);
        if (null == newContent) {
            setShowFLag(false);
            for (RedPointListener l : sListeners) {
                l.onRedPointReceive(false, null);
            }
        }
    }

    public static String getWebModuleContent() {
        return PrefUtil.getKeyString("websearch_red_point_web_content", null);
    }

    public static void setWebModuleContent(String content) {
        PrefUtil.setKey("websearch_red_point_web_content", content);
    }

    /**
     * Returns null for missing, empty or unparsable content, and every caller treats null as no
     * pending ids.
     */
    public static JSONArray getWebModuleJSON() {
        String keyString = getWebModuleContent();
        if (null == keyString || keyString.length() == 0) {
            return null;
        }

        JSONArray json = null;
        try {
            json = new JSONArray(keyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void collectTRPScenarioNode(String func, boolean flag, Map<String, Object> map2){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", 78);
        map.put("name", "tabbar_red_point");
        map.put("func", func);
        map.put("flag", flag);
        if (map2 != null){
            map.putAll(map2);
        }
    }
}
