package com.daltedex.net.android;

/**
 * 文件下载内部通知， 用于在downloader中通信
 */
public interface IInnerDownloadCallback {

    /**
     *
     * @param progress      下载进度（0---100）
     */
    void onDownloading(int progress);

    /**
     * 下载完成
     * @param fileUrl       文件URL
     * @param destFilePath  目标文件绝对路径
     */
    void onDownloadFinished(String fileUrl, String destFilePath, InnerDownloadResult result);

    /**
     * 下载结果
     */
    public static enum InnerDownloadResult{
        /**
         * 下载成功
         */
        DownloadSuccess,

        /**
         * 下载取消
         */
        DownlaodCancel,

        /**
         * 连接超时
         */
        ConnectTimeout,

        /**
         * 返回包超时
         */
        SocketTimeout,

        /**
         * UrlHost错误
         */
        UnknownHost,

        /**
         * 文件IO错误
         */
        IOError,

        /**
         * 没有存储空间
         */
        LimitedSpaceError,

        /**
         * 其他错误
         */
        UnknownError,
    }
}
