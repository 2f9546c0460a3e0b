package com.daltedex.smartdialer_oem_module.sdk;

/**
 * The host's listener for a city or SMS data download. DownloadResult has the order of
 * IInnerDownloadCallback.InnerDownloadResult, whose results the downloaders pass on by ordinal.
 */
public interface IDownloadCallback {
    void onDownloading(int progress);

    void onDownloadFinished(String key, String path, DownloadResult result);

    enum DownloadResult {
        DownloadSuccess,
        DownlaodCancel,
        ConnectTimeout,
        SocketTimeout,
        UnknownHost,
        IOError,
        LimitedSpaceError,
        UnknownError,
    }
}
