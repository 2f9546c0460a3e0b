/*
 * Converts org.json trees into plain Java collections. toMap and toList recurse, turning nested
 * JSONObject values into HashMaps and JSONArray values into ArrayLists. Other values are kept
 * exactly as get returns them.
 */
package com.daltedex.noah.ararat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static Map jsonToMap(JSONObject json) throws JSONException {
		Map retMap = new HashMap();

		// Passing JSONObject.NULL gives an empty map instead of a conversion.
		if (json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	public static Map toMap(JSONObject object) throws JSONException {
		Map map = new HashMap();

		// Key order follows the JSONObject's iterator, but a HashMap does not keep it.
		Iterator keysItr = (Iterator) object.keys();
		while (keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	public static List toList(JSONArray array) throws JSONException {
		List list = new ArrayList();
		// List positions match the array's, so index i in the list is element i of the JSON array.
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}
}
