/*
 * Declares two callbacks that take a package name and a uid, one for install and one for delete.
 */
package com.daltedex.xstil;

/**
 * OnPackagedObserver.
 */
public interface OnPackagedObserver {
    void packageInstalled(String packageName, int uid);
    void packageDeleted(String packageName, int uid);
}
