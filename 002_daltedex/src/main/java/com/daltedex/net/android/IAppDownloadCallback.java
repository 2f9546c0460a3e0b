package com.daltedex.net.android;

/**
 * 文件下载用户层通知,只用于app下载
 */
public interface IAppDownloadCallback {
    /**
     * app下载完毕
     * @param appId        appId（eg: skin_2）
     */
    void onDownloadFinished(String appId);

    /**
     * 完成安装
     * @param appId
     */
    void onInstallFinished(String appId);

    /***
     * 点击下载按钮
     * @param appId
     */
    void onBonusRequestSended(String appId);

    /**
     * Reports the install result code for appId.
     */
    void onBonusResult(String appId, int installRet);
}
