/*
 * Supplies request parameter values by name for the Presentation data source: the device locale,
 * the Android API level, the data name and the server domain. Any other name is passed on to the
 * base request.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.Build;

import com.daltedex.noah.ararat.DataConf;
import com.daltedex.noah.ararat.DataRequest;
import com.daltedex.presentation.service.PresentationSystem;

import java.util.Locale;

public class PresentationDataRequest extends DataRequest{

	private static final String LOCALE = "locale";
	private static final String API_LEVEL = "api_level";
	private static final String DATANAME = "data_name";
	private static final String DOMAINNAME = "domain_name";
	private static final char LOCALE_SEPERATOR = '-';

	public PresentationDataRequest(DataConf conf) {
		super(conf);
	}

	@Override
	protected Object getAssignedValue(String assignedValueName) {
		if (LOCALE.equals(assignedValueName)) {
			StringBuilder locale = new StringBuilder();		
			Locale nowLocale = Locale.getDefault();
			locale.append(nowLocale.getLanguage());
			locale.append(LOCALE_SEPERATOR);
			locale.append(nowLocale.getCountry());
			// Builds language-country in lower case, so Locale zh_CN gives "zh-cn", and a locale
			// without a country gives "en-".
			return locale.toString().toLowerCase();
		} else if (API_LEVEL.equals(assignedValueName)) {
			// Returned as a boxed Integer, not as a String.
			return Build.VERSION.SDK_INT;
		} else if (DATANAME.equals(assignedValueName)) {
			return PresentationAraratData.PRESENT_DATANAME;
		} else if(DOMAINNAME.equals(assignedValueName)){
			return PresentationSystem.getServer();
		} else {
		    return super.getAssignedValue(assignedValueName);
        }
	}

}
