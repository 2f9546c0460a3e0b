package com.daltedex.presentation.sdk;

/** The engine's clock. */
public final class SystemFacade {
    private SystemFacade() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
