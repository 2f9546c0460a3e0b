/*
 * Stand-in for the location SDK's fix item (com.daltedex.geo), with the getters LocateManager
 * reads. GeoLocationManager fills it from its settings.
 */
package com.daltedex.geo;

public abstract class AbsGeoLocationItem {
    private final Double mLatitude;
    private final Double mLongitude;
    private final String mAddr;
    private final String mCity;
    private final String mCountryCode;
    private final String mSystem;

    protected AbsGeoLocationItem(Double latitude, Double longitude, String addr, String city,
            String countryCode, String system) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddr = addr;
        mCity = city;
        mCountryCode = countryCode;
        mSystem = system;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getAddr() {
        return mAddr;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    /** Where the fix came from. */
    public String getSystem() {
        return mSystem;
    }

    /** The settings give no telephone area code. */
    public String getCityAreoCode() {
        return null;
    }
}
