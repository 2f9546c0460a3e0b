package com.daltedex.presentation.sdk;

import java.io.File;

/**
 * Handles a file that a background download (action downloadInBackground) fetched. Handlers are
 * registered under an id with PresentationManager.registerDownloadHandler; the action's
 * processMoudle attribute names the id.
 */
public interface IDownloadHandler {
    /** The url to fetch, given the one the rules provide. */
    String getDownloadRequestUrl(String provided);

    /** Does the handler's work on the downloaded file; true when it succeeded. */
    Boolean handleDownloadedFile(File file, String newAppLaunchName);
}
