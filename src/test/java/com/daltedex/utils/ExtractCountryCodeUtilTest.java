package com.daltedex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtractCountryCodeUtilTest {
    private final ExtractCountryCodeUtil util = ExtractCountryCodeUtil.getInstance();

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(RuntimeEnvironment.getApplication(), "core_pref", Context.MODE_PRIVATE);
        util.init();
    }

    @After
    public void tearDown() {
        util.deinit();
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    @Test
    public void currentCountryComesFromCountryIsoAndFullNumbersGiveTheirCode() {
        assertEquals(86, util.getCurrentCountryCode());
        PrefUtil.setKey("COUNTRY_ISO", "us");
        assertEquals(1, util.getCurrentCountryCode());

        assertEquals(44, util.extractCountryCodeFromFullNumber("+442071234567"));
        assertEquals(1, util.extractCountryCodeFromFullNumber("+16505550100"));
        assertEquals(852, util.extractCountryCodeFromFullNumber("+85221234567"));
        assertEquals(0, util.extractCountryCodeFromFullNumber("+"));
        assertEquals(new Locale("zh", "CN"), util.getLocaleLanguageByCountryCode(86));
        assertEquals(new Locale("de", "DE"), util.getLocaleLanguageByCountryCode(49));
    }

    @Test
    public void normalizedTurnsTheInternationalPrefixIntoPlus() {
        assertEquals("+442071234567", util.normalized("00 44 20 7123 4567"));
        assertEquals("13800000000", util.normalized("138-0000-0000"));
        assertEquals("+8613800000000", util.normalized("+86 138 0000 0000"));
    }
}
