/*
 * Models one classified SMS as a type, a classification code and a JSON result, and derives from
 * them a list of TouchLifeService entries. The constructor keeps the result both as a JSONObject
 * and as text, then initTouchLifeService looks up the classification's key in SmsManager's service
 * map and turns the JSON array stored there into services. For the express_query and flight_query
 * identifiers, it adds data from the result's sms_data to the URL. A Parcel carries the type, the
 * classification, the result text and the finished service array; the parcel constructor reparses
 * the text and reuses the array rather than rebuilding it.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.eden.Activator;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.utils.debug.TLog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsInfo implements Parcelable
{

    /**
     * Type values are only stored and returned here; nothing in this class branches on them.
     */
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_CRANK = 3;


    /**
     * -1 matches no case in initTouchLifeService, so an unclassified message never gets services.
     */
    public static final int CLASSIFY_EMPTY = -1;

    //交易账单
    public static final int CLASSIFY_BALANCE = 0;
    //物流信息
    public static final int CLASSIFY_EXPRESS = 1;
    //团购券
    public static final int CLASSIFY_GROUP = 2;
    //火车票
    public static final int CLASSIFY_TRAIN = 3;
    //飞机票
    public static final int CLASSIFY_AIRPLANE = 4;
    //验证码
    public static final int CLASSIFY_CODE = 5;
    /**
     * Bank classification, looked up in the service map under the key "BANK".
     */
    public static final int CLASSIFY_BANK = 6;
    //电影票
    public static final int CLASSIFY_FILM = 7;
    //挂号信息
    public static final int CLASSIFY_REGISTER = 8;
    //违章信息
    public static final int CLASSIFY_VIOLATION = 9;

    /**
     * Not written to the Parcel, so it is null on instances rebuilt by CREATOR.
     */
    private Context mContext;
    private int mType;
    private int mClassify;
    /**
     * Text form of mResult, kept because JSONObject is not Parcelable; it is "" when the
     * constructor gets a null result.
     */
    private String mResultStr;
    private JSONObject mResult;
    /**
     * Stays null when the service map is missing, the classification has no key, or the map lacks
     * that key; callers of getTouchLifeServices must handle null.
     */
    private TouchLifeService[] mContentServices = null;


    public SmsInfo(Context context, int type, int classify, JSONObject result)
    {
        this.mContext = context;
        this.mType = type;
        this.mClassify = classify;
        this.mResultStr = result != null ? result.toString() : "";
        this.mResult = result;

        // Must run after mClassify and mResult are set, since the key lookup reads the first and
        // the URL additions read the second.
        initTouchLifeService();
    }

    protected SmsInfo(Parcel in)
    {
        mType = in.readInt();
        mClassify = in.readInt();
        mResultStr = in.readString();
        try
        {
            // If the text does not parse, the exception is printed and mResult stays null, so
            // getResult can return null on a rebuilt instance.
            mResult = new JSONObject(mResultStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // readParcelableArray returns Parcelable[], which cannot be cast to TouchLifeService[];
        // Arrays.copyOf with the target array type builds a correctly typed copy.
        Parcelable[] tmp = in.readParcelableArray(TouchLifeService.class.getClassLoader());
        if (tmp != null)
        {
            mContentServices = Arrays.copyOf(tmp, tmp.length, TouchLifeService[].class);
        }
    }

    public TouchLifeService[] getTouchLifeServices()
    {
        return mContentServices;
    }

    public int getType()
    {
        return mType;
    }

    public int getClassify()
    {
        return mClassify;
    }

    public JSONObject getResult()
    {
        return mResult;
    }

    /**
     * Example: mClassify 1 (CLASSIFY_EXPRESS) selects the key "EXPRESS"; if the map holds a JSON
     * array of two objects under it, mContentServices becomes a two-element array, with one
     * TouchLifeService per object, in array order.
     */
    private void initTouchLifeService()
    {
        HashMap<String, String> map = SmsManager.getInstance().getServiceMap();
        // Without a service map, there is nothing to look up, and mContentServices stays null.
        if (map == null)
            return;
        String content_service_str = null;
        switch (mClassify)
        {
            case SmsInfo.CLASSIFY_REGISTER:
                content_service_str = "GUAHAO";
                break;

            case SmsInfo.CLASSIFY_VIOLATION:
                content_service_str = "WEIZHANG";
                break;

            case SmsInfo.CLASSIFY_BALANCE:
                content_service_str = "BALANCE";
                break;

            case SmsInfo.CLASSIFY_BANK:
                content_service_str = "BANK";
                break;

            case SmsInfo.CLASSIFY_CODE:
                content_service_str = "CODE";
                break;

            case SmsInfo.CLASSIFY_EXPRESS:
                content_service_str = "EXPRESS";
                break;

            case SmsInfo.CLASSIFY_AIRPLANE:
                content_service_str = "AIRPLANE";
                break;

            case SmsInfo.CLASSIFY_FILM:
                content_service_str = "FILM";
                break;

            case SmsInfo.CLASSIFY_GROUP:
                content_service_str = "GROUP";
                break;

            case SmsInfo.CLASSIFY_TRAIN:
                content_service_str = "TRAIN";
                break;
        }
        // Building happens only while mContentServices is still null, and only for a mapped,
        // non-empty key present in the map.
        if (mContentServices == null && !TextUtils.isEmpty(content_service_str) && map.containsKey(content_service_str))
        {
            String services = map.get(content_service_str);
            try
            {
                // A JSONException here or inside the loop ends all building; if it is thrown after
                // the array is allocated, the slots from that index on stay null.
                JSONArray jsonarray = new JSONArray(services);
                int total = jsonarray.length();
                // The array is sized from the JSON array first, so each index i below maps to the
                // service at the same position in the JSON.
                mContentServices = new TouchLifeService[total];
                for (int i = 0; i < total; i++)
                {
                    JSONObject service_info = jsonarray.getJSONObject(i);
                    String title = null;
                    String identifier = null;
                    String url = null;
                    // Missing keys leave title, identifier and url null and the parent flag false.
                    boolean isParent = false;

                    if (service_info.has("title"))
                    {
                        title = service_info.getString("title");
                    }
                    if (service_info.has("identifier"))
                    {
                        identifier = service_info.getString("identifier");
                    }
                    if (service_info.has("url"))
                    {
                        url = service_info.getString("url");
                    }
                    if (service_info.has("parent"))
                    {
                        isParent = service_info.getBoolean("parent");
                    }

                    // express service
                    if (identifier != null && identifier.equals("express_query"))
                    {
                        // For express_query, the tracking id is read from the result's sms_data
                        // object. Example: track_id "123" turns url into url +
                        // "&postid=123&auth_token=" + token.
                        String postid = null;
                        try
                        {
                            // A null result is replaced by an empty object, so getJSONObject
                            // throws, the catch logs it, and postid stays null.
                            JSONObject sms_data = (mResult != null ? mResult : new JSONObject()).getJSONObject("sms_data");
                            if (sms_data.has("track_id"))
                            {
                                postid = sms_data.getString("track_id");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(postid))
                        {
                            // With no tracking id, the entry is kept under the plain identifier
                            // "express" with its URL unchanged.
                            identifier = "express";
                        }
                        else
                        {
                            url += "&postid=" + postid;

                            String eToken = Activator.getToken();

                            // When Activator returns an empty token, a fixed literal is appended
                            // in its place, so the parameter is always present.
                            url += "&auth_token=" + (TextUtils.isEmpty(eToken) ? "@@@@" : eToken);

                        }
                    }
                    else if (identifier != null && identifier.equals("flight_query"))
                    {
                        // For flight_query, sms_data must be an array, and only its first element
                        // is read; both the flight number and the departure date must be found, or
                        // the identifier falls back to "flight".
                        String flightnumber = null;
                        String depdate = null;
                        try
                        {
                            JSONArray jsonarray1 = (mResult != null ? mResult : new JSONObject()).getJSONArray("sms_data");
                            // An empty array makes getJSONObject(0) throw; the catch leaves both
                            // values null, which triggers the fallback below.
                            JSONObject sms_data = jsonarray1.getJSONObject(0);
                            if (sms_data.has("flight_number"))
                            {
                                flightnumber = sms_data.getString("flight_number");
                            }
                            if (sms_data.has("dep_date"))
                            {
                                depdate = sms_data.getString("dep_date");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(flightnumber) || TextUtils.isEmpty(depdate))
                        {
                            identifier = "flight";
                        }
                        else
                        {
                            url += "&number=" + flightnumber;

                            url += "&dep_date=" + depdate;

                            String eToken = Activator.getToken();

                            // The flight URL carries the token as "_token", not "auth_token" as in
                            // the express branch.
                            url += "&_token=" + (TextUtils.isEmpty(eToken) ? "@@@@" : eToken);
                        }
                    }

                    // Entries built here never have sub-services; that argument is always null.
                    mContentServices[i] = new TouchLifeService(title, identifier, url, isParent, null);
                    if (TLog.DBG)
                    {
                        // Logged at error level, but only when debug logging is on.
                        TLog.e("tester", "content servcies: " + title + " " + identifier);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the parcel constructor's read order: type, classification, result
        // text, service array.
        dest.writeInt(mType);
        dest.writeInt(mClassify);
        dest.writeString(mResultStr);
        // A null array is written as a negative length, and readParcelableArray then returns null,
        // so an absent service list stays null after parcelling.
        dest.writeParcelableArray(mContentServices, flags);
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds through the protected Parcel
     * constructor.
     */
    public static final Creator<SmsInfo> CREATOR = new Creator<SmsInfo>()
    {
        @Override
        public SmsInfo createFromParcel(Parcel in)
        {
            return new SmsInfo(in);
        }

        @Override
        public SmsInfo[] newArray(int size)
        {
            return new SmsInfo[size];
        }
    };
}
