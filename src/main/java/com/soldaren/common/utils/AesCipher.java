/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 without line wraps. The key is a digest of the password: SHA-256 gives 32
 * bytes when keyLength is 256, and MD5 gives 16 bytes for any other value. The IV is the MD5
 * digest of the iv string, or a fixed default when that string is null. Each instance holds one
 * Cipher that every call re-initialises before use. The static helpers build a fresh instance for
 * each call and turn any failure into null.
 */
package com.soldaren.common.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

    private Key key;

    private IvParameterSpec iv;

    private Cipher cipher;

    /**
     * Returns null after printing the stack trace on any failure, such as bad Base64, a wrong
     * password or a padding error.
     */
    public static String decrypt(String data, String pwd, int keyLength, String iv) {
        String result = null;
        try {
            result = new AesCipher(pwd, keyLength, iv).decryptBase64(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encrypt(String data, String pwd, int keyLength, String iv) {
        String result = null;
        try {
            result = new AesCipher(pwd, keyLength, iv).encryptString(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses 128, so the key comes from the MD5 branch.
     */
    public AesCipher(String pwd) {
        this(pwd, 128);
    }

    /**
     * @param pwd       密钥
     * @param keyLength 密钥长度 128 或者 256
     */
    public AesCipher(String pwd, int keyLength) {
        this(pwd, keyLength, null);
    }

    public AesCipher(String pwd, int keyLength, String iv) {
        // Any keyLength other than 256, for example 192, falls through to MD5 and yields a 16-byte
        // AES-128 key.
        if (keyLength == 256) {
            this.key = new SecretKeySpec(digestText("SHA-256", pwd), ALGORITHM);
        } else {
            this.key = new SecretKeySpec(digestText("MD5", pwd), ALGORITHM);
        }

        if (iv != null) {
            // MD5 always yields 16 bytes, which is the AES block size that CBC requires for the
            // IV.
            this.iv = new IvParameterSpec(digestText("MD5", iv));
        } else {
            this.iv = DEFAULT_IV;
        }

        // The Cipher is created once here and then shared by every encrypt and decrypt call on
        // this instance.
        initCipher();
    }

    private static byte[] digestText(String algorithm, String text) {
        try {
            return digest(algorithm, text.getBytes("UTF-8"));
        } catch (Exception e) {
            // Checked exceptions are rethrown as RuntimeException carrying only the original
            // message, not the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(text);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBase64(String text) {
        try {
            return decryptBytes(Base64.decode(text, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBytes(byte[] bytes) {
        try {
            // Re-initialising before each doFinal resets the mode and the IV, which lets the same
            // Cipher alternate between decrypting and encrypting.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] plainBytes = cipher.doFinal(bytes);
            // Decrypted bytes are read back as UTF-8, matching how encryptString turns text into
            // bytes.
            return new String(plainBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptString(String text) {
        try {
            return encryptBytes(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptBytes(byte[] text) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] cipherBytes = cipher.doFinal(text);
            // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
            return new String(Base64.encode(cipherBytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
