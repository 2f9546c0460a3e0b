/*
 * Holds a promotion's short text, long text and a packed color int, set from the constructor or
 * merged from a JSON object in which the keys short, long and color override only what they name.
 * Each instance builds its own UsageTracker with the same fixed id, and getTrackId reads that
 * tracker's id.
 */
package com.daltedex.phoneservice.netservice;

import android.graphics.Color;

import com.daltedex.phoneservice.tracking.UsageTracker;
import com.daltedex.utils.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionInfo {
    private int color; 
    private String shortText;
    private String longText;
    private UsageTracker tracker;

    public PromotionInfo(String shortText, String longText, String color) {
        this.shortText = shortText;
        this.longText = longText;
        // A null color leaves the field at 0, while a malformed one makes Color.parseColor throw
        // IllegalArgumentException out of the constructor, unlike updateFromJson, which catches
        // it.
        if (color != null) {
            this.color = Color.parseColor(color);;
        }
        this.tracker = new UsageTracker("track_id_promotioninfo");
    }
    
    public PromotionInfo() {
        this.tracker = new UsageTracker("track_id_promotioninfo");
    }
    
    public final String getTrackId() {
        return tracker.getTrackingId();
    }

    public final String getShortText() {
        return shortText;
    }

    public final String getLongText() {
        return longText;
    }
    
    public final int getColor() {
        return color;
    }

    public final void updateFromJson(JSONObject obj) {
        try {
            if (obj.has("short")) {
                shortText = obj.getString("short");
            }
            if (obj.has("long")) {
                longText = obj.getString("long");
            }
            if (obj.has("color")) {
                // A bad color string is caught here, so the previous color is kept.
                try {
                    color = Color.parseColor(obj.getString("color"));
                } catch (IllegalArgumentException e) {
                    if (DebugLog.enabled) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.enabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("short = " + shortText + ", ");
        builder.append("long = " + longText);
        builder.append("color = " + color);
        return builder.toString();
    }
}
