/*
 * Encryption helpers built on the JDK cipher and digest APIs. generateKey hashes a random UUID
 * with SHA-256 to get a 32-byte key, which is the right length for AES-256 in encryptAES.
 * encryptAES gzips UTF-8 text, then AES-encrypts the result. encryptRSA encrypts raw key bytes
 * under a Base64-encoded public key. getCipher builds an AES cipher from a key derived only from a
 * uuid string, so the same uuid always yields matching encrypt and decrypt ciphers.
 */
package com.daltedex.usage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class EncodeUtil {


    /**
     * Mirror Cipher's mode constants so callers of getCipher can choose a mode without using
     * Cipher directly.
     */
    static final int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;

    static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;

    // RSA加密
    static String encryptRSA(byte[] inKey, String publickKeyStr)
            throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // The string must decode to X.509 SubjectPublicKeyInfo bytes, or generatePublic throws
        // InvalidKeySpecException.
        byte[] decoded = Base64.decode(publickKeyStr, 8);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(decoded));
        // PKCS#1 v1.5 padding limits the input to the modulus size minus 11 bytes, so a 2048-bit
        // key accepts up to 245 bytes and a 32-byte AES key fits.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] outkey = cipher.doFinal(inKey);
        return Base64.encodeToString(outkey, 8);
    }


    //AES加密
    static String encryptAES(String data, byte[] key)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException, IOException {
        // AES accepts only 16, 24 or 32 byte keys; any other length makes init throw
        // InvalidKeyException.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        data.getBytes();
        ByteArrayOutputStream out = null;
        GZIPOutputStream zip = null;
        byte[] compressed;
        try {
            // Compression runs before encryption because AES output looks random and would barely
            // compress afterwards.
            byte[] input = data.getBytes("UTF-8");
            out = new ByteArrayOutputStream();
            zip = new GZIPOutputStream(out);
            zip.write(input);
            // finish writes the gzip trailer, without which toByteArray would hold a truncated
            // stream.
            zip.finish();
            out.flush();
            compressed = out.toByteArray();
        } finally {
            try {
                if (out != null)
                    out.close();
                if (zip != null)
                    zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // PKCS5 padding rounds up to 16-byte blocks, so 20 compressed bytes become 32 bytes of
        // ciphertext before Base64.
        return Base64.encodeToString(cipher.doFinal(compressed), 8);
    }

    //生成key
    static byte[] generateKey() throws NoSuchAlgorithmException {
        // Each call hashes a fresh random UUID, so every key is new and 32 bytes long.
        String salt = UUID.randomUUID().toString();
        MessageDigest keyGen = MessageDigest.getInstance("SHA-256");
        keyGen.update(salt.getBytes());
        return keyGen.digest();
    }

    /**
     * Deterministic: the same uuid string always produces the same 32-byte key.
     */
    private static byte[] generateLocalKey(String uuid) throws NoSuchAlgorithmException {
        MessageDigest keyGen = MessageDigest.getInstance("SHA-256");
        keyGen.update(uuid.getBytes());
        return keyGen.digest();
    }

    //根据uuid生成AES Cipher
    static Cipher getCipher(String uuid, int mode) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // Because the key depends only on uuid, a DECRYPT_MODE cipher reverses data encrypted by
        // an ENCRYPT_MODE cipher from the same uuid.
        byte[] key = generateLocalKey(uuid);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher;
    }



}
