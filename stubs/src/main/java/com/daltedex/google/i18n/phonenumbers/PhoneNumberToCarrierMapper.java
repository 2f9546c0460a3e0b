/*
 * Stand-in for the modified libphonenumber carrier mapper with init(dataDir); the real libphonenumber does the parsing.
 */
package com.daltedex.google.i18n.phonenumbers;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Stand-in for the modified libphonenumber carrier mapper that reads its data from a folder (see
 * PrefixFiles). Only mobile numbers, as the real libphonenumber types them, have a carrier.
 */
public class PhoneNumberToCarrierMapper {
    private static PhoneNumberToCarrierMapper sInstance;
    private final PrefixFiles mFiles;

    private PhoneNumberToCarrierMapper(String dataDir) {
        mFiles = new PrefixFiles(dataDir);
    }

    public static synchronized void init(String dataDir) {
        sInstance = new PhoneNumberToCarrierMapper(dataDir);
    }

    public static synchronized PhoneNumberToCarrierMapper getInstance() {
        return sInstance;
    }

    public String getNameForNumber(Phonenumber.PhoneNumber number, Locale locale) {
        PhoneNumberUtil.PhoneNumberType type = PhoneNumberUtil.getInstance().getNumberType(number);
        if (type != PhoneNumberUtil.PhoneNumberType.MOBILE
                && type != PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
                && type != PhoneNumberUtil.PhoneNumberType.PAGER) {
            return "";
        }
        return mFiles.lookup(number, locale);
    }
}
