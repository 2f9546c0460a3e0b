package com.daltedex.xstil;

import java.util.Map;

/**
 * XStilAssist abstract class.
 */
public abstract class AbsXStilAssist {

    /**
     * Return true to enable service crash.
     * @return true by default
     */
    public boolean enableServiceCrash() {
        return true;
    }

    /**
     * Return true to enable permission crash.
     * @return true by default
     */
    public boolean enablePermissionCrash() {
        return true;
    }

    /**
     * Return true to enable root check.
     * @return true by default to enable root check
     */
    public boolean needCheckRoot() {
        return true;
    }

    /**
     * @return Return if is debug
     */
    public abstract boolean isDebug();

    public abstract boolean getKeyBoolean(final String key);

    public abstract void setKeyBoolean(final String key, final boolean value);

    public abstract boolean record(final String message, final Map map);

}
