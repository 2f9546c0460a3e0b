/*
 * Resolves a phone number to a descriptive attribute string, using either a native engine with a
 * prefix-range cache or the offline geocoder of libphonenumber. init builds the PhoneAttrExCache,
 * which loads on its own thread, and hands the file descriptor of an attribute image to the native
 * engine. When a preference asks for it, init also copies geocoder data out of the assets on an
 * AsyncTask and then switches lookups to that data. getPhoneAttribute normalises the number and
 * routes it: numbers with the listed country codes, and national numbers on a device in one of
 * those countries, always take the native path, and other numbers take the geocoder path once it
 * is ready. The single instance is shared, and a lookup before init or after release returns null.
 */
package com.daltedex.smartdialer.phoneattr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.PhoneNumberInfo;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.utils.CountryCodeUtil;
import com.daltedex.utils.FileUtil2;
import com.daltedex.utils.debug.DebugLog;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class AttrManager {
    private static final String logTag = "AttrManager";
    /**
     * Range cache used by getDalteDexAttribute; init creates it and release sets it to null.
     */
    private PhoneAttrExCache exCache;
    public static final String attrFileName = "PhoneNumberAttr.img";
    public static final String attrDirName = "CTassets/phoneAttr";
    public static final String googleAttrDirName = "CTassets/phoneAttr/google";
    /**
     * Both flags stay false until the Google data task finishes in onPostExecute, so lookups use
     * the native path until then; release does not reset them.
     */
    boolean useGoogleAttr;
    boolean useEnglishLocale;

    /**
     * Built lazily with double-checked locking in getInstance; it is volatile so that no thread
     * can see a partly constructed instance.
     */
    public static volatile AttrManager instance = null;

    /**
     * Static, so it reflects the last init or release on the shared instance; it is set without
     * waiting for the background loads that init starts.
     */
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static AttrManager getInstance() {
        if (instance == null) {
            synchronized (AttrManager.class) {
                if (instance == null) {
                    instance = new AttrManager();
                }
            }
        }
        return instance;
    }

    /**
     * exCache must exist before any lookup runs. initialized is set last, but it does not wait for
     * the cache thread or the Google task, so early lookups can return null or fall back to the
     * native path.
     */
    public final void init(final Context context) {
        this.exCache = new PhoneAttrExCache(context);
        AttrManager.loadNativeAttr(context);
        loadGoogleData(context);

        initialized = true;
    }

    /**
     * Only drops the cache and the flag; native and geocoder data stay loaded, and a later init
     * rebuilds the cache.
     */
    public final void release() {
        exCache = null;
        initialized = false;
    }

    private static void loadNativeAttr(final Context context) {
        // Skipped when the engine is not up or already holds attribute data, so repeated init
        // calls load the image only once.
        if (TEngine.isInitialized() && !TEngine.nativeIsAttrInit()) {
            FileInputStream inputStream = null;
            AssetFileDescriptor assetFileDescriptor = null;
            long length = 0;
            try {
                File attrDir = FileUtil2.getInternalDir(context, attrDirName);
                File attrFile = new File(attrDir, attrFileName);
                // A non-empty image in internal storage takes priority; an empty or absent one
                // falls through to the bundled asset.
                if (attrFile.exists() && attrFile.length() > 0) {
                    inputStream = new FileInputStream(attrFile);
                    length = attrFile.length();
                }

                if (inputStream == null) {
                    // The bundled copy has the same base name with the .imy extension; it is
                    // opened through a file descriptor, so its length comes from the asset entry.
                    String attrImyFileName = attrFileName.replace(".img", ".imy");
                    assetFileDescriptor = context.getAssets().openFd("CTassets/phoneAttr/" + attrImyFileName);
                    inputStream = assetFileDescriptor.createInputStream();
                    length = assetFileDescriptor.getLength();
                }

                if (inputStream != null) {
                    // The native engine receives the raw descriptor and the length, not the
                    // stream; both the stream and the descriptor are closed in finally after
                    // nativeInitAttr returns.
                    FileInfo fileInfo = new FileInfo(inputStream.getFD(), length);
                    boolean result = TEngine.nativeInitAttr(fileInfo);
                    if (DebugLog.enabled) {
                        DebugLog.error("AttrDebug", "nativeInitAttr： " + result);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final int countryCodeChina = 86;
    private static final int countryCodeMalaysia = 60;
    private static final int countryCodeAustralia = 61;
    private static final int countryCodeSingapore = 65;
    private static final int countryCodeUkraine = 380;
    private static final int countryCodeCroatia = 385;//克罗地亚
    private static final int countryCodeHongKong = 852;
    private static final int countryCodeMacau = 853;

    /**
     * String form of isLocalCountryCode: true when the number starts with one of the same eight
     * international prefixes, e.g. '+8613800138000'.
     */
    private static boolean isLocalCountryPrefix(final String number) {
        return number.startsWith("+86") || number.startsWith("+60") || number.startsWith("+61")
                || number.startsWith("+65") || number.startsWith("+380") || number.startsWith("+385")
                || number.startsWith("+852") || number.startsWith("+853");
    }

    private static boolean isLocalCountryCode(final int countryCode) {
        return countryCode == countryCodeChina
                || countryCode == countryCodeMalaysia
                || countryCode == countryCodeAustralia
                || countryCode == countryCodeSingapore
                || countryCode == countryCodeUkraine
                || countryCode == countryCodeCroatia
                || countryCode == countryCodeHongKong
                || countryCode == countryCodeMacau;
    }

    private void loadGoogleData(final Context context) {
        // The preference is read once here; if it is off, nothing is copied and both flags keep
        // their defaults.
        final boolean getAttrByGoogle = PrefUtil.readBoolean("GET_ATTR_BY_GOOGLE");

        if (getAttrByGoogle) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(final Void... params) {
                    // Runs off the main thread and copies the bundled geocoder directory into
                    // internal storage only if it is not there yet; it returns whether the copy
                    // succeeded.
                    File internalDir = FileUtil2.getInternalDir(context, null);
                    File googleDataDir = new File(internalDir, AttrManager.googleAttrDirName);
                    if (!googleDataDir.exists()) {
                        return FileUtil2.copyAssetDir(context.getAssets(), AttrManager.googleAttrDirName, internalDir.getAbsolutePath(), null);
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(final Boolean result) {
                    // Back on the main thread, the geocoder and carrier mapper are pointed at the
                    // attr/ and carrier/ subdirectories before the flags switch lookups over to
                    // them.
                    if (result) {
                        File googleDataDir = FileUtil2.getInternalDir(context, AttrManager.googleAttrDirName);
                        PhoneNumberOfflineGeocoder.init(googleDataDir.getAbsolutePath() + "/attr/");
                        PhoneNumberToCarrierMapper.init(googleDataDir.getAbsolutePath() + "/carrier/");
                        useEnglishLocale = PrefUtil.readBoolean("ATTR_USE_ENGLISH");
                        useGoogleAttr = PrefUtil.readBoolean("GET_ATTR_BY_GOOGLE");
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns null before init; otherwise a leading '00' becomes '+', so '0044…' is handled as
     * '+44…'.
     */
    public final String getPhoneAttribute(final String numberText) {
        if (!initialized) {
            Log.e(logTag, "Attr Manager is NOT initialized");
            return null;
        }

        String number = numberText;

        if (number.startsWith("00")) {
            number = number.replaceFirst("00", "+");
        }

        // Numbers with one of the listed international prefixes use the native path even when
        // Google data is enabled.
        if (isLocalCountryPrefix(number)) {
            return getDalteDexAttribute(number);
        }

        // A number with no '+' is taken as national. On a device whose country code is in the
        // list, it goes to the native path unchanged; otherwise the code is prepended, e.g.
        // country 1 and '2025550100' give '+12025550100'.
        if (!number.contains("+")) {
            int countryCode = CountryCodeUtil.getInstance().getCountryCode();
            if (isLocalCountryCode(countryCode)) {
                return getDalteDexAttribute(number);
            } else {
                number = "+" + countryCode + number;
            }
        }

        if (useGoogleAttr) {
            return getGoogleAttribute(number);
        } else {
            return getDalteDexAttribute(number);
        }
    }

    /**
     * Same normalisation as getPhoneAttribute, but it returns an empty string when Google data is
     * disabled, when the number is national on a device in a listed country, or when the national
     * part is not a plain digit string.
     */
    private String getCarrierName(final String numberText) {
        if (!initialized) {
            Log.e(logTag, "Attr Manager is NOT initialized");
            return null;
        }

        String number = numberText;
        String result = "";
        if (numberText.startsWith("00")) {
            number = number.replaceFirst("00", "+");
        }

        if (!useGoogleAttr) {
            return result;
        }

        if (!number.contains("+")) {
            int countryCode = CountryCodeUtil.getInstance().getCountryCode();
            if (isLocalCountryCode(countryCode)) {
                return result;
            } else {
                number = "+" + countryCode + number;
            }
        }

        int countryCode = CountryCodeUtil.getInstance().getCountryCodeOf(number);
        // Drops the '+' and the first occurrence of the country code digits, e.g. '+442079460000'
        // with code 44 gives '2079460000'.
        String numberWithoutCountryCodeL = number.replace("+", "").replaceFirst(countryCode + "", "");

        if (!isNumeric(numberWithoutCountryCodeL)) {
            return result;
        }
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
        phoneNumber.setCountryCode(countryCode);
        try {
            phoneNumber.setNationalNumber(Long.valueOf(numberWithoutCountryCodeL));
        } catch (NumberFormatException e) {
            return result;
        }

        Locale locale;
        // Unlike getGoogleAttribute, this reads the language preference again on each call instead
        // of using useEnglishLocale.
        boolean useEnglish = PrefUtil.readBoolean("ATTR_USE_ENGLISH");
        if (useEnglish) {
            locale = Locale.ENGLISH;
        } else {
            locale = CountryCodeUtil.getInstance().getLocale(countryCode);
        }

        PhoneNumberToCarrierMapper phoneNumberToCarrierMapper = PhoneNumberToCarrierMapper.getInstance();

        result = phoneNumberToCarrierMapper.getNameForNumber(phoneNumber, locale);

        return result;
    }

    /**
     * Combines the engine's number type with the cache entry for the area code; a non-empty cache
     * entry wins over the type.
     */
    private String getDalteDexAttribute(final String number) {

        if (DebugLog.enabled) {
            DebugLog.error(logTag, "getPhoneAttributeByDalteDex: " + number);
        }

        if (number == null) {
            Log.e(logTag, "number is null");
            return null;
        }

        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(number, true);
        String attribute = phoneNumberInfo.getNumberType();
        if (DebugLog.enabled) {
            DebugLog.error(logTag, "getPhoneAttribute: " + attribute);
        }
        // The cache answers only 14-character keys, and it returns null until its background load
        // has reached the matching prefix.
        String attributeEx = exCache.getAttribute(phoneNumberInfo.getAreaCode());
        if (DebugLog.enabled) {
            DebugLog.error(logTag, "getPhoneAttributeEx: " + attributeEx);
        }

        // Hisense builds: keep only the leading part and drop country-level or generic attributes
        if (PrefUtil.readString("OEM_NAME").equals("hisense")) {
            if (!TextUtils.isEmpty(attributeEx)) {
                // A multi-word cache entry keeps its first word; a single-word entry is dropped
                // entirely.
                String[] s = attributeEx.split(" ");
                if (s.length >= 2) {
                    attributeEx = s[0];
                } else {
                    attributeEx = "";
                }
            }

            if (!TextUtils.isEmpty(attribute)) {
                boolean isEn = false;
                // Any ASCII letter marks the type as Latin-script text, and this branch then
                // clears it.
                for (int i = 0; i < attribute.length(); i++) {
                    char v = attribute.charAt(i);
                    if ((v >= 'A' && v <= 'Z') || (v >= 'a' && v <= 'z')) {
                        isEn = true;
                        break;
                    }
                }

                if (!isEn) {
                    // A multi-word type keeps its first word and is then cleared if it starts with
                    // either of two fixed prefixes. A single-word type is cleared for the same two
                    // prefixes or for four fixed labels.
                    String[] s = attribute.split(" ");
                    if (s.length >= 2) {
                        attribute = s[0];
                        if (attribute.startsWith("中国") || attribute.startsWith("臺灣")) {
                            attribute = "";
                        }
                    } else {
                        if (attribute.startsWith("中国") || attribute.startsWith("臺灣")) {
                            attribute = "";
                        } else if (attribute.equals("本地电话") || attribute.equals("热线电话")
                                || attribute.equals("网络电话") || attribute.equals("台湾长途电话")) {
                            attribute = "";
                        }
                    }
                } else {
                    attribute = "";
                }
            }
        }

        // When the cache entry is empty, the type string is returned, which may itself have been
        // cleared above.
        if (TextUtils.isEmpty(attributeEx)) {
            return attribute;
        } else {
            return attributeEx;
        }
    }

    /**
     * Dashes are stripped first, so '+44-20-7946-0000' becomes '+442079460000'. A national part
     * that has any non-digit left, or that is too long for a long, gives an empty string.
     */
    private String getGoogleAttribute(final String numberText) {
        String number = numberText.replace("-", "");
        String result = "";
        int countryCode = CountryCodeUtil.getInstance().getCountryCodeOf(number);
        String numberWithoutCountryCodeL = number.replace("+", "").replaceFirst(countryCode + "", "");

        if (DebugLog.enabled) {
            DebugLog.error(logTag, "use google data, countryCode:" + countryCode + ", numberWithoutCountryCodeL:" + numberWithoutCountryCodeL);
        }

        if (!isNumeric(numberWithoutCountryCodeL)) {
            return result;
        }
        long nationalNumber;
        try {
            nationalNumber = Long.valueOf(numberWithoutCountryCodeL);
        } catch (NumberFormatException e) {
            return result;
        }
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

        Locale locale;
        // Uses the language flag cached in onPostExecute; otherwise the locale follows the
        // number's country.
        if (useEnglishLocale) {
            locale = Locale.ENGLISH;
        } else {
            locale = CountryCodeUtil.getInstance().getLocale(countryCode);
        }

        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
        phoneNumber.setCountryCode(countryCode);
        phoneNumber.setNationalNumber(nationalNumber);

        result = geocoder.getDescriptionForNumber(phoneNumber, locale);

        if (DebugLog.enabled) {
            DebugLog.error(logTag, "google, attr:" + result);
        }

        return result;
    }

    /**
     * Accepts one or more ASCII digits and nothing else, so an empty string is rejected.
     */
    private static boolean isNumeric(final String string) {
        return string.matches("[0-9]{1,}");
    }

}
