package com.daltedex.utils;

import android.icu.util.ULocale;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.Set;

/**
 * Country calling codes from libphonenumber's table: the current country's code (pref
 * COUNTRY_ISO), the code that leads a full number, and the language of a code's country.
 */
public final class ExtractCountryCodeUtil {
    private static volatile ExtractCountryCodeUtil sInstance;
    private static boolean sInitialized;

    private PhoneNumberUtil mPhoneUtil;

    private ExtractCountryCodeUtil() {
    }

    public static ExtractCountryCodeUtil getInstance() {
        if (sInstance == null) {
            synchronized (ExtractCountryCodeUtil.class) {
                if (sInstance == null) {
                    sInstance = new ExtractCountryCodeUtil();
                }
            }
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public void init() {
        mPhoneUtil = PhoneNumberUtil.getInstance();
        sInitialized = true;
    }

    public void deinit() {
        sInitialized = false;
    }

    private PhoneNumberUtil util() {
        return mPhoneUtil != null ? mPhoneUtil : PhoneNumberUtil.getInstance();
    }

    private String currentRegion() {
        String iso = PrefUtil.getKeyString("COUNTRY_ISO");
        return TextUtils.isEmpty(iso) ? "ZZ" : iso.toUpperCase(Locale.ENGLISH);
    }

    /** The calling code of the current country, e.g. 86 for "CN"; 0 when unknown. */
    public int getCurrentCountryCode() {
        return util().getCountryCodeForRegion(currentRegion());
    }

    /**
     * The calling code that leads a full number such as "+442071234567" (44): the shortest
     * leading digits, up to three, that are a code in the table; 0 when none is.
     */
    public int extractCountryCodeFromFullNumber(String number) {
        String digits = PhoneNumberUtil.normalizeDigitsOnly(number == null ? "" : number);
        Set<Integer> codes = util().getSupportedCallingCodes();
        for (int len = 1; len <= 3 && len <= digits.length(); len++) {
            int code = Integer.parseInt(digits.substring(0, len));
            if (codes.contains(code)) {
                return code;
            }
        }
        return 0;
    }

    /** The likely language of the code's country, e.g. zh_CN for 86; English when unknown. */
    public Locale getLocaleLanguageByCountryCode(int countryCode) {
        String region = util().getRegionCodeForCountryCode(countryCode);
        ULocale likely = ULocale.addLikelySubtags(new ULocale("und_" + region));
        if (TextUtils.isEmpty(likely.getLanguage()) || "und".equals(likely.getLanguage())) {
            return Locale.ENGLISH;
        }
        return new Locale(likely.getLanguage(), region);
    }

    /**
     * Keeps the dialable characters. A number dialled with the current country's international
     * prefix, e.g. "00442071234567" in CN, becomes "+442071234567"; others keep their form.
     */
    public String normalized(String number) {
        if (number == null) {
            return null;
        }
        String dialable = PhoneNumberUtil.normalizeDiallableCharsOnly(number);
        if (dialable.startsWith("+")) {
            return dialable;
        }
        try {
            Phonenumber.PhoneNumber pn = util().parseAndKeepRawInput(dialable, currentRegion());
            if (pn.getCountryCodeSource() == Phonenumber.PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_IDD) {
                return "+" + pn.getCountryCode() + util().getNationalSignificantNumber(pn);
            }
        } catch (NumberParseException e) {
            // not a number libphonenumber can read: kept as it is
        }
        return dialable;
    }
}
