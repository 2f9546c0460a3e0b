/*
 * Builds the request for one data item from its DataConf. Each RequestBlock takes one timestamp,
 * then derives the POST URL and JSON body from the config. It marks itself invalid when the assist
 * token is empty or a required dynamic value is missing. Subclasses supply dynamic values by
 * overriding getAssignedValue, which returns null here.
 */
package com.daltedex.noah.ararat;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest {
	private static final String tag = "DataRequest";
	private DataConf mConf;

	public DataRequest(DataConf conf) {
		mConf = conf;
	}

	private final static String CONFIG = "config";
	private final static String DOMAIN = "domain_name";
	private final static String MODULE = "module_name";
	private final static String URLPACK = "urlpack";
	private final static char URL_SEPERATOR = '/';
	private final static String NAME = "name";
	private final static String ENABLE = "enable";
	private final static String VALUE = "value";
	private final static String ASSIGN = "assign";


	// Return url value and also post data

	class RequestBlock {
		final long time;
		final String url;
		final String body;
		boolean isValid;

		/**
		 * time and isValid must be set before getUrl and getBody, which read time and may clear
		 * isValid.
		 */
		RequestBlock() {
			this.isValid = true;
			this.time = System.currentTimeMillis();
			this.url = getUrl();
			this.body = getBody();

		}

		/**
		 * The URL takes the form prefix/module/token/time; example: prefix P, module M, token T
		 * and time 5 give "P/M/T/5". An empty token still yields a URL but clears isValid.
		 */
		private String getUrl() {
			String token = DataChannel.getInstance().getAssist().getToken();
			if (TextUtils.isEmpty(token)) {
				this.isValid = false;
			}

			StringBuilder sb = new StringBuilder();
			Map conf = (Map) mConf.getConf().get(CONFIG);
			Object urlValue = conf.get(DOMAIN);
			String urlPrefix = null; 
			// domain_name may be a plain string or a map with assign, name and value; any other
			// type leaves the prefix null.
			if(urlValue instanceof Map){
				Map domain = (Map)urlValue;
				urlPrefix = getUrlAttr(domain);
			} else if(urlValue instanceof  String){
				urlPrefix = (String) urlValue;
			}

			sb.append(urlPrefix);

			sb.append(URL_SEPERATOR).append(conf.get(MODULE))
					.append(URL_SEPERATOR).append(token)
					.append(URL_SEPERATOR).append(this.time);
			return sb.toString();
		}
		
		@SuppressWarnings("rawtypes")
		private String getUrlAttr(Map urlTable){
			Object value = null;
			// Requires an Integer "assign". When it is above zero and getAssignedValue returns
			// non-null, that value wins; otherwise the configured "value" is used.
			boolean enable = (((Integer) urlTable.get(ASSIGN)) > 0) ? true : false;
			String name = (String) urlTable.get(NAME);
			// Only dynamic url can get instant value
			if (enable && (value = getAssignedValue(name)) != null) {

			} else {
				// Using default value
				// If assisgn == 0, fetch from configuration
				value = urlTable.get(VALUE);
			}
			return (String)value;
		}

		@SuppressWarnings("rawtypes")
		private String getBody() {
			JSONObject jsonObject = new JSONObject();
			Map urlpack = (Map) mConf.getConf().get(URLPACK);
			Iterator it = (Iterator) urlpack.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Map item = (Map) urlpack.get(key);
				
				boolean enable = true;
				enable = (item.containsKey(ENABLE) && ((Integer) item
						.get(ENABLE)) <= 0) ? false : true;
				// Enable
				if (enable) {
					// Match
					Object value = null;
					boolean assign = (((Integer) item.get(ASSIGN)) > 0) ? true
							: false;
					String name = (String) item.get(NAME);
					// Only dynamic url can get instant value
					if (assign) {
						value = getAssignedValue(name);
						if (value == null) {
							isValid = false;
						}
					} else {
						// Using default value
						// If assisgn == 0, fetch from configuration
						value = item.get(VALUE);
					}

					if (value != null) {
						try {
							jsonObject.put(name, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					continue;
				}
			}
			return jsonObject.toString();
		}
	}

	RequestBlock getRequestBlock() {
		return new RequestBlock();
	}

	/**
	 * With this default, any urlpack item with assign above zero makes the block invalid.
	 */
	protected Object getAssignedValue(String name) {	
		return null;
	}
	

	/** 
	 * If success to make request, just return true
	 * Otherwise return false
	 * */
	protected boolean doRequest() {
		return true;
	}
}
