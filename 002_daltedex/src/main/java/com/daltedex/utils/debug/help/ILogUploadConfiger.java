/*
 * Declares what a log upload needs: target file name, notify server URL and token.
 */
package com.daltedex.utils.debug.help;

public interface ILogUploadConfiger {
    /**
     * 自定义上传的FileName
     */
    String generateUploadFileName();

    String getNotifyHttpServerUrl();

    String getToken();
}
