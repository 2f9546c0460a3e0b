/*
 * Holds one classified SMS message (its type, category code and JSON parse result) and can be
 * passed between processes as a Parcelable. When built from a JSON result, it looks up its
 * category in the map from SmsServiceManager, where each key maps to a JSON array string, and
 * turns each array entry into a TouchLifeService. Express and flight entries get extra URL query
 * parameters taken from the result's "sms_data" and a token from TokenManager. When read from a
 * parcel, the services come from the parcel instead of being rebuilt.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.eden.TokenManager;
import com.daltedex.smartdialer.sms.SmsServiceManager;
import com.daltedex.utils.debug.DebugLog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsInfo implements Parcelable {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_CRANK = 3;

    /**
     * No case in initTouchLifeService matches CLASSIFY_EMPTY, so a message with this code never
     * gets services.
     */
    public static final int CLASSIFY_EMPTY = -1;
    public static final int CLASSIFY_BALANCE = 0;
    public static final int CLASSIFY_EXPRESS = 1;
    public static final int CLASSIFY_GROUP = 2;
    public static final int CLASSIFY_TRAIN = 3;
    public static final int CLASSIFY_AIRPLANE = 4;
    public static final int CLASSIFY_CODE = 5;
    public static final int CLASSIFY_BANK = 6;
    public static final int CLASSIFY_FILM = 7;
    public static final int CLASSIFY_REGISTER = 8;
    public static final int CLASSIFY_VIOLATION = 9;

    private Context mContext;
    private int mType;
    private int mClassify;
    private JSONObject mResult;
    /**
     * This string, not mResult, is what writeToParcel sends; a null result is stored as "".
     */
    private String mResultStr;
    /**
     * Stays null when no services are found, so callers of getTouchLifeServices must handle null.
     */
    private TouchLifeService[] mContentServices = null;

    public static final Creator CREATOR = new Creator() {
        @Override
        public SmsInfo createFromParcel(Parcel in) {
            return new SmsInfo(in);
        }

        @Override
        public SmsInfo[] newArray(int size) {
            return new SmsInfo[size];
        }
    };

    public SmsInfo(Context c, int type, int classify, JSONObject result) {
        mContext = c;
        mType = type;
        mClassify = classify;
        mResultStr = (result != null) ? result.toString() : "";
        mResult = result;

        // Must run after mClassify and mResult are set, because the lookup and the query
        // parameters read both.
        initTouchLifeService();
    }

    protected SmsInfo(Parcel in) {
        mType = in.readInt();
        mClassify = in.readInt();
        mResultStr = in.readString();
        // An empty string (from a null result) does not parse as JSON, so after the catch mResult
        // stays null.
        try {
            mResult = new JSONObject(mResultStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fields are read in the order writeToParcel writes them: two ints, the string, then the
        // service array.
        Parcelable[] parcels = in.readParcelableArray(TouchLifeService.class.getClassLoader());
        if (parcels != null) {
            // readParcelableArray returns Parcelable[], so the copy is made as a
            // TouchLifeService[].
            mContentServices = Arrays.copyOf(parcels, parcels.length, TouchLifeService[].class);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mClassify);
        dest.writeString(mResultStr);
        dest.writeParcelableArray(mContentServices, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TouchLifeService[] getTouchLifeServices() {
        return mContentServices;
    }

    public int getType() {
        return mType;
    }

    public int getClassify() {
        return mClassify;
    }

    public JSONObject getResult() {
        return mResult;
    }

    private void initTouchLifeService() {
        String classify = null;

        HashMap services = SmsServiceManager.getInstance().getServiceMap();
        // Returning here leaves mContentServices null.
        if(services == null) {
            return;
        }

        // Turns the category code into its map key; a code with no case leaves classify null,
        // which skips the lookup below. The register and violation keys are not the constant
        // names, so keep them exactly as written.
        switch (mClassify) {
            case CLASSIFY_AIRPLANE:
                classify = "AIRPLANE";
                break;
            case CLASSIFY_BALANCE:
                classify = "BALANCE";
                break;
            case CLASSIFY_BANK:
                classify = "BANK";
                break;
            case CLASSIFY_CODE:
                classify = "CODE";
                break;
            case CLASSIFY_EXPRESS:
                classify = "EXPRESS";
                break;
            case CLASSIFY_FILM:
                classify = "FILM";
                break;
            case CLASSIFY_GROUP:
                classify = "GROUP";
                break;
            case CLASSIFY_REGISTER:
                classify = "GUAHAO";
                break;
            case CLASSIFY_TRAIN:
                classify = "TRAIN";
                break;
            case CLASSIFY_VIOLATION:
                classify = "WEIZHANG";
                break;
        }

        if (mContentServices == null &&
                !TextUtils.isEmpty(classify) &&
                services.containsKey(classify)) {
            // The map is a raw HashMap; each value is cast to String and must hold a JSON array.
            String json = (String) services.get(classify);
            try {
                JSONArray array = new JSONArray(json);
                int len = array.length();

                // One slot per entry; if an entry throws while parsing, the loop ends and the
                // later slots stay null.
                mContentServices = new TouchLifeService[len];
                for (int i = 0; i < len; i++) {
                    String title = null, iden = null, url = null;
                    boolean isParent = false;

                    JSONObject o = array.getJSONObject(i);
                    // A missing key leaves that field null, or false for "parent".
                    if (o.has("title")) {
                        title = o.getString("title");
                    }
                    if (o.has("identifier")) {
                        iden = o.getString("identifier");
                    }
                    if (o.has("url")) {
                        url = o.getString("url");
                    }
                    if (o.has("parent")) {
                        isParent = o.getBoolean("parent");
                    }

                    // Example: with sms_data {"track_id":"123"} and a url ending "?id=7", the url
                    // becomes "?id=7&postid=123&auth_token=T".
                    if (iden != null && iden.equals("express_query")) {
                        String postId = null;
                        try {
                            // Here sms_data must be an object; if it is missing or is not an
                            // object, the exception is caught and postId stays null.
                            JSONObject data = mResult != null
                                    ? mResult.getJSONObject("sms_data") : new JSONObject();
                            if (data.has("track_id")) {
                                postId = data.getString("track_id");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Without a track id the entry falls back to the identifier "express" and
                        // keeps its url unchanged.
                        if (TextUtils.isEmpty(postId)) {
                            iden = "express";
                        } else {
                            url += "&postid=" + postId;
                            String token = TokenManager.getToken();
                            if (TextUtils.isEmpty(token)) {
                                // An empty token is replaced by a fixed string, so the parameter
                                // always has a value.
                                token = "@@@@";
                            }
                            url += "&auth_token=" + token;
                        }
                    }

                    if (iden != null && iden.equals("flight_query")) {
                        String flightNumber = null;
                        String depDate = null;
                        try {
                            // For flights, sms_data must be an array, and only its first element
                            // is used; an empty array throws and is caught.
                            JSONArray data = (mResult != null ? mResult : new JSONObject()).getJSONArray("sms_data");
                            JSONObject dataObj = data.getJSONObject(0);

                            if (dataObj.has("flight_number")) {
                                flightNumber = dataObj.getString("flight_number");
                            }
                            if (dataObj.has("dep_date")) {
                                depDate = dataObj.getString("dep_date");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Both the flight number and the date are needed; if either is missing,
                        // the identifier becomes "flight" and the url is left unchanged.
                        if (TextUtils.isEmpty(flightNumber) || TextUtils.isEmpty(depDate)) {
                            iden = "flight";
                        } else {
                            url += "&number=" + flightNumber;
                            url += "&dep_date=" + depDate;
                            String token = TokenManager.getToken();
                            if (TextUtils.isEmpty(token)) {
                                token = "@@@@";
                            }
                            // This parameter is "_token", not the "auth_token" used for express.
                            url += "&_token=" + token;
                        }
                    }

                    // Sub-services are always null for entries built here.
                    mContentServices[i] = new TouchLifeService(title, iden, url, isParent, null);
                    if (DebugLog.DEBUG)
                        DebugLog.e("SmsInfo", "content servcies: " + title + " " + iden);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
