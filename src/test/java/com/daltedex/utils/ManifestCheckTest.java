package com.daltedex.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.daltedex.engine.ManifestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void componentChecksPassOnDeclaredEntriesAndThrowOnOthers() {
        ManifestChecker.checkManifestEntry(app, ManifestChecker.TYPE_RECEIVER, "com.daltedex.utils.PrefReceiver");
        com.daltedex.xstil.ManifestChecker.check(app, com.daltedex.xstil.ManifestChecker.TYPE_SERVICE,
                "com.daltedex.cootekfeeds.service.ExpdService");
        try {
            ManifestChecker.checkManifestEntry(app, ManifestChecker.TYPE_SERVICE, "com.daltedex.utils.PrefReceiver");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            com.daltedex.xstil.ManifestChecker.check(app, com.daltedex.xstil.ManifestChecker.TYPE_ACTIVITY, "a.B");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void feedsManifestCheckPassesOnOwnManifestAndFailsWithoutAnActivity() {
        assertTrue(ManifestUtil.checkExpdManifest(app));
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app,
                "com.daltedex.cootekfeeds.OemLcActivity"));
        try {
            ManifestUtil.checkExpdManifest(app);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
