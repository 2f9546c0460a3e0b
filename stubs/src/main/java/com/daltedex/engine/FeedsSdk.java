/*
 * Stand-in for the feeds ("expd") SDK's entry point, which no registry serves. It keeps the
 * application context; the feeds screens and service it brings are the plain stand-ins, under the
 * names that engine/ManifestUtil requires the manifest to declare.
 */
package com.daltedex.engine;

import android.content.Context;

public final class FeedsSdk {
    private static Context sContext;

    private FeedsSdk() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
