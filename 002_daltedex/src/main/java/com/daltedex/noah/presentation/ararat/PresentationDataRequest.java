/*
 * Resolves request parameters that the conf leaves to be filled at run time, answering four keys
 * itself and passing any other key to the base request.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.Build;

import com.daltedex.noah.ararat.DataConf;
import com.daltedex.noah.ararat.DataRequest;
import com.daltedex.presentation.service.PresentationSystem;

import java.util.Locale;

public class PresentationDataRequest extends DataRequest {

    private static final String LOCALE = "locale";
    private static final String API_LEVEL = "api_level";
    private static final String DATANAME = "data_name";
    private static final String DOMAINNAME = "domain_name";

    private static final char LOCALE_SEPERATOR = '-';

    public PresentationDataRequest(DataConf conf) {
        super(conf);
    }

    @Override
    protected Object getAssignedValue(String key) {
        // Joins language and country with a hyphen and lowercases the result: a default locale of
        // en_US yields "en-us", and one with no country yields "en-".
        if (LOCALE.equals(key)) {
            StringBuilder sb = new StringBuilder();
            Locale locale = Locale.getDefault();
            sb.append(locale.getLanguage());
            sb.append(LOCALE_SEPERATOR);
            sb.append(locale.getCountry());
            return sb.toString().toLowerCase();
        } else if (API_LEVEL.equals(key)) {
            // Returned boxed as an Integer, not as a string.
            return Build.VERSION.SDK_INT;
        } else if (DATANAME.equals(key)) {
            return PresentationAraratData.PRESENT_DATANAME;
        } else if (DOMAINNAME.equals(key)) {
            return PresentationSystem.getServer();
        }
        return super.getAssignedValue(key);
    }
}
