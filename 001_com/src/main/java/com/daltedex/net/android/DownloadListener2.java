/*
 * Callback contract for one download: onDownloading reports progress, and onDownloadFinished
 * delivers the URL, save path and DownloadResult outcome.
 */
package com.daltedex.net.android;

public interface DownloadListener2 {
    void onDownloading(int progress);
    void onDownloadFinished(String url, String saveFilePath, DownloadListener2.DownloadResult result);

    public enum DownloadResult {
        DownloadSuccess,
        DownlaodCancel,
        ConnectTimeout,
        SocketTimeout,
        UnknownHost,
        IOError, LimitedSpaceError, UnknownError;
    }
}
