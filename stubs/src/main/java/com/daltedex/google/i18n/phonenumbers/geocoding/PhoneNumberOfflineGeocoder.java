/*
 * Stand-in for the modified libphonenumber geocoder with init(dataDir); the real libphonenumber does the parsing.
 */
package com.daltedex.google.i18n.phonenumbers.geocoding;

import com.daltedex.google.i18n.phonenumbers.PrefixFiles;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Stand-in for the modified libphonenumber offline geocoder that reads its data from a folder
 * (see PrefixFiles). A valid number without a place in the data is described by its country's
 * name; the real libphonenumber decides validity and the country.
 */
public class PhoneNumberOfflineGeocoder {
    private static PhoneNumberOfflineGeocoder sInstance;
    private final PrefixFiles mFiles;

    private PhoneNumberOfflineGeocoder(String dataDir) {
        mFiles = new PrefixFiles(dataDir);
    }

    public static synchronized void init(String dataDir) {
        sInstance = new PhoneNumberOfflineGeocoder(dataDir);
    }

    public static synchronized PhoneNumberOfflineGeocoder getInstance() {
        return sInstance;
    }

    public String getDescriptionForNumber(Phonenumber.PhoneNumber number, Locale locale) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (!util.isValidNumber(number)) {
            return "";
        }
        String place = mFiles.lookup(number, locale);
        if (!place.isEmpty()) {
            return place;
        }
        String region = util.getRegionCodeForNumber(number);
        return region == null ? "" : new Locale("", region).getDisplayCountry(locale);
    }
}
