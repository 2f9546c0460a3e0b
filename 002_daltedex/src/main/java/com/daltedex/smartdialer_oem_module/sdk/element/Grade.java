/*
 * Holds a rating of a given type, its JSON parameters and a tracking id, and carries them as a
 * Parcelable. The parameters are kept both as a JSONObject and as its string. Only the string is
 * parcelled, and it is re-parsed on read. Text that fails to parse yields null params, while the
 * raw string still survives round trips.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade implements Parcelable {
    public static final String GRADE_TYPE_DIANPING = "dianping";

    private String mType;
    private float mRating;
    private JSONObject mParams;
    private String mParamsStr;
    private String mTrackingId;

    /**
     * Null params are stored as "". After a parcel round trip, parsing "" throws, so params come
     * back null, the same as before.
     */
    public Grade(String type, float rating, JSONObject params, String trackingId) {
        this.mType = type;
        this.mRating = rating;
        this.mParams = params;
        mParamsStr = (params != null) ? params.toString() : "";
        this.mTrackingId = trackingId;
    }

    /**
     * Float.parseFloat throws on null or non-numeric text, so rating must be valid, for example
     * "4.5" giving 4.5f. Params text that is not a JSON object gives null params but is kept
     * verbatim in mParamsStr.
     */
    public Grade(String type, String rating, String params, String trackingId) {
        this.mType = type;
        this.mRating = Float.parseFloat(rating);
        try {
            this.mParams = new JSONObject(params);
        } catch (JSONException e) {
            this.mParams = null;
        }
        mParamsStr = params;
        this.mTrackingId = trackingId;
    }

    /**
     * The read order matches writeToParcel: type, rating, params string, tracking id.
     */
    protected Grade(Parcel in) {
        mType = in.readString();
        mRating = in.readFloat();
        mParamsStr = in.readString();
        try {
            mParams = new JSONObject(mParamsStr);
        } catch (JSONException e) {
            mParams = null;
        }
        mTrackingId = in.readString();
    }

    public static final Creator<Grade> CREATOR = new Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel in) {
            return new Grade(in);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getType() {
        return mType;
    }

    public float getRating() {
        return mRating;
    }

    public JSONObject getParams() {
        return mParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeFloat(mRating);
        dest.writeString(mParamsStr);
        dest.writeString(mTrackingId);
    }
}
