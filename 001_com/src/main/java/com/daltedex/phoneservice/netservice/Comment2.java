/*
 * Holds one user review: nickname, rating, excerpt and creation time, parsed from JSON, plus a key
 * that is given at construction and never changed by parseJson. A field whose key is missing stays
 * null, or 0.0 for the rating.
 */
package com.daltedex.phoneservice.netservice;

import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Comment2 {
	private String nickname;
	private double rating;
	private String excerpt;
	private String createdTime;
	private String key;

	public Comment2(String key) {
		this.key = key;
	}

	public final String getNickname() {
		return nickname;
	}

	public final double getRating() {
		return rating;
	}

	public final String getExcerpt() {
		return excerpt;
	}

	public final String getCreatedTime() {
		return createdTime;
	}

	public final String getKey() {
		return key;
	}

	public final void parseJson(JSONObject json) {
		try {
			if (json.has("user_nickname")) {
				this.nickname = json.getString("user_nickname");
			}
			if (json.has("text_excerpt")) {
				this.excerpt = json.getString("text_excerpt");
			}
			if (json.has("created_time")) {
				this.createdTime = json.getString("created_time");
			}
			if (json.has("review_rating")) {
				this.rating = json.getDouble("review_rating");
			}
			// When DebugLog is on, the parsed values are logged at error level under the "nick"
			// tag. This runs only if none of the reads above threw.
			if (DebugLog.enabled)
				DebugLog.error("nick", "getComment: " + nickname + " " + rating + " " + excerpt
						+ " " + createdTime);
		} catch (JSONException e) {
			if (DebugLog.enabled) {
				e.printStackTrace();
			}

		}
	}
}
