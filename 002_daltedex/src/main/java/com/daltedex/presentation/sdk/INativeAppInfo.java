package com.daltedex.presentation.sdk;

import android.os.RemoteException;
import android.view.inputmethod.EditorInfo;

/**
 * What the engine asks the host about itself. The engine runs in the host's process and calls the
 * host object directly; every method declares RemoteException, as a remote provider would, and
 * the engine's callers catch it.
 */
public interface INativeAppInfo {
    int getIntSetting(String key) throws RemoteException;

    String getStringSetting(String key) throws RemoteException;

    long getLongSetting(String key) throws RemoteException;

    boolean getBoolSetting(String key) throws RemoteException;

    /** When the host was first used (ms); features count initialPromptDays from it. */
    long getFirstInstallTimestamp() throws RemoteException;

    int getInitialQuietDays() throws RemoteException;

    EditorInfo getCurrentEditorInfo() throws RemoteException;

    int getInitialMobileQuietDays() throws RemoteException;

    long getUpdateCheckInterval() throws RemoteException;

    /** Folder for downloads, or null. */
    String getCustomStoragePath() throws RemoteException;

    /** The host's copy of the channel conf (tp_config), or null. */
    String getTPConfigPath() throws RemoteException;

    /** The host's copy of the rules (tp_promo.xml), or null. */
    String getLocalConfigPath() throws RemoteException;

    boolean canPointHolderShow(String pointId, String holderId, String condition)
            throws RemoteException;

    boolean canPointSelfShow(String pointId, String condition) throws RemoteException;

    boolean canExtend(String id, String condition) throws RemoteException;

    /** The host's say on a toast: its id and its "condition" attribute. */
    boolean canToastShow(String toastId, String condition) throws RemoteException;

    boolean canCreateDesktopshortcut() throws RemoteException;

    Long getNoahDelayRange() throws RemoteException;

    /** The host app's package name. */
    String getHostPackageName() throws RemoteException;
}
