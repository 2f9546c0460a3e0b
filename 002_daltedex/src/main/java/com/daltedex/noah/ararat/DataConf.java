/*
 * Supplies an item's config map by parsing the JSON stored under the subclass's config name, and
 * caches the last parsed map.
 */
package com.daltedex.noah.ararat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataConf {
	protected abstract String getConfDataname();
	
	protected Map<String, Object> mTable;
	
	public Map<String, Object> getConf() {
		String confString = AraratDatabase.getInstance().getVersionValue(getConfDataname());
		// When nothing is stored, or after a parse error, the previously cached map is returned,
		// which may be null.
		if (confString == null) {
			return mTable;
		}
		try {
			JSONObject json = new JSONObject(confString);
			mTable = JsonUtil.jsonToMap(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mTable;
	}
}
