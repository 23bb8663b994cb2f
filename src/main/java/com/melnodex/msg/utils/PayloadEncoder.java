/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, exchanged as Base64.
 * The constructor derives the key by hashing the key text (SHA-256 for 256 bits, MD5 otherwise)
 * and the IV as MD5 of the IV text or all zeros. It then creates one Cipher, which every encrypt
 * or decrypt call reinitialises with that key and IV. Static helpers build a fresh encoder per
 * call, and decryptSafe falls back to decryptPrefix when the whole input won't decrypt.
 */
package com.melnodex.msg.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */
public class PayloadEncoder {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    /**
     * Used when no IV text is given, so equal plaintexts under the same key give equal
     * ciphertexts.
     */
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    private IvParameterSpec iv;
    private Key key;
    private Cipher cipher;

    /**
     * default key bits 128.
     */
    public PayloadEncoder(final String keyText) {
        this(keyText, 128);
    }

    public static String decryptSafe(final String encryptStr) {
        if (StringUtils.isEmpty(encryptStr)) {
            // A null or "" input gives null before any decryption is tried.
            return null;
        }
        String result = null;
        try {
            final PayloadEncoder encoder = new PayloadEncoder("AES_KEY_PLACEHOLDER", 128, "AES_IV_PLACEHOLDER");
            result = encoder.decryptBase64(encryptStr);
        } catch (final Exception ex) {
            // 解密异常，截取 <script 之前的内容再解密
            result = PayloadEncoder.decryptPrefix(encryptStr);
        }
        return result;
    }

    public static String encryptWithDefaultKey(final String text) {
        final PayloadEncoder encoder = new PayloadEncoder("AES_KEY_PLACEHOLDER", 128, "AES_IV_PLACEHOLDER");
        return encoder.encrypt(text);
    }

    public PayloadEncoder(final String keyText, final int bits) {
        this(keyText, bits, null);
    }

    public PayloadEncoder(final String keyText, final int bits, final String ivText) {
        // Any bits value other than 256, such as 192, still gives a 16-byte MD5 key, that is,
        // AES-128.
        if (bits == 256) {
            key = new SecretKeySpec(digestText("SHA-256", keyText), ALGORITHM);
        } else {
            key = new SecretKeySpec(digestText("MD5", keyText), ALGORITHM);
        }

        if (ivText != null) {
            // MD5 yields exactly the 16 bytes that CBC needs for an AES IV.
            iv = new IvParameterSpec(digestText("MD5", ivText));
        } else {
            iv = ZERO_IV;
        }
        this.initCipher();
    }

    private static byte[] digestText(final String algorithm, final String text) {
        try {
            byte[] raw = text.getBytes("UTF-8");
            return digestBytes(algorithm, raw);
        } catch (final Exception ex) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException(ex.getMessage());
        }
    }

    private static byte[] digestBytes(final String algorithm, final byte[] srcBytes) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(srcBytes);
            return md.digest();
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * 从内容中截取第一个 <script 之前的部分并解密，失败或没有该标记时返回 null
     */
    public static String decryptPrefix(String content) {
        String decryptStr = null;
        if (content == null) {
            return decryptStr;
        }
        try {
            final int offset = content.indexOf("<script");
            // The marker must appear after at least one character; if it is at index 0 or absent,
            // the result stays null.
            if (offset > 0) {
                content = content.substring(0, offset);
                // Uses its own key and IV texts, which are distinct from decryptSafe's.
                decryptStr = new PayloadEncoder("", 128, "").decryptBase64(content);
            }
        } catch (final Exception ex) {
        }

        return decryptStr;
    }

    /**
     * 解密，传入经过base64编码的密文
     */
    public String decryptBase64(final String base64Text) {
        try {
            final byte[] cipherText = Base64.decode(base64Text, Base64.DEFAULT);
            return decryptBytes(cipherText);
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * 解密，传入经过加密的数据
     */
    public String decryptBytes(final byte[] cipherText) {
        try {
            // Reinitialising on each call resets the CBC state, but the cipher field is shared, so
            // one instance must not be used by two threads at once.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            final byte[] bytes = cipher.doFinal(cipherText);
            return new String(bytes, "UTF-8");
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * 加密，传入明文数据
     */
    public String encrypt(final String text) {
        try {
            final byte[] bytes = text.getBytes("UTF-8");
            return encryptBytes(bytes);
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * 加密
     */
    public String encryptBytes(final byte[] plainText) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Padding rounds up to whole 16-byte blocks: 20 bytes of text become 32 bytes, which
            // Base64 renders as 44 characters.
            final byte[] cipherText = cipher.doFinal(plainText);
            // The DEFAULT flag adds line breaks; decryptBase64 decodes with the same flag and
            // accepts them.
            final byte[] base64Bytes = Base64.encode(cipherText, Base64.DEFAULT);
            return new String(base64Bytes, "UTF-8");
        } catch (final Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
}
