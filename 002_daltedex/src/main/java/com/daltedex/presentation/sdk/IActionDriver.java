package com.daltedex.presentation.sdk;

import android.os.RemoteException;

/**
 * What the host does for the engine when a toast's action runs. The engine runs in the host's
 * process and calls the host object directly; every method declares RemoteException, as a remote
 * driver would, and the engine's callers catch it.
 */
public interface IActionDriver {
    /** Downloads url (title and description for the system's download list); installs it when done if needInstall. */
    void download(int downloadId, String url, String title, String description, boolean needInstall)
            throws RemoteException;

    /** Starts an app by package and/or activity, data scheme and up to two categories. */
    int launchApp(String packageName, String activityName, String scheme, String category1,
            String category2, boolean needWait) throws RemoteException;

    /** Opens a page in the host's web view (or the system browser). */
    boolean openUrl(String url, String title, boolean needWait) throws RemoteException;

    /** Starts installing a downloaded package. */
    void autoInstall(String apkPath) throws RemoteException;

    /** The rules changed. */
    void contentUpdated() throws RemoteException;

    /** Searches for keyword in the host. */
    void search(String keyword) throws RemoteException;

    /** Removes the toast with this id from wherever the host shows it. */
    void close(String id) throws RemoteException;

    boolean changeBoolSetting(String key, boolean newValue, boolean isPerson) throws RemoteException;

    boolean changeIntSetting(String key, int newValue, boolean isPerson) throws RemoteException;

    boolean changeStringSetting(String key, String newValue, boolean isPerson) throws RemoteException;

    boolean changeLongSetting(String key, long newValue, boolean isPerson) throws RemoteException;

    /**
     * Sends a broadcast; extras is a JSON array of {"key","type","value"} with type bool, int, long
     * or string.
     */
    boolean sendBroadcast(String packageName, String action, String dataType, String extras)
            throws RemoteException;

    /** Asks the user before the action of toast id runs; a yes comes back as actionConfirmed(id). */
    void showActionConfirmDialog(String id, String tips) throws RemoteException;

    void saveTypeUsage(String type, String action, String jsonParams) throws RemoteException;

    String getDownloadConfirmMessage() throws RemoteException;

    String getNonWifiMessage() throws RemoteException;

    /**
     * Uninstalls packageName through the download handler module moduleId (extras as for
     * sendBroadcast); true when the uninstall was started.
     */
    boolean handleUninstallApp(String moduleId, String packageName, String extras)
            throws RemoteException;
}
