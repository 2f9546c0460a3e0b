/*
 * Encrypts and decrypts strings with AES in CBC mode using a caller-supplied 16-character key, and
 * carries the ciphertext as URL-safe Base64 text. The cipher runs without padding, so
 * padWithSpaces first pads the plaintext bytes with spaces up to a multiple of 16, and
 * trimTrailingSpaces strips trailing spaces after decryption. encrypt and decrypt use DEFAULT_IV,
 * while the WithIv variants take the IV string from the caller. A round trip works only when both
 * sides use the same key and IV.
 */
package com.daltedex.utils;

import android.util.Base64;

import com.daltedex.utils.debug.DebugLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A final class with a private constructor, so it only offers static helpers.
 */
public final class AesUtil {

    // The source should be encoded in utf-8
    // You should provide your own key, whose length should be 16

    private static final String TAG = "AESUtil";

    /**
     * 加密key长度要求128位，即16字节
     */
    private static final int KEY_LENGTH = 16;

    /**
     * 默认初始向量.
     */
    private static final String DEFAULT_IV = "0102030405060708";

    private AesUtil() {
    }

    public static String encrypt(final String source, final String key) throws Exception {

        String sIv = DEFAULT_IV;

        if (key == null) {
            throw new Exception("key is null");
        }

        // Check key length
        if (key.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }

        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(sIv.getBytes("utf-8"));
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);

        byte[] srcBytes = source.getBytes("utf-8");
        // For example, a 20-byte source becomes 32 bytes with 12 spaces appended, while a 16-byte
        // or empty source passes through unchanged.
        byte[] srcBytes256 = padWithSpaces(srcBytes);

        byte[] encrypted = cipher.doFinal(srcBytes256);

        // URL-safe Base64 encoding
        return Base64.encodeToString(encrypted, Base64.URL_SAFE);
    }

    /**
     * Works like encrypt but takes the IV from the caller; its UTF-8 bytes must number 16, or
     * cipher.init throws.
     */
    public static String encryptWithIv(final String source, final String key, String sIv) throws Exception {

        if (key == null) {
            throw new Exception("key is null");
        }

        // Check key length
        if (key.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }

        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(sIv.getBytes("utf-8"));
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv);

        byte[] srcBytes = source.getBytes("utf-8");
        byte[] srcBytes256 = padWithSpaces(srcBytes);

        byte[] encrypted = cipher.doFinal(srcBytes256);

        // URL-safe Base64 encoding
        return Base64.encodeToString(encrypted, Base64.URL_SAFE);
    }


    /**
     * Reverses encrypt: it decodes with the URL-safe alphabet, decrypts, then trims trailing
     * spaces. If the decoded length is not a multiple of 16, doFinal throws.
     */
    public static String decrypt(final String sSrc, final String key) throws Exception {

        String iv = DEFAULT_IV;

        // Check key
        if (key == null) {
            throw new Exception("key is null");
        }

        if (key.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }

        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("utf-8"));
        cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);

        // URL-safe Base64 decoding
        byte[] encrypted1 = Base64.decode(sSrc.getBytes("utf-8"), Base64.URL_SAFE);
        if (DebugLog.enabled) {
            DebugLog.verbose(TAG, "sSrc is:" + sSrc);
            DebugLog.verbose(TAG, "sSrc size:" + sSrc.getBytes("utf-8").length);
            DebugLog.verbose(TAG, "encrypted1 size:" + encrypted1.length);
        }

        byte[] original = cipher.doFinal(encrypted1);

        // Trimming also removes spaces that ended the original text, so "abc " comes back as
        // "abc".
        return new String(trimTrailingSpaces(original), "utf-8");
    }

    /**
     * Counterpart of encryptWithIv, so the IV must match the one used to encrypt.
     */
    public static String decryptWithIv(final String sSrc, final String key, String iv) throws Exception {

        // Check key
        if (key == null) {
            throw new Exception("key is null");
        }

        if (key.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }

        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("utf-8"));
        cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);

        // URL-safe Base64 decoding
        byte[] encrypted1 = Base64.decode(sSrc.getBytes("utf-8"), Base64.URL_SAFE);
        if (DebugLog.enabled) {
            DebugLog.verbose(TAG, "sSrc is:" + sSrc);
            DebugLog.verbose(TAG, "sSrc size:" + sSrc.getBytes("utf-8").length);
            DebugLog.verbose(TAG, "encrypted1 size:" + encrypted1.length);
        }

        byte[] original = cipher.doFinal(encrypted1);

        return new String(trimTrailingSpaces(original), "utf-8");
    }

    /**
     * Rounds the length up to the next multiple of KEY_LENGTH with (len / block + 1) * block; for
     * example, 20 gives (1 + 1) * 16 = 32.
     */
    private static byte[] padWithSpaces(byte[] source) {
        int block = KEY_LENGTH;
        int len = source.length;
        if (len % block != 0) {
            byte[] dest = new byte[(len / block + 1) * block];
            System.arraycopy(source, 0, dest, 0, source.length);
            for (int i = source.length; i < dest.length; ++i) {
                dest[i] = (byte) ' ';
            }
            return dest;
        } else {
            return source;
        }
    }

    /**
     * Walks back from the end past space bytes; an all-space array leaves index at -1 and returns
     * an empty array.
     */
    private static byte[] trimTrailingSpaces(byte[] source) {
        int index = source.length - 1;
        while (index >= 0 && source[index] == (byte) ' ') {
            index--;
        }
        byte[] dest = new byte[index + 1];
        System.arraycopy(source, 0, dest, 0, index + 1);
        return dest;
    }


}
