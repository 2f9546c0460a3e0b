/*
 * Parses the stored version of the data named by getConfDataname into a Map on each call. With
 * nothing stored, or invalid JSON, it returns the map last held in mTable, which stays null unless
 * set.
 */
package com.daltedex.noah.ararat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataConf {
	protected abstract String getConfDataname();

	public Map getConf() {
		String version = AraratDatabase.getInstance().getVersionValue(
				getConfDataname());
		if (version == null) {
			return mTable;
		}
		try {
			mTable = JsonUtil.jsonToMap(new JSONObject(version));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mTable;
	}

	protected Map mTable;
}
