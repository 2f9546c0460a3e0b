/*
 * Encrypts and decrypts strings with AES in CBC mode, using the UTF-8 bytes of a 16-character key
 * and of an IV string, the built-in one unless the caller passes another. Because the cipher runs
 * without padding, encrypt pads the input with spaces to a 16-byte multiple, and decrypt strips
 * trailing spaces after decryption. Ciphertext travels as URL-safe Base64.
 */
package com.daltedex.xstil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES utility class.
 */
public final class AESUtil {
    private static final String TAG = "AESUtil";
    /**
     * A 16-character key of single-byte characters gives the 16-byte key that AES-128 needs.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * Default IV for the two-argument overloads; CBC requires its UTF-8 bytes to number exactly
     * 16.
     */
    private static final String VECTOR = "0102030405060708";

    private AESUtil() {}

    public static String encrypt(String sSrc, String sKey) throws Exception {
        return encrypt(sSrc, sKey, VECTOR);
    }

    public static String encrypt(String sSrc, String sKey, String vector) throws Exception {
        if ( sKey == null) {
            throw new Exception("key is null");
        }

        // 判断Key是否为16位
        if (sKey.length() != KEY_LENGTH) {
            throw new Exception("length of key is not 16");
        }

        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");//"算法/模式/补码方式"
        IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // The cipher only accepts whole 16-byte blocks, so the padded input is passed in; for
        // example, 20 bytes become 32.
        byte[] encrypted = cipher.doFinal(padding(sSrc.getBytes("utf-8")));

        return Base64.encodeToString(encrypted, Base64.URL_SAFE);
    }

    public static String decrypt(String sSrc, String sKey) throws Exception {
        return decrypt(sSrc, sKey, VECTOR);
    }

    public static String decrypt(String sSrc, String sKey, String vector) throws Exception {
        // 判断Key是否正确
        if (sKey == null) {
            throw new Exception("key is null");
        }

        // 判断Key是否为16位
        if (sKey.length() != KEY_LENGTH) {
            throw new Exception("length of key is not 16");
        }
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(vector.getBytes("utf-8"));//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // Decoding must use the same URL_SAFE flag that encrypt used, or the '-' and '_'
        // characters would not map back.
        byte[] encrypted = Base64.decode(sSrc.getBytes("utf-8"), Base64.URL_SAFE);//先用base64解密
        byte[] original = cipher.doFinal(encrypted);
        // The space bytes added by padding are stripped before the bytes are turned back into a
        // string.
        return new String(rePadding(original), "utf-8");
    }

    private static byte[] padding(byte[] sSrc) {
        byte[] ret;
        if (sSrc.length % 16 != 0) {
            // Rounds the length up to the next multiple of 16: a 20-byte input gives (20/16+1)*16
            // = 32, with the last 12 bytes set to space.
            ret = new byte[(sSrc.length / 16 + 1) * 16];
            System.arraycopy(sSrc, 0, ret, 0, sSrc.length);
            for (int i = sSrc.length; i < ret.length; i++) {
                ret[i] = (byte) 32;
            }
        } else {
            // Input that is already a multiple of 16, including empty input, is returned as is,
            // with no extra block added.
            ret = sSrc;
        }
        return ret;
    }

    private static byte[] rePadding(byte[] sSrc) {
        int len = sSrc.length - 1;
        byte[] ret;
        // Scans back from the end over space bytes; an all-space array leaves len at -1 and yields
        // an empty array.
        while (len >= 0 && sSrc[len] == (byte) 32) {
            len--;
        }
        ret = new byte[len + 1];
        System.arraycopy(sSrc, 0, ret, 0, len + 1);
        return ret;
    }
}
