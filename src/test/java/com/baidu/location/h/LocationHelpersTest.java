package com.baidu.location.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelpersTest {
    @Test
    public void gsaSentenceIsReadOnlyWhenItsChecksumMatches() {
        i gsa = new i(null, null, null, "$GPGSA,A,1,04,05,,09,12,,,24,,,,,10.1,1.0,2.0*0E");
        assertTrue(gsa.do_());
        assertEquals(10.1, gsa.for_(), 0);
        assertEquals(1.0, gsa.if_(), 0);

        assertFalse(new i(null, null, null, "$GPGSA,A,1,04,05,,09,12,,,24,,,,,10.1,1.0,2.0*0F").do_());
        assertFalse(new i(null, null, null, "$GPGSA,A,1,04,05,,09,12,,,24,,,,,,1.0,2.0*10").do_());
    }

    @Test
    public void wifiScanBaseWrapsAScanAndSpotsEncryptedNetworks() {
        k scanner = new k() {
        };
        List<String> scan = Arrays.asList("ap1", "ap2");
        assertNull(scanner.do_(null));
        assertSame(scan, scanner.do_(scan).a);
        assertTrue(scanner.D("[WPA2-PSK-CCMP][ESS]"));
        assertTrue(scanner.D("[wep]"));
        assertFalse(scanner.D("[ESS]"));
        assertFalse(scanner.D(null));
    }
}
