package com.daltedex.noah.ararat;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each request from the conf's "config" and "urlpack" sections.
 */
public class DataRequest {
	private static final String tag = "DataRequest";

	private DataConf mConf;
	
	public DataRequest(DataConf conf) {
		mConf = conf;
	}

	//--------------------------------------------------------------
	// topic: url structure
	// usage: { domain + / + module + / + token + / + time }
	//--------------------------------------------------------------
	private static final String CONFIG = "config";
	private static final String DOMAIN = "domain_name";
	private static final String MODULE = "module_name";
	private static final char URL_SEPERATOR = '/';
	
	//--------------------------------------------------------------
	// topic: assistant struct
	// usage: something like { key-value }
	//--------------------------------------------------------------
	private static final String NAME = "name";
	private static final String ENABLE = "enable";
	private static final String VALUE = "value";
	private static final String ASSIGN = "assign";
	private static final String URLPACK = "urlpack";

	//--------------------------------------------------------------
	// topic: url actually generator
	// usage: assemble a url with refer to urlpack
	// 			with the support of getAssignedValue() method
	//--------------------------------------------------------------
	class RequestBlock {
		final long time;
		final String url;
		final String body;
		boolean isValid = true;

		RequestBlock() {
			time = System.currentTimeMillis();
			url = getUrl();
			body = getBody();
		}

		/**
		 * An empty token marks the block invalid but the URL is still built. For example, domain
		 * "d", module "m", token "t" and time 42 give "d/m/t/42".
		 */
		private String getUrl() {
			String token = DataChannel.getInstance().getAssist().getToken();
			if ( TextUtils.isEmpty(token) ) {
				isValid = false;
			}
					
			StringBuilder sb = new StringBuilder();
			Map<String, Object> config = (Map<String, Object>) mConf.getConf().get(CONFIG);
			// domain name
			Object domainObject = config.get(DOMAIN);
			String domainName = null;
			// domain_name may be a plain string or a unit map. Any other type appends "null".
			if (domainObject instanceof Map) {
				Map<String, Object> domainUnit = (Map<String, Object>) domainObject;
				domainName = getUrlAttr(domainUnit);
			} else if (domainObject instanceof String) {
				domainName = (String) domainObject;
			}
			
			sb.append(domainName);
			sb.append(URL_SEPERATOR);
			// module name
			sb.append(config.get(MODULE));
			sb.append(URL_SEPERATOR);
			// token
			sb.append(token);
			sb.append(URL_SEPERATOR);
			// data
			sb.append(time);
			
			return sb.toString();
		}
		
		/**
		 * unit needs an Integer "assign". An assigned value falls back to the unit's own "value"
		 * when getAssignedValue yields null. The result must be a String.
		 */
		private String getUrlAttr(Map<String, Object> unit) {
			boolean assign = ((Integer) unit.get(ASSIGN)) > 0;
			Object value = null;
			String name = (String) unit.get(NAME);
			if ( assign ) {
				value = getAssignedValue(name);
				if (value == null) {
					value = unit.get(VALUE);
				}
			} else {
				value = unit.get(VALUE);
			}
			
			return (String) value;
			
		}

		//----------------------------------------------------------
		// topic: assemble url require
		// usage: 
			// * some sub item has attribute "enable" between 0 and 1, 
			// means whether or not use this item 
			//   
		//----------------------------------------------------------
		private String getBody() {
			JSONObject ret = new JSONObject();
			Map<String, Object> urlpack = (Map<String, Object>) mConf.getConf().get(URLPACK);
			
			for (String key : urlpack.keySet()) {
				Map<String, Object> unit = (Map<String, Object>) urlpack.get(key);
				boolean enable = unit.containsKey(ENABLE) ? ((Integer) unit.get(ENABLE)) > 0 : true;
				if ( !enable ) {
					continue;
				}
				
				boolean assign = ((Integer) unit.get(ASSIGN)) > 0;
				String name = (String) unit.get(NAME);
				Object value = null;
				if ( assign ) {
					value = getAssignedValue(name);
					if (value == null) {
						isValid = false;
					}
				} else {
					value = unit.get(VALUE);
				}
				
				if (value != null) {
					try {
						ret.put(name, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			return ret.toString();
		}
		
	}
	
	RequestBlock getRequestBlock() {
		return new RequestBlock();
	}

	//--------------------------------------------------------------
	// topic: assistant value getter
	// usage: this method provide value for url generator, 
	// 			just like key-value "assist fetaure"	
	//--------------------------------------------------------------
	protected Object getAssignedValue(String key) {
		return null;
	}
	
	//--------------------------------------------------------------
	// topic: some special logic control
	// usage: return false if current request block invalid
	//--------------------------------------------------------------
	protected boolean doRequest() {
		return true;
	}
}
