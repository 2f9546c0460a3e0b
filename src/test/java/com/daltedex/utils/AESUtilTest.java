package com.daltedex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {
    @Test
    public void spacePaddingIsStrippedOnDecrypt() throws Exception {
        String key = "0123456789abcdef";
        assertEquals("host.example", AESUtil.decrypt(AESUtil.encrypt("host.example", key), key));
        assertEquals("", AESUtil.decrypt(AESUtil.encrypt("   ", key), key));
    }
}
