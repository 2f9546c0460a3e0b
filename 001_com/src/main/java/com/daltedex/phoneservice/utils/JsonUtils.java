/*
 * Converts org.json objects into plain Java collections: objects become HashMaps and arrays become
 * ArrayLists, recursing through nested values, with a helper that tests an object for having no
 * keys.
 */
package com.daltedex.phoneservice.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static boolean isEmpty(JSONObject jsonObject){
        // names() gives null when the object has no keys, so {} counts as empty; a null argument
        // throws.
        if (jsonObject.names() == null){
            return true;
        }
        return false;
    }

    public static Map toMap(JSONObject object) throws JSONException {
        Map map = new HashMap();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, convertValue(object.get(key)));
        }
        return map;
    }

    private static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(convertValue(array.get(i)));
        }
        return list;
    }

    private static Object convertValue(Object value) throws JSONException{
        // JSON null becomes Java null; HashMap keeps the key with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }

        if (value instanceof JSONObject) {
            return toMap(((JSONObject) value));
        } else if (value instanceof JSONArray) {
            return toList(((JSONArray) value));
        }
        // Strings, numbers and booleans are returned unchanged.
        return value;
    }
}
