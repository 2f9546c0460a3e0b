/*
 * Holds one user review: nickname, rating, text excerpt, creation time, and a "more" link fixed at
 * construction. parseFromJson sets only the keys that are present, so an absent rating stays 0.0
 * and absent strings stay null.
 */
package com.daltedex.phoneservice.netservice;

import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntity {
	private String mUser;
	private double mRating;
	private String mComment;
	private String mTime;
	private String mMoreLink;
	
	public CommentEntity(String morelink) {
		mMoreLink = morelink;
	}
	public String getUser() {
		return mUser;
	}
	
	public double getRating() {
		return mRating;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public String getTime() {
		return mTime;
	}
	
	public String getMoreLink() {
		return mMoreLink;
	}
	
	public void parseFromJson (JSONObject review) {
		try {
			if (review.has("user_nickname")) {
				mUser = review.getString("user_nickname");
			}
			if (review.has("text_excerpt")) {
				mComment = review.getString("text_excerpt");
			}
			if (review.has("created_time")) {
				mTime = review.getString("created_time");
			}
			if (review.has("review_rating")) {
				mRating = review.getDouble("review_rating");
			}
			// Runs only when TLog.DBG is set and all four keys parsed without error, because an
			// exception jumps straight to the catch.
			if(TLog.DBG) {
				TLog.e("nick","getComment: " + mUser + " " + mRating+ " " + mComment + " " + mTime);
			}
		} catch (JSONException e) {
			if (TLog.DBG) {
				e.printStackTrace();
			}
		}
	}
}
