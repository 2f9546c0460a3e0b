/*
 * Constants for the phone service's HTTP layer: the service host names and ports, the request
 * paths appended to a host, and the integer result codes that responses carry.
 */
package com.daltedex.phoneservice.netservice.cmd;

public class HttpConst {

	/**
	 * Both host names pair with either port below; neither includes a scheme or a port, so those
	 * are added separately.
	 */
	public static final String DALTEDEX_SERVICE_HOST_NORMAL = "ws2.service.example";
	public static final String DALTEDEX_SERVICE_HOST_OPT = "opt.ws2.service.example";
	public static final int DALTEDEX_SERVICE_HOST_PORT_HTTP = 80;
	public static final int DALTEDEX_SERVICE_HOST_PORT_HTTPS = 443;
	
	public static final String API_ACTIVATE = "/auth/activate";
	
	public static final String API_CALLERID = "/yellowpage/info";
	
	public static final String API_DHB_CALLERID = "/dhb/info";
	
	public static final String API_GRADE ="/yellowpage/grade";
	
	public static final String API_UPLOAD_CALLHISTORY = "/ugc/callhistory";
	
	public static final String API_UPLOAD_CONTACT = "/ugc/contacts";
	
	public static final String API_UPLOAD_SURVEY = "/ugc/survey";
	
	public static final String API_CANCEL_SURVEY = "/ugc/cancelsurvey";
	
	public static final String API_UPLOAD_SMS = "/ugc/sms";
	
	public static final String API_VERIFICATION = "/auth/send_verification";
	
	public static final String API_LOGIN = "/auth/login";
	
	public static final String API_LOGOUT = "/auth/logout";
	
	public static final String API_GIVEREWARD = "/voip/task_bonus";
	
	//API返回的错误码
	public static final int API_ERROR_NONE_ERROR = 0;
	public static final int API_ERROR_INPUT_ERROR = 1000;
	public static final int API_ERROR_TOKEN_INVALID = 1001;
	public static final int API_ERROR_TOKEN_UPDATED = 1002;
	public static final int API_ERROR_NEED_HISTORY = 1003;
	public static final int API_ERROR_RETRY_LATER = 1004;
	public static final int API_ERROR_TOKEN_EXPIRED = 1005;
	public static final int API_ERROR_ACCESS_DENIED = 1006;
	/**
	 * Success is 2000 and not the 0 of API_ERROR_NONE_ERROR, so a check for success must use the
	 * constant that matches the reply being read.
	 */
	public static final int API_SUCCESS = 2000;
	
}
