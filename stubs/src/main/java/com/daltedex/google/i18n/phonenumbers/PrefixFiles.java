/*
 * Part of the libphonenumber geocoder/carrier stand-in: reads the prefix data files under the data dir.
 */
package com.daltedex.google.i18n.phonenumbers;

import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the modified libphonenumber geocoder and carrier mapper, whose data
 * lives in a folder set by init(dir): one file per language and country calling code,
 * dir/&lt;language&gt;/&lt;code&gt;.txt, with lines "prefix|text" (prefix = country code and the
 * leading national digits), the layout of libphonenumber's own prefix data.
 */
public class PrefixFiles {
    private final String mDir;
    private final Map<String, Map<String, String>> mCache = new HashMap<>();

    public PrefixFiles(String dir) {
        mDir = dir;
    }

    /** Text of the longest prefix of the number in the locale's language (else English), or "". */
    public synchronized String lookup(Phonenumber.PhoneNumber number, Locale locale) {
        String digits = "" + number.getCountryCode() + number.getNationalNumber();
        String lang = locale == null ? "en" : locale.getLanguage();
        String text = longest(table(lang, number.getCountryCode()), digits);
        if (text.isEmpty() && !lang.equals("en")) {
            text = longest(table("en", number.getCountryCode()), digits);
        }
        return text;
    }

    private static String longest(Map<String, String> table, String digits) {
        for (int len = digits.length(); len > 0; len--) {
            String text = table.get(digits.substring(0, len));
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    private Map<String, String> table(String lang, int countryCode) {
        String key = lang + "/" + countryCode;
        Map<String, String> table = mCache.get(key);
        if (table == null) {
            table = new HashMap<>();
            File f = new File(new File(mDir, lang), countryCode + ".txt");
            if (f.exists()) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f),
                        StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        int bar = line.indexOf('|');
                        if (bar > 0 && !line.startsWith("#")) {
                            table.put(line.substring(0, bar), line.substring(bar + 1));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mCache.put(key, table);
        }
        return table;
    }
}
