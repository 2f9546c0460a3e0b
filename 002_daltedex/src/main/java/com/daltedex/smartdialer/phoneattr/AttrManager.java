/*
 * Maps a phone number to a location label, and optionally a carrier name, from two sources: a
 * native image loaded into TEngine plus the extended prefix table in PhoneNumberAttrEx, or offline
 * geocoder and carrier data copied out of assets. init must run before any lookup; it loads the
 * native image on the calling thread, starts the extended table load on its own thread, and copies
 * the Google data in an AsyncTask whose completion turns on the Google path. getPhoneAttribute
 * sends the listed country codes, and local numbers when the current country is one of them, to
 * DalteDex data, and the rest to Google data when its flag is set.
 */
package com.daltedex.smartdialer.phoneattr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.Phonenumber;
import com.daltedex.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.utils.ExtractCountryCodeUtil;
import com.daltedex.utils.FileUtil;
import com.daltedex.utils.debug.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class AttrManager {
    private static final String TAG = "AttrManager";

    public static final String IMG_NAME = "PhoneNumberAttr.img";
    public static final String DALTEDEX_PHONEATTR_DIR_NAME = "CTassets/phoneAttr";
    public static final String GOOGLE_PHONEATTR_DIR_NAME = DALTEDEX_PHONEATTR_DIR_NAME + "/" + "google";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * threads that skip the lock.
     */
    public static volatile AttrManager sInstance = null;
    /**
     * Static and shared by every caller; the lookups return null while it is false.
     */
    private static boolean sInitialized = false;
    private PhoneNumberAttrEx mPhoneNumberAttrEx;
    /**
     * Both default to false and are written only in the AsyncTask's onPostExecute;
     * getPhoneAttributeByGoogle reads USE_ENGLISH, which keeps the preference value as it stood
     * when the copy finished.
     */
    private boolean GET_ATTR_BY_GOOGLE;
    private boolean USE_ENGLISH;

    /**
     * These codes must match the "+" prefixes tested in isNumberOnlyInDaltedexData.
     */
    private static final int CHINA_CODE = 86;
    private static final int MALAYSIA_CODE = 60;
    private static final int AUSTRALIA_CODE = 61;
    private static final int SINGAPORE_CODE = 65;
    private static final int UKRAINE_CODE = 380;
    private static final int CROATIA_CODE = 385;
    private static final int HONGKONG_CODE = 852;
    private static final int MACAU_CODE = 853;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static AttrManager getInstance() {
        if (sInstance == null) {
            synchronized (AttrManager.class) {
                if (sInstance == null) {
                    sInstance = new AttrManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * sInitialized becomes true before the background extended-table load and the Google copy
     * finish, so early lookups get no extended result and stay on DalteDex data.
     */
    public void init(Context context) {
        mPhoneNumberAttrEx = new PhoneNumberAttrEx(context);
        initDalteDexPhoneAttr(context);
        initGooglePhoneAttr(context);
        sInitialized = true;
    }

    /**
     * Only the table reference and the static flag are reset; the native attribute data and the
     * two Google flags keep their values, and a later init skips the native load because
     * nativeIsAttrInit then reports true.
     */
    public void deinit() {
        mPhoneNumberAttrEx = null;
        sInitialized = false;
    }

    private void initDalteDexPhoneAttr(Context context) {
        // Runs the load at most once per engine: skipped when TEngine is not up yet or already
        // holds attribute data.
        if (TEngine.isInitialized() && !TEngine.nativeIsAttrInit()) {
            FileInputStream fis = null;
            AssetFileDescriptor afd = null;
            long offset = 0;
            try {
                // Prefer the downloaded image in internal storage, fall back to the bundled asset
                File internalFolder = FileUtil.getInternalDir(context, DALTEDEX_PHONEATTR_DIR_NAME);
                File imgFile = new File(internalFolder, IMG_NAME);
                // An empty or missing downloaded image falls through to the bundled asset. The
                // value named offset holds the byte count handed to FileInfo, here the whole file
                // length.
                if (imgFile.exists() && imgFile.length() > 0) {
                    fis = new FileInputStream(imgFile);
                    offset = imgFile.length();
                }
                if (fis == null) {
                    // The bundled copy has the ".imy" extension, so the asset opened is
                    // "PhoneNumberAttr.imy". openFd only works for an uncompressed asset;
                    // otherwise it throws FileNotFoundException, caught below.
                    String imyName = IMG_NAME.replace(".img", ".imy");
                    afd = context.getAssets().openFd(DALTEDEX_PHONEATTR_DIR_NAME + "/" + imyName);
                    fis = afd.createInputStream();
                    // The engine reads from the descriptor's position: move it to the asset's data.
                    fis.getChannel().position(afd.getStartOffset());
                    // The descriptor points into the package file, so the size passed on is the
                    // asset's own length, not the size of the file behind the descriptor.
                    offset = afd.getLength();
                }
                if (fis != null) {
                    boolean result = TEngine.nativeInitAttr(new FileInfo(fis.getFD(), offset));
                    if (TLog.DBG) {
                        TLog.e("nick", "nativeInitAttr： " + result);
                    }
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                // Both the stream and the asset descriptor are closed whether or not
                // nativeInitAttr ran.
                try {
                    if (null != fis) {
                        fis.close();
                    }
                    if (null != afd) {
                        afd.close();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Must list the same codes as isCountrycodeOnlyInDaltedexData; numbers with these prefixes
     * always go to DalteDex data, whatever the Google flag says.
     */
    private boolean isNumberOnlyInDaltedexData(String number) {
        // Tested on the normalized string, e.g. "+8613800000000" matches "+86" and goes to
        // DalteDex data.
        return (number.startsWith("+86") || number.startsWith("+60") || number.startsWith("+61")
                || number.startsWith("+65") || number.startsWith("+380") || number.startsWith("+385")
                || number.startsWith("+852") || number.startsWith("+853")) ? true : false;
    }

    private boolean isCountrycodeOnlyInDaltedexData(int countryCode) {
        return (countryCode == CHINA_CODE || countryCode == MALAYSIA_CODE || countryCode == AUSTRALIA_CODE
                || countryCode == SINGAPORE_CODE || countryCode == UKRAINE_CODE || countryCode == CROATIA_CODE
                || countryCode == HONGKONG_CODE || countryCode == MACAU_CODE) ? true : false;
    }

    private void initGooglePhoneAttr(Context context) {
        // With the preference off, no copy runs and both Google flags stay false, so every lookup
        // uses DalteDex data.
        if (PrefUtil.getKeyBoolean("GET_ATTR_BY_GOOGLE")) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread; an existing destination directory counts as a
                    // finished copy and is not copied again.
                    File rootDir = FileUtil.getInternalDir(context, null);
                    File googleAttrFile = new File(rootDir, GOOGLE_PHONEATTR_DIR_NAME);
                    if (!googleAttrFile.exists()) {
                        return FileUtil.copyAssetsDir(context.getAssets(), GOOGLE_PHONEATTR_DIR_NAME,
                                rootDir.getAbsolutePath());
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Both flags are set only after a successful copy and geocoder init; until
                    // then every lookup uses DalteDex data.
                    if (result) {
                        // The geocoder and the carrier mapper are pointed at the "attr" and
                        // "carrier" subfolders of the copied directory.
                        File googleDir = FileUtil.getInternalDir(context, GOOGLE_PHONEATTR_DIR_NAME);
                        PhoneNumberOfflineGeocoder.init(googleDir.getAbsolutePath() + "/attr/");
                        PhoneNumberToCarrierMapper.init(googleDir.getAbsolutePath() +"/carrier/");
                        USE_ENGLISH = PrefUtil.getKeyBoolean("ATTR_USE_ENGLISH");
                        GET_ATTR_BY_GOOGLE = PrefUtil.getKeyBoolean("GET_ATTR_BY_GOOGLE");
                    }
                }

            }.execute();
        }
    }

    /**
     * number must not be null, since length() is called on it. Returns null before init and "" for
     * inputs under 3 characters; the length check runs before normalization.
     */
    public String getPhoneAttribute(String number) {
        if (!sInitialized) {
            Log.e(TAG, "Attr Manager is NOT initialized");
            return null;
        }

        if (number.length() < 3) {
            if (TLog.DBG) {
                TLog.e(TAG, "at least the length of number is 3");
            }
            return "";
        }

        number = ExtractCountryCodeUtil.getInstance().normalized(number);
        if (isNumberOnlyInDaltedexData(number)) {
            return getPhoneAttributeByDalteDex(number);
        }

        // A number without '+' stays local if the current country uses DalteDex data; otherwise the
        // country code is prepended, e.g. "2125550100" with code 1 becomes "+12125550100".
        if (!number.contains("+")) {
            int countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
            if (isCountrycodeOnlyInDaltedexData(countryCode)) {
                return getPhoneAttributeByDalteDex(number);
            } else {
                number = "+" + countryCode + number;
            }
        }

        // The number contains "+" by this point, either from the input or from the prefix added
        // above.
        if (GET_ATTR_BY_GOOGLE) {
            return getPhoneAttributeByGoogle(number);
        } else {
            return getPhoneAttributeByDalteDex(number);
        }

    }

    /**
     * Works only on the Google data: returns null before init, and "" when the Google flag is off,
     * the local country is one of the DalteDex-only codes, the remainder is not all digits, or it
     * overflows a long.
     */
    public String getCarrier(String number) {
        if (!sInitialized) {
            Log.e(TAG, "Attr Manager is NOT initialized");
            return null;
        }

        String carrierName = "";
        number = ExtractCountryCodeUtil.getInstance().normalized(number);
        // A leading international "00" becomes "+", e.g. "00447911123456" becomes "+447911123456".
        if (number.startsWith("00")) {
            number = number.replaceFirst("00", "+");
        }

        if (!GET_ATTR_BY_GOOGLE) {
            return carrierName;
        }

        if (!number.contains("+")) {
            int countryCode = ExtractCountryCodeUtil.getInstance().getCurrentCountryCode();
            if (isCountrycodeOnlyInDaltedexData(countryCode)) {
                return carrierName;
            } else {
                number = "+" + countryCode + number;
            }
        }

        int maybeCountryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
        // With "+447911123456" and code 44, removing "+" gives "447911123456", and dropping the
        // first "44" leaves "7911123456".
        String numberWithoutCountryCode = number.replace("+", "").replaceFirst("" + maybeCountryCode, "");
        if (!isDigit(numberWithoutCountryCode)) {
            return carrierName;
        }

        Phonenumber.PhoneNumber pn = new Phonenumber.PhoneNumber();
        pn.setCountryCode(maybeCountryCode);
        try {
            // isDigit has already passed, so a failure here comes from a value too large for a
            // long, such as a 20-digit remainder.
            pn.setNationalNumber(Long.valueOf(numberWithoutCountryCode));
        } catch (NumberFormatException e) {
            return carrierName;
        }
        Locale localLanguage;
        // Unlike getPhoneAttributeByGoogle, this reads the preference on every call rather than
        // using the cached USE_ENGLISH.
        if (PrefUtil.getKeyBoolean("ATTR_USE_ENGLISH")) {
            localLanguage = Locale.ENGLISH;
        } else {
            localLanguage = ExtractCountryCodeUtil.getInstance().getLocaleLanguageByCountryCode(maybeCountryCode);
        }
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        carrierName = carrierMapper.getNameForNumber(pn, localLanguage);
        return carrierName;
    }

    /**
     * Gets a base label from the PhoneNumber model and an extended label from the prefix table
     * keyed by the model's normalized form; a non-empty extended label wins over the base one.
     */
    private String getPhoneAttributeByDalteDex(String number) {
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttributeByDalteDex: " + number);
        }
        if (number == null) {
            Log.e(TAG, "number is null");
            return null;
        }
        PhoneNumber pn = new PhoneNumber(number, true);
        String attribute = pn.getAttr();
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttribute: " + attribute);
        }
        // Until the background load in PhoneNumberAttrEx has filled its map, this yields null and
        // the base label is used.
        String attributeEx = mPhoneNumberAttrEx.getPhoneAttributeEx(pn.getNormalized());
        if (TLog.DBG) {
            TLog.e(TAG, "getPhoneAttributeEx: " + attributeEx);
        }

        // For the one OEM_NAME value checked here, both labels are trimmed to a shorter form and
        // country-level or generic labels are dropped.
        if (PrefUtil.getKeyString("OEM_NAME").equals("hisense")) {
            if (!TextUtils.isEmpty(attributeEx)) {
                // Keeps the first word of a label with two or more space-separated words, e.g. "A
                // B" gives "A"; a one-word label becomes "".
                String[] splits = attributeEx.split(" ");
                if (splits.length >= 2) {
                    attributeEx = splits[0];
                } else {
                    attributeEx = "";
                }
            }

            if (!TextUtils.isEmpty(attribute)) {
                boolean isEnglish = false;
                // Any ASCII letter marks the label as English, and the whole label is then
                // cleared.
                for (int i = 0; i < attribute.length(); i++) {
                    char iChar = attribute.charAt(i);
                    if (((iChar >= 'A' && iChar <= 'Z') || (iChar >= 'a' && iChar <= 'z'))) {
                        isEnglish = true;
                        break;
                    }
                }

                if (isEnglish) {
                    attribute = "";
                } else {
                    // A multi-word label keeps its first word unless that word starts with one of
                    // the listed country prefixes; a one-word label is cleared when it starts with
                    // those prefixes or equals one of the fixed labels.
                    String[] splits = attribute.split(" ");
                    if (splits.length >= 2) {
                        attribute = splits[0];
                        if (attribute.startsWith("中国") || attribute.startsWith("臺灣")) {
                            attribute = "";
                        }

                    } else if (attribute.startsWith("中国") || attribute.startsWith("臺灣") || attribute.equals("本地电话")
                            || attribute.equals("热线电话") || attribute.equals("网络电话") || attribute.equals("台湾长途电话")) {
                        attribute = "";
                    }
                }
            }

        }

        if (!TextUtils.isEmpty(attributeEx)) {
            return attributeEx;
        }
        return attribute;
    }

    private String getPhoneAttributeByGoogle(String number) {
        String attr = "";
        // Dashes are removed first, so "+1-212-555-0100" becomes "+12125550100"; with code 1 the
        // remainder is "2125550100".
        number = number.replace("-", "");
        int maybeCountryCode = ExtractCountryCodeUtil.getInstance().extractCountryCodeFromFullNumber(number);
        String numberWithoutCountryCode = number.replace("+", "").replaceFirst("" + maybeCountryCode, "");
        if (TLog.DBG) {
            TLog.e(TAG, "use google data, countryCode:" + maybeCountryCode + ", numberWithoutCountryCodeL:"
                    + numberWithoutCountryCode);
        }
        // A remainder that is empty or has a non-digit gives "".
        if (isDigit(numberWithoutCountryCode)) {
            long phoneNumber = 0;
            try {
                phoneNumber = Long.valueOf(numberWithoutCountryCode);
            } catch (NumberFormatException e) {
                return attr;
            }
            PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

            Locale localLanguage;
            // The English flag is the value captured when the Google copy finished, not the
            // current preference.
            if (USE_ENGLISH) {
                localLanguage = Locale.ENGLISH;
            } else {
                localLanguage = ExtractCountryCodeUtil.getInstance()
                        .getLocaleLanguageByCountryCode(maybeCountryCode);
            }
            Phonenumber.PhoneNumber pn = new Phonenumber.PhoneNumber();
            pn.setCountryCode(maybeCountryCode);
            pn.setNationalNumber(phoneNumber);
            String googleAttr = geocoder.getDescriptionForNumber(pn, localLanguage);
            if (TLog.DBG) {
                TLog.e(TAG, "google, attr:" + googleAttr);
            }
            attr = googleAttr;
        }
        return attr;
    }

    /**
     * True only for one or more ASCII digits; the empty string fails.
     */
    private boolean isDigit(String strNumber) {
        return strNumber.matches("[0-9]{1,}");
    }

}
