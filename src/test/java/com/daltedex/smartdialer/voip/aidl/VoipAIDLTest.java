package com.daltedex.smartdialer.voip.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VoIP plug-in binding: VoipAIDL binds the plug-in's service and forwards the calls to it. */
@RunWith(RobolectricTestRunner.class)
public class VoipAIDLTest {
    private final List<Integer> results = new ArrayList<>();

    private final IVoipTaskCallback callback = new IVoipTaskCallback.Stub() {
        @Override public void onStarted() {}
        @Override public void onFinished() {}
        @Override public void onProgress(int resultCode) { results.add(resultCode); }
        @Override public void onCancelled() {}
    };

    @Test
    public void bindsThePlugInInTheOwnPackageAndForwardsTheCalls() {
        Application app = RuntimeEnvironment.getApplication();
        String service = "com.daltedex.smartdialer.voip.aidl.VoipModuleAIDLService";
        Intent intent = new Intent().setClassName(app.getPackageName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.getPackageName(), service),
                Robolectric.setupService(VoipModuleAIDLService.class).onBind(intent));

        VoipAIDL.sPkgName = null;
        VoipAIDL.bindAIDLService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageName(), VoipAIDL.sPkgName);
        assertTrue(VoipAIDL.isVoipFullVersion());

        VoipAIDL.sendCode("12345", callback);
        VoipAIDL.sendCode("13812345678", callback);
        VoipAIDL.login("13812345678", "123", callback);
        VoipAIDL.login("13912345678", "1234", callback);
        VoipAIDL.logout(callback);
        int[] remain = new int[] {-1, -1};
        VoipAIDL.queryRemainMin(new IVoipRemainCallback.Stub() {
            @Override public void onRemainUpdate(int minutes, int days) { remain[0] = minutes; remain[1] = days; }
        });
        assertEquals(Arrays.asList(4101, 2000, 4102, 4103, 4103), results);
        assertEquals(0, remain[0]);
        VoipAIDL.unbindAIDLService(app);
    }
}
