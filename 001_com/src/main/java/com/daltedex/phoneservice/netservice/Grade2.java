/*
 * Holds one grade entry: a type, a float rating and a JSONObject holding every other key of the
 * same JSON entry. It is filled by the three-argument constructor or by parseJson on an empty
 * instance.
 */
package com.daltedex.phoneservice.netservice;

import java.util.Iterator;

import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Grade2 {
	private String type;
	private float rating;

	private JSONObject params;

	private UsageTracker tracker = new UsageTracker("track_id_grade");

	public final String getTrackingId() {
		return tracker.getTrackingId();
	}

	public Grade2() {
	}

	public Grade2(String type, float rating, JSONObject params) {
		this.type = type;
		this.rating = rating;
		this.params = params;
	}

	public final String getType() {
		return type;
	}

	public final float getRating() {
		return rating;
	}

	public final JSONObject getParams() {
		return params;
	}

	public final void parseJson(JSONObject json) {
		try {
			if (json.has("type")) {
				this.type = json.getString("type");
			}
			if (json.has("rating")) {
				this.rating = (float) json.getDouble("rating");
			}
			// params is replaced on each parse and gets every key except "type" and "rating", each
			// value taken with getString. Example: {"type":"a","rating":4.5,"n":"x"} gives type
			// "a", rating 4.5f and params {"n":"x"}. If a read throws partway through, params
			// keeps only the keys copied so far.
			params = new JSONObject();
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String tmpKey = iter.next();
				String tmpValue = json.getString(tmpKey);
				if ("type".equals(tmpKey) || "rating".equals(tmpKey)) {
					continue;
				}
				params.put(tmpKey, tmpValue);
			}

		} catch (JSONException e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder str = new StringBuilder();
		str.append("type = " + type + ", ");
		str.append("rating = " + rating + ", ");
		str.append("params = " + params + ", ");
		return str.toString();
	}
}
