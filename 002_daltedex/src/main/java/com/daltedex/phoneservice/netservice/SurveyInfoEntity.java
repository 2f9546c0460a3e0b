/*
 * Holds a survey system's name and tag, set by the constructor or copied from the "system_name"
 * and "system_tag" keys of a JSON object; a key that is absent leaves its field as it was.
 */
package com.daltedex.phoneservice.netservice;

import android.text.TextUtils;

import com.daltedex.utils.debug.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyInfoEntity {
    private String mName;
    private String mClassify;

    public SurveyInfoEntity(String name, String classify) {
        super();
        mName = name;
        mClassify = classify;
    }

    public SurveyInfoEntity() {
        super();
    }

    public String getName() {
        return mName ;
    }

    public String getClassify() {
        return mClassify ;
    }
    
    public void parseFromJson(JSONObject json) {
        try {
            if (json.has("system_name")) {
                mName = json.getString("system_name");
            }
            if (json.has("system_tag")) {
                mClassify = json.getString("system_tag");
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
        // Empty or null fields are left out, so an entity with neither field set prints an empty
        // string.
        if (!TextUtils.isEmpty(mName)) {
            sb.append("system_name = " + getName() + ", ");
        }
        if (!TextUtils.isEmpty(mClassify)) {
            sb.append("system_tag = " + getClassify());
        }
        return sb.toString();
    }
}
