package com.daltedex.usage;

/**
 * The Base64 of the usage library, with android.util.Base64's flags (8 = URL_SAFE).
 */
final class Base64 {
    private Base64() {
    }

    static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
