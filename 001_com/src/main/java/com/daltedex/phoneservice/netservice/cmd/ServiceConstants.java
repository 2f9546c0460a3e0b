/*
 * Holds the fixed endpoint settings for the network service: a host name and a second host derived
 * from it, the standard HTTP and HTTPS port numbers, the request paths for activation, login,
 * yellow-page, user-content and bonus calls, and the integer status codes a response can be
 * compared against.
 */
package com.daltedex.phoneservice.netservice.cmd;

/**
 * Some common constants should be public.
 */
public final class ServiceConstants {
  public static final String HOST = "ws2.service.example";
  /**
   * Built by prefixing "opt." to HOST, so it reads "opt.ws2.service.example"; changing HOST
   * changes both hosts.
   */
  public static final String OPT_HOST = "opt."+HOST;
  public static final int HTTP_PORT = 80;
  public static final int HTTPS_PORT = 443;
  public static final String PATH_ACTIVATE= "/auth/activate";
  public static final String PATH_YELLOWPAGE_INFO = "/yellowpage/info";
  public static final String PATH_DHB_INFO = "/dhb/info";
  public static final String PATH_YELLOWPAGE_GRADE = "/yellowpage/grade";
  public static final String PATH_UGC_CALLHISTORY ="/ugc/callhistory";
  public static final String PATH_UGC_CONTACTS ="/ugc/contacts";
  public static final String PATH_UGC_SURVEY ="/ugc/survey";
  public static final String PATH_UGC_CANCEL_SURVEY ="/ugc/cancelsurvey";
  public static final String PATH_UGC_SMS ="/ugc/sms";

  public static final String PATH_SEND_VERIFICATION = "/auth/send_verification";
  public static final String PATH_LOGIN = "/auth/login";
  public static final String PATH_LOGOUT = "/auth/logout";
  public static final String PATH_VOIP_TASK_BONUS = "/voip/task_bonus";

  /**
   * Zero marks success; the other codes carry no meaning in this class beyond their numeric value.
   */
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_CODE_1000 = 1000;
  public static final int STATUS_CODE_1001 = 1001;
  public static final int STATUS_CODE_1002 = 1002;
  public static final int STATUS_CODE_1003 = 1003;
  public static final int STATUS_CODE_1004 = 1004;
  public static final int STATUS_CODE_1005 = 1005;
  public static final int STATUS_CODE_1006 = 1006;
  public static final int STATUS_CODE_2000 = 2000;
}
