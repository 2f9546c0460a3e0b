package com.daltedex.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(RuntimeEnvironment.getApplication(), "core_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    @Test
    public void typedValuesFallBackToTheDefaultTableThenToFixedValues() {
        assertEquals(14400000L, PrefUtil.getKeyLong("CHECK_INTERVAL"));
        assertEquals(30, PrefUtil.getKeyInt("initial_quiet_days"));
        assertEquals(-1, PrefUtil.getKeyInt("no_such_key"));
        assertEquals(-1L, PrefUtil.getKeyLong("no_such_key"));
        assertFalse(PrefUtil.getKeyBoolean("no_such_key"));
        assertEquals("", PrefUtil.getKeyString("no_such_key"));

        PrefUtil.setKey("initial_quiet_days", 7);
        PrefUtil.setKey("CHECK_INTERVAL", 5L);
        PrefUtil.setKey("INIT_SMS", false);
        PrefUtil.setKey("OEM_NAME", "x");
        assertEquals(7, PrefUtil.getKeyInt("initial_quiet_days"));
        assertEquals(5L, PrefUtil.getKeyLong("CHECK_INTERVAL"));
        assertFalse(PrefUtil.getKeyBoolean("INIT_SMS"));
        assertEquals("x", PrefUtil.getKeyString("OEM_NAME"));

        PrefUtil.deleteKey("initial_quiet_days");
        assertFalse(PrefUtil.containsKey("initial_quiet_days"));
        assertEquals(30, PrefUtil.getKeyInt("initial_quiet_days"));
    }

    @Test
    public void presetKeyMapKeepsStoredValuesAndSkipsOtherTypes() {
        PrefUtil.setKey("a", "stored");
        Map<String, Object> preset = new HashMap<String, Object>();
        preset.put("a", "preset");
        preset.put("b", 3);
        preset.put("c", 1.5d);
        preset.put("d", null);
        PrefUtil.presetKeyMap(preset);
        assertEquals("stored", PrefUtil.getKeyString("a"));
        assertEquals(3, PrefUtil.getKeyInt("b", 0));
        assertFalse(PrefUtil.containsKey("c"));
        assertFalse(PrefUtil.containsKey("d"));
    }

    @Test
    public void tokenIsCutFromTheStoredCookie() {
        assertEquals("", PrefUtil.getToken());
        PrefUtil.setKey("phone_service_cookie", "sid=1; auth_token=abc; x=2");
        assertEquals("abc", PrefUtil.getToken());
        PrefUtil.setKey("phone_service_cookie", "auth_token=xyz");
        assertEquals("xyz", PrefUtil.getToken());
    }

    @Test
    public void uninitializedStoreAnswersFixedValues() {
        PrefUtil.deinitialize();
        assertFalse(PrefUtil.isInitialized());
        assertNull(PrefUtil.getKeyString("OEM_NAME"));
        assertEquals("", PrefUtil.getKeyString("OEM_NAME", "d"));
        assertEquals(-1, PrefUtil.getKeyInt("initial_quiet_days"));
        PrefUtil.setKey("OEM_NAME", "lost");
        assertTrue(PrefUtil.getToken().isEmpty());
    }
}
