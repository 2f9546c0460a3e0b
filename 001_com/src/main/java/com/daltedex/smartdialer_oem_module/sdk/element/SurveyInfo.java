/*
 * Carries a survey name and a classify string as a Parcelable, sending both through a Parcel as
 * strings in a fixed order.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyInfo implements Parcelable {

    private String mName;
    private String mClassify;
    public static final Creator CREATOR = new Creator() {
        @Override
        public SurveyInfo createFromParcel(Parcel in) {
            return new SurveyInfo(in);
        }

        @Override
        public SurveyInfo[] newArray(int size) {
            return new SurveyInfo[size];
        }
    };

    public SurveyInfo(String name, String classify) {
        mName = name;
        mClassify = classify;
    }

    /**
     * Reads name and then classify, matching writeToParcel; if one order changes, the other must
     * change with it. Either value may be null, since Parcel strings allow null.
     */
    protected SurveyInfo(Parcel in) {
        mName = in.readString();
        mClassify = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mClassify);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    public String getClassify() {
        return mClassify;
    }

}
