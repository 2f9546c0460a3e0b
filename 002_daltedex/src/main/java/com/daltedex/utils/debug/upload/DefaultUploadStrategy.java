/*
 * Runs a single log upload at a time on a newly started background thread, using LogUploader for
 * the transfer and LogFileUtil to find the file to send. The synchronized entry method checks and
 * sets isUploading, and the worker thread clears it when it finishes, so a call made mid-upload is
 * answered with the success code straight away and nothing is sent. After a finished transfer the
 * local file is deleted, and subclasses get updateAutoUploadIfSuccess only when the result is 200.
 * Callbacks run on the worker thread, not the caller's.
 */
package com.daltedex.utils.debug.upload;

import android.content.Context;
import android.util.Log;

import com.daltedex.utils.debug.LogFileUtil;
import com.daltedex.utils.debug.LogProcessor;
import com.daltedex.utils.debug.help.ILogUploadConfiger;
import com.daltedex.utils.debug.help.LogUploader;

import java.io.File;

public abstract class DefaultUploadStrategy implements ILogUploadStrategy {

    private final String TAG = LogProcessor.class.getSimpleName();
    private LogUploader logUploader;
    private Context mCtx;
    /**
     * Volatile because it is set inside the synchronized method but cleared on the worker thread
     * outside any lock.
     */
    private volatile boolean isUploading = false;

    public DefaultUploadStrategy(Context context, ILogUploadConfiger aliyunTokenConfiger) {
        logUploader = new LogUploader(aliyunTokenConfiger);
        mCtx = context;
    }

    @Override
    public synchronized void uploadLogForwardRemote(final LogUploader.ILogUploadResultListener callBack) {
        // A repeat request during an upload reports RET_CODE_SUCCESS without uploading anything.
        if (isUploading) {
            Log.w(TAG, "is uploading");
            if (callBack != null) {
                callBack.onUploadFinished(LogUploader.RET_CODE_SUCCESS);
            }
            return;
        }
        isUploading = true;


        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final File errorFile = LogFileUtil.getUploadFile(mCtx);
                if (errorFile != null && errorFile.exists()) {
                    logUploader.uploadFlog(errorFile.getAbsolutePath(), new LogUploader.ILogUploadResultListener() {
                        @Override
                        public void onUploadFinished(int retCode) {
                            // The caller's callback runs before the local file is deleted and
                            // before the subclass hook.
                            if (callBack != null) {
                                callBack.onUploadFinished(retCode);
                            }

                            // The file is deleted after every finished transfer whatever retCode
                            // is; the deletion result is only logged on success.
                            boolean isDeletedSuccess = (errorFile.exists() && errorFile.delete());
                            if (retCode == LogUploader.RET_CODE_SUCCESS) {
                                Log.i(TAG, "upload log file success : " + errorFile.getAbsolutePath() + ", status for deleted local file : " + isDeletedSuccess);
                                updateAutoUploadIfSuccess();
                            }
                            // Cleared last, so a new upload cannot start until the callback and
                            // subclass hook have returned.
                            isUploading = false;
                        }
                    });
                } else {
                    Log.e(TAG, "file of log not exist");
                    // Cleared before the callback, so the callback itself may start a new upload.
                    isUploading = false;
                    if (callBack != null) {
                        callBack.onUploadFinished(LogUploader.RET_CODE_FAILED_TO_UPLOAD);
                    }
                }
            }
        });
        uploadThread.start();
    }

    /**
     * 单次上传成功后的回调
     */
    public abstract void updateAutoUploadIfSuccess();

}
