/*
 * Describes the identity of an SMS sender: number, name, tags and logo. It also holds a list of
 * TouchLifeService entries found through SmsManager's tag-to-services map. Only the public
 * constructor queries that map. The Parcel constructor restores the list from the parcel instead,
 * so a rebuilt copy keeps what the sender found. The tag count is written before the tags so the
 * reader knows whether an array follows.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.utils.debug.TLog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSCallerIdDetail implements Parcelable {

    private String mNumber;
    private String mName;
    private String[] mTag;
    /**
     * This is 0 when tag is null. It is parcelled ahead of the array and decides whether the array
     * is written and read at all.
     */
    private int mTagLength;
    private String mLogoPath;
    private String mLogoName;

    /**
     * Stays null when the service map is missing or no tag matches.
     */
    private TouchLifeService[] mNumberServices = null;

    public SMSCallerIdDetail(final String number, final String name, final String[] tag,
                             final String logoname, final String logopath) {
        this.mNumber = number;
        this.mName = name;
        this.mTag = tag;
        this.mTagLength = (tag != null) ? tag.length : 0;
        this.mLogoName = logoname;
        this.mLogoPath = logopath;
        // Must run after mTag is assigned, because the lookup walks it.
        initTouchLifeService();
    }

    /**
     * When the tag count is 0, mTag becomes an empty array rather than null, so a null tag array
     * turns into an empty one after a round trip.
     */
    protected SMSCallerIdDetail(Parcel in) {
        mNumber = in.readString();
        mName = in.readString();
        mTagLength = in.readInt();
        mTag = new String[mTagLength];
        if (mTagLength != 0) {
            mTag = new String[mTagLength];
            in.readStringArray(mTag);
        }
        mLogoPath = in.readString();
        mLogoName = in.readString();
        // readParcelableArray returns a Parcelable[]. Arrays.copyOf with TouchLifeService[].class
        // builds the typed array that a plain cast could not produce. tmp is null when a null
        // array was written.
        Parcelable[] tmp = in.readParcelableArray(TouchLifeService.class.getClassLoader());
        if (tmp != null) {
            mNumberServices = Arrays.copyOf(tmp, tmp.length, TouchLifeService[].class);
        }
    }

    public static final Creator<SMSCallerIdDetail> CREATOR = new Creator<SMSCallerIdDetail>() {
        @Override
        public SMSCallerIdDetail createFromParcel(Parcel in) {
            return new SMSCallerIdDetail(in);
        }

        @Override
        public SMSCallerIdDetail[] newArray(int size) {
            return new SMSCallerIdDetail[size];
        }
    };

    public TouchLifeService[] getTouchLifeServices() {
        return mNumberServices;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public String getLogoName() {
        return mLogoName;
    }

    /**
     * Walks the tags from last to first, so the highest-index non-empty tag found in the map wins.
     * For example, with tags {"bank", "courier"} both mapped, the courier services are used. Each
     * map value must be a JSON array of objects whose title, identifier, url and parent keys are
     * optional. Missing keys leave null or false. Malformed JSON makes the constructor throw
     * IllegalArgumentException.
     */
    private void initTouchLifeService() {
        HashMap<String, String> serviceMap = SmsManager.getInstance().getServiceMap();
        if (serviceMap == null) {
            return;
        }
        if (mNumberServices == null && mTag != null) {
            for (int j = mTag.length - 1; j >= 0; j--) {
                String tag = mTag[j];
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (serviceMap.containsKey(tag)) {
                    String services = serviceMap.get(tag);
                    try {
                        JSONArray serviceJsonArray = new JSONArray(services);
                        int length = serviceJsonArray.length();
                        mNumberServices = new TouchLifeService[length];
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = serviceJsonArray.getJSONObject(i);
                            String title = null;
                            String identifier = null;
                            String url = null;
                            boolean parent = false;
                            if (obj.has("title")) {
                                title = obj.getString("title");
                            }
                            if (obj.has("identifier")) {
                                identifier = obj.getString("identifier");
                            }
                            if (obj.has("url")) {
                                url = obj.getString("url");
                            }
                            if (obj.has("parent")) {
                                parent = obj.getBoolean("parent");
                            }
                            mNumberServices[i] = new TouchLifeService(title, identifier, url,
                                    parent, null);
                            if (TLog.DBG) {
                                TLog.e("nick", "number servcies: " + title + " " + identifier);
                            }
                        }
                        // Returning here stops lower-index tags from replacing the list just
                        // built.
                        return;
                    } catch (JSONException e) {
                        throw new IllegalArgumentException();
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string array is written only when the count is nonzero, matching the reader. The
        // order of the writes must match the Parcel constructor.
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeInt(mTagLength);
        if (mTagLength != 0) {
            dest.writeStringArray(mTag);
        }
        dest.writeString(mLogoPath);
        dest.writeString(mLogoName);
        dest.writeParcelableArray(mNumberServices, flags);
    }
}
