package com.daltedex.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config-to-preferences job, in the order Venus.initialize runs it. */
@RunWith(RobolectricTestRunner.class)
public class PrefConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PrefConfiguration.deinitialize();
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private void load() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(context, "core_pref", Context.MODE_PRIVATE);
        PrefConfiguration.initialize();
        assertTrue(PrefConfiguration.parseSystemConfigFile(context));
        assertTrue(PrefConfiguration.parseConfigFile(context));
        PrefUtil.presetKeyMap(PrefConfiguration.getCustomPrefMap());
    }

    @Test
    public void shippedConfigFilesReachPreferencesOverDefaults() {
        load();
        // from the gzipped CTassets/base/system_config
        assertEquals("OEM 342 B50 100", PrefUtil.getKeyString("CHANNEL_CODE"));
        // from the plain asset config
        assertEquals("daltedex", PrefUtil.getKeyString("OEM_NAME"));
        // in neither file: DefaultValue's
        assertEquals("46000", PrefUtil.getKeyString("DEFAULT_PLMN"));
        assertTrue(PrefUtil.getKeyBoolean("INIT_YELLOWPAGE"));
    }

    @Test
    public void storedValueSurvivesAReload() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(context, "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("OEM_NAME", "set by the user");
        load();
        assertEquals("set by the user", PrefUtil.getKeyString("OEM_NAME"));
    }

    @Test
    public void voipModelSetsTheChannelCodeAndBadJsonFails() {
        PrefConfiguration.initialize();
        assertTrue(PrefConfiguration.parseSystemConfigFile("{\"voip_model\":\"c2p\",\"init_sms\":false}"));
        assertEquals("OEM VVV VVV C2P", PrefConfiguration.getCustomPrefMap().get("CHANNEL_CODE"));
        assertEquals(Boolean.FALSE, PrefConfiguration.getCustomPrefMap().get("INIT_SMS"));
        assertFalse(PrefConfiguration.parseSystemConfigFile("{not json"));
    }
}
