/*
 * Stand-in for the HMT analytics SDK core, which no registry serves: a tag as one JSON entry, in the
 * form that JSON2Bean.decodeTagData reads back from the cache.
 */
package com.jalsavan.analytics.common;

import android.content.Context;

import com.jalsavan.analytics.objects.PostTag;
import com.jalsavan.analytics.util.Bean2JSON;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssembJSONObj {
    public static JSONObject getpostTagsJSONObj(PostTag tag, Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag_name", tag.getTagName());
            Bean2JSON.rejectJsonArray(object, tag);
        } catch (JSONException e) {
            CommonUtil.printLog("AssembJSONObj", e.toString());
        }
        return object;
    }
}
