/*
 * Stand-in for a screen of the feeds SDK, which no registry serves: declared in the manifest as
 * engine/ManifestUtil requires; it shows nothing and closes.
 */
package com.daltedex.cootekfeeds;

import android.app.Activity;
import android.os.Bundle;

public class OemLcActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
