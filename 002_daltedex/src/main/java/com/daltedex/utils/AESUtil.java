/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding. It uses a
 * 16-character key and either the default IV or a caller-supplied vector. Plaintext is UTF-8
 * encoded, padded with spaces to a multiple of 16 bytes, and returned as URL-safe Base64.
 * Decryption reverses these steps and strips trailing spaces, so any trailing spaces in the
 * original text are lost.
 */
package com.daltedex.utils;

import android.util.Base64;

import com.daltedex.utils.debug.TLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.daltedex.utils.debug.TLog.DBG;

public final class AESUtil {
    private static final String TAG = "AESUtil";

    /**
     * Compared with sKey.length(), which counts characters, not UTF-8 bytes.
     */
    private static final int KEY_LENGTH = 16;
    private static final String VECTOR = "0102030405060708";

    private AESUtil() { }

    public static String encrypt(String sSrc, String sKey) throws Exception {
        return encrypt(sSrc, sKey, VECTOR);
    }

    public static String encrypt(String sSrc, String sKey, String vector) throws Exception {
        if (sKey == null) {
            throw new Exception("key is null");
        }
        if (sKey.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The vector must encode to 16 bytes, the AES block size, or cipher.init throws.
        IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // NoPadding requires input that is a whole number of blocks, so the custom space padding
        // must run before doFinal.
        byte[] encrypted = cipher.doFinal(padding(sSrc.getBytes("utf-8")));

        return Base64.encodeToString(encrypted, Base64.URL_SAFE);
    }

    public static String decrypt(String sSrc, String sKey) throws Exception {
        return decrypt(sSrc, sKey, VECTOR);
    }

    public static String decrypt(String sSrc, String sKey, String vector) throws Exception {
        if (sKey == null) {
            throw new Exception("key is null");
        }
        if (sKey.length() != KEY_LENGTH) {
            throw new Exception("length of key is not " + KEY_LENGTH);
        }
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] encrypted1 = Base64.decode(sSrc.getBytes("utf-8"), Base64.URL_SAFE);
        if (DBG) {
            TLog.v(TAG, "sSrc is:" + sSrc);
            TLog.v(TAG, "sSrc size:" + sSrc.getBytes("utf-8").length);
            TLog.v(TAG, "encrypted1 size:" + encrypted1.length);
        }
        // Input whose decoded length is not a multiple of 16 makes doFinal throw, because
        // NoPadding adds nothing.
        byte[] original = cipher.doFinal(encrypted1);

        return new String(rePadding(original), "utf-8");

    }

    /**
     * Pads to the next multiple of 16 with spaces. For example, 20 bytes become (20/16+1)*16 = 32
     * bytes, with indexes 20 to 31 set to ' '. Input already a multiple of 16, including empty
     * input, is returned unchanged.
     */
    private static byte[] padding(byte[] sSrc) {
        int len = sSrc.length;
        if (len % KEY_LENGTH != 0) {
            byte[] ret = new byte[(len / KEY_LENGTH + 1) * KEY_LENGTH];
            System.arraycopy(sSrc, 0, ret, 0, sSrc.length);
            for (int i = sSrc.length; i < ret.length; ++i) {
                ret[i] = ' ';
            }

            return ret;
        }

        return sSrc;
    }

    /**
     * Walks back from the end while bytes equal ' ' and keeps everything before them. Input made
     * entirely of spaces leaves len at -1 and gives an empty array.
     */
    private static byte[] rePadding(byte[] sSrc) {
        int len = sSrc.length - 1;
        while (len >= 0 && sSrc[len] == ' ') {
            --len;
        }

        byte[] ret = new byte[len + 1];
        System.arraycopy(sSrc, 0, ret, 0, len + 1);

        return ret;
    }
}
