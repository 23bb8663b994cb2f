/*
 * Decodes byte ranges by guessing their charset, and encodes strings with an optional byte order
 * mark. Decoding tries each known BOM first, then a UTF-8 structure check, then the caller's
 * charset or the platform default, and records the chosen name in detectedEncoding. Encoding
 * records the charset used and prepends the BOM from the same map when addBom is set. isRoundTrip
 * chains both steps on a fresh detector to see whether text survives the trip.
 */
package com.melnodex.msg.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to test encodings.
 */
public class EncodingDetector {

    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    /**
     * Both UTF-8 spellings map to the same BOM, so HashMap iteration order decides which name a
     * UTF-8 BOM is reported under.
     */
    protected static Map<String, byte[]> BOM_MAP = new HashMap<>();

    static {
        BOM_MAP.put("UTF-8", UTF8_BOM);
        BOM_MAP.put("UTF8", UTF8_BOM);
        BOM_MAP.put("UTF-16BE", UTF16BE_BOM);
        BOM_MAP.put("UTF-16LE", UTF16LE_BOM);
    }

    private String detectedEncoding;
    private boolean addBom = false;

    /**
     * Tests if a string can encode itself into bytes and decode following our algorithm, not mangling any char.
     */
    public static boolean isRoundTrip(final String s, final String charset) throws UnsupportedEncodingException {
        final EncodingDetector detector = new EncodingDetector();
        byte[] bytes = detector.getBytesWithBom(s, charset);
        // addBom defaults to false, so the bytes carry no BOM and the UTF-8 check may override the
        // charset. For example, "é" in ISO-8859-1 is the lone byte 0xE9, which looks like a 3-byte
        // lead with no continuation bytes, so decoding falls back to ISO-8859-1 and the text
        // round-trips.
        final String decoded = detector.detect(bytes, charset);
        return decoded.equals(s);
    }

    /**
     * Attempts to detect if a byte array is UTF-8.
     */
    public static boolean isUtf8(final byte[] buf) {
        return isUtf8Bytes(buf, 0, buf.length);
    }

    public static boolean isUtf8Bytes(final byte[] buf, final int off, final int len) {
        if (startsWith(buf, off, UTF8_BOM)) {
            return true;
        }
        // Pure ASCII contains no lead byte, so it returns false and callers fall back to their
        // charset.
        boolean seenChar = false;
        for (int i = off; i < off + len; i++) {
            // A byte with both top bits set starts a multibyte sequence; continuation bytes
            // (10xxxxxx) fail this test and are passed over.
            if ((buf[i] & 0xc0) == 0xc0) {
                // n ends as the count of leading one bits: 0xE4 (1110 0100) stops at n = 3 and so
                // needs two continuation bytes.
                int n = 2;
                for (; n < 8; n++) {
                    if ((buf[i] & (1 << (7 - n))) == 0) {
                        break;
                    }
                }
                for (int j = 1; j < n; j++) {
                    // A sequence cut off by the end of the range also fails the check.
                    if (i + j >= off + len || (buf[i + j] & 0xc0) != 0x80) {
                        return false;
                    }
                }
                seenChar = true;
            }
        }
        return seenChar;
    }

    private static boolean startsWith(final byte[] buf, final int off, final byte[] prefix) {
        for (int j = 0; j < prefix.length; j++) {
            // Reaching the end of the array before the whole prefix has matched counts as no
            // match.
            if (off + j == buf.length || buf[off + j] != prefix[j]) {
                return false;
            }
        }
        return true;
    }

    public String detect(final byte[] buf) throws UnsupportedEncodingException {
        return detect(buf, 0, buf.length);
    }

    public String detect(final byte[] buf, final int off, final int len) throws UnsupportedEncodingException {
        return detectEncoding(buf, off, len, null);
    }

    /**
     * Decodes the given range, using a BOM or UTF-8 detection before falling back to the given encoding.
     */
    public String detectEncoding(final byte[] buf, final int off, final int len, final String encoding) throws UnsupportedEncodingException {
        final String charset = encoding == null ? System.getProperty("file.encoding") : encoding;
        // Reset here so that a fallback decode leaves it null instead of showing a previous call's
        // result.
        detectedEncoding = null;
        for (final Map.Entry<String, byte[]> e : BOM_MAP.entrySet()) {
            final byte[] bom = e.getValue();
            if (startsWith(buf, off, bom)) {
                detectedEncoding = e.getKey();
                // The BOM bytes are skipped and subtracted from the length.
                return new String(buf, bom.length + off, len - bom.length, detectedEncoding);
            }
        }
        if (isUtf8Bytes(buf, off, len)) {
            detectedEncoding = "UTF-8";
            return new String(buf, off, len, detectedEncoding);
        }
        // Only this fallback path leaves detectedEncoding null.
        return new String(buf, off, len, charset);
    }

    public String detect(final byte[] buf, final String charset) throws UnsupportedEncodingException {
        return detectEncoding(buf, 0, buf.length, charset);
    }

    public byte[] getBytes(final String s) throws UnsupportedEncodingException {
        return getBytesWithBom(s, null);
    }

    public byte[] getBytesWithBom(final String s, final String charset) throws UnsupportedEncodingException {
        final String cs = charset == null ? System.getProperty("file.encoding") : charset;
        final byte[] orig = s.getBytes(cs);
        detectedEncoding = cs;
        if (!addBom) {
            return orig;
        }
        // Lookup is by exact key, so a BOM is added only for "UTF-8", "UTF8", "UTF-16BE" or
        // "UTF-16LE"; any other name gets the plain bytes.
        final byte[] bom = BOM_MAP.get(cs);
        if (bom == null) {
            return orig;
        }
        byte[] ret = new byte[0];
        try {
            ret = new byte[bom.length + orig.length];
            System.arraycopy(bom, 0, ret, 0, bom.length);
            System.arraycopy(orig, 0, ret, bom.length, orig.length);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getDetectedEncoding() {
        return detectedEncoding;
    }

    public boolean isAddBom() {
        return addBom;
    }

    public void setAddBom(final boolean addBom) {
        this.addBom = addBom;
    }
}
