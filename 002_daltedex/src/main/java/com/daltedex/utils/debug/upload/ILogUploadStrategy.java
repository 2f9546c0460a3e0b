/*
 * Contract for sending stored logs to a remote server with a result callback.
 */
package com.daltedex.utils.debug.upload;

import com.daltedex.utils.debug.help.LogUploader;

public interface ILogUploadStrategy {
    void uploadLogForwardRemote(LogUploader.ILogUploadResultListener callBack);
}
