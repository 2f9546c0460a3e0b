/*
 * Holds a promotion's short and long tip texts and an ARGB display colour, filled either by the
 * constructor or from a JSON object. It also holds a Tracking object created with a fixed id,
 * whose tracking id it exposes. parseFromJson overwrites only the fields present in the JSON, so
 * it can update an entity made by either constructor.
 */
package com.daltedex.phoneservice.netservice;

import android.graphics.Color;

import com.daltedex.phoneservice.tracking.Tracking;
import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfoEntity {
    private String mShortTip;
    private String mLongTip;
    /**
     * ARGB int from Color.parseColor; it stays 0, which is fully transparent, when no colour is
     * given.
     */
    private int mPreferredColor;
    private Tracking mTrackingInfo;

    public PromotionInfoEntity(String shortTip, String longTip, String preferredColor) {
        super();
        mShortTip = shortTip;
        mLongTip = longTip;
        // A null colour leaves 0, while a string that parseColor cannot read throws
        // IllegalArgumentException out of this constructor.
        if (preferredColor != null) {
            mPreferredColor = Color.parseColor(preferredColor);
        }
        mTrackingInfo = new Tracking("track_id_promotioninfo");
    }

    public PromotionInfoEntity() {
        super();
        mTrackingInfo = new Tracking("track_id_promotioninfo");
    }

    public String getTrackingId() {
        return mTrackingInfo.getTrackingId();
    }

    public String getShortTip() {
        return mShortTip;
    }

    public String getLongTip() {
        return mLongTip;
    }

    public int preferredColor() {
        return mPreferredColor;
    }

    public void parseFromJson(JSONObject json) {
        try {
            if (json.has("short")) {
                mShortTip = json.getString("short");
            }
            if (json.has("long")) {
                mLongTip = json.getString("long");
            }
            if (json.has("color")) {
                try {
                    // Example: "#FF0000" gives 0xFFFF0000; an unreadable colour is caught here and
                    // leaves the previous value in place.
                    mPreferredColor = Color.parseColor(json.getString("color"));
                } catch (IllegalArgumentException e) {
                    if (TLog.DBG) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("short = " + getShortTip() + ", ");
        sb.append("long = " + getLongTip());
        sb.append("color = " + preferredColor());
        return sb.toString();
    }
}
