/*
 * Fixed endpoints and status texts for log uploads: a base URL that upload file names are appended
 * to, a notify URL, and the failure and success messages reported to the notify server.
 */
package com.daltedex.utils.debug.help;

public class LogConsts {
    public static final String URL_UPLOAD_NOTIFY = "http://search.oem.service.example/yellowpage_v3/collector_log";
    public static final String URL_ALIYUN_UPLOAD = "http://oss.aliyuncs.com/example-bucket/oem/log_upload";
    public static final String UPLOAD_FAIL_STATEMENT = "UPLOAD LOG FAILED!!!";
    public static final String UPLOAD_SUCCESS_STATEMENT = "UPLOAD LOG SUCCESS. Download link is: ";
}
