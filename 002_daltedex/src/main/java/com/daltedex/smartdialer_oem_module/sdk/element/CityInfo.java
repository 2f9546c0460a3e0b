/*
 * Immutable city record (id, name, size) that can be parceled between processes. The Parcel
 * constructor reads the three fields in the same order writeToParcel writes them.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable {

    private final String cityId;
    private final String cityName;
    private final int citySize;

    public CityInfo(String cityId, String cityName, int citySize) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.citySize = citySize;
    }

    /**
     * Reading must stay in step with writeToParcel: id, then name, then size. The final fields can
     * be assigned here because this is a constructor.
     */
    protected CityInfo(Parcel in) {
        cityId = in.readString();
        cityName = in.readString();
        citySize = in.readInt();
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCitySize() {
        return citySize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Size is written as an int after the two strings, matching the read order above.
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeInt(citySize);
    }

    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
