/*
 * Checks a file against a detached RSA signature. The file's SHA-1 digest is Base64-encoded into
 * text, and that text is verified against a Base64 signature read from a second file, using the
 * embedded public key. init must run first to turn PUBLIC_KEY into publicKey; until then the
 * private verify fails inside its catch-all. Every failure along the way ends in false rather than
 * an exception.
 */
package com.daltedex.noah.security;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerify{
    /**
     * Base64 body of an X.509-encoded RSA public key, which init decodes with X509EncodedKeySpec.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRgPU7CKpYWgyRNJ0DW6T+ORRP\n" +
            "Z7Qd4KzJ+s55aqsb5eRsYCLExPtW7j8i6phIv/5q4aF0JPtM2+okyzF0gVUfxrdL\n" +
            "N7Z0JTZKjj+d+lbs9O6GYC4fk4PSLxEN2ng4B0ecip6a6WFnZv2qLHctGkmrB3xF\n" +
            "QHDHuN5z9v+e+qroUwIDAQAB";
    /**
     * Set only by init and null until then.
     */
    private RSAPublicKey publicKey;



    /**
     * Reads a text key line by line and gathers the body, joining the kept lines with '\r'. A null
     * stream makes the reader constructor throw NullPointerException, which is rethrown as a plain
     * Exception.
     */
    private void loadPublicKey(InputStream in) throws Exception {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                // Skips lines that begin with '-', the form of PEM header and footer lines.
                if (readLine.charAt(0) == '-') {
                    continue;
                } else {
                    sb.append(readLine);
                    sb.append('\r');
                }
            }
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
    }

    /**
     * Builds the RSA key that verify uses. Checked exceptions from the key factory are rethrown as
     * plain Exceptions carrying only a message, so callers cannot tell the cause by type.
     */
    public void init() throws Exception {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] buffer = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * A null argument, a missing data file or an unreadable signature file each give false.
     */
    public boolean verify(File data, File signature) {
        if (data == null || signature == null) {
            return false;
        }
        try {
            String sHA1 = generateSha1(data);
            String SignArry = FileUtil.readFile(signature);
            if (sHA1 == null || SignArry == null) {
                return false;
            }
            // The signature covers the Base64 text of the digest, not the raw file bytes. With
            // DEFAULT flags that text ends in a newline, which is part of what must have been
            // signed.
            return verify(sHA1, SignArry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Formats bytes as lowercase hex pairs separated by spaces. Masking before the shift keeps
     * negative bytes in range, so {0x1f, (byte) 0xa0} gives "1f a0".
     */
    private static String byteArrayToString(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            sb.append(HEX_CHAR[(byteArray[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHAR[(byteArray[i] & 0x0f)]);
            if (i < byteArray.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }


    /**
     * Any Throwable gives false, including malformed Base64, which makes decode throw
     * IllegalArgumentException, or a publicKey left null.
     */
    private boolean verify(String signableText, String signatureText) {
        try {
            byte[] decodedSignatureText = Base64.decode(signatureText, Base64.DEFAULT);
            Signature st = Signature.getInstance("MD5withRSA");
            st.initVerify(publicKey);
            // The text is ASCII Base64, so the default charset does not change these bytes.
            st.update(signableText.getBytes());
            if (!st.verify(decodedSignatureText)){
                return false;
            }
            return true;
        } catch (Throwable e) {
            System.out.println("校验签名失败");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams the file in 4 KB chunks into SHA-1 and returns the 20-byte digest as Base64 text, or
     * null if the file is missing or a read fails.
     */
    private static String generateSha1(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            InputStream fis = new FileInputStream(file);
            try {
                int n;
                byte[] buffer = new byte[4096];
                while ((n = fis.read(buffer)) > 0) {
                    if (digest != null){
                        digest.update(buffer, 0, n);
                    }
                }
                byte[] bytes = Base64.encode(digest.digest(), Base64.DEFAULT);
                return new String(bytes, "ASCII");
            } finally {
                // Closes the stream even when a read throws.
                fis.close();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return null;
    }
}
