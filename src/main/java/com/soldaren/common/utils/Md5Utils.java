/*
 * Computes MD5 hashes of files, strings and byte arrays as lowercase hex and compares them with
 * expected hashes, ignoring case. Most hashing methods share one static MessageDigest and are
 * synchronized on the class, so the update and digest calls of one hash cannot interleave with
 * another's. utf8Md5 creates its own instance instead. Three helpers render bytes as two hex
 * characters each.
 */
package com.soldaren.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取文件的md5.
 *
 */
public class Md5Utils {

	/**
	 * Index 0 to 15 maps to one lowercase hex character.
	 */
	private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
		"f"};
	/**
	 * One MessageDigest shared by the hashing methods, which are synchronized on the class. It
	 * stays null if MD5 is unavailable, and digest() resets it after each use.
	 */
	private static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			sb.append(byteToHexPair(bytes[i]));
		}

		return sb.toString();
	}

	// 字节转换成hex
	public static String byteToHex(byte b) {
		// Masking before shifting drops sign extension: for b = -1 (0xFF), j = 0xF0 >> 4 = 15 and
		// i = 15, giving "ff".
		int j = (b & 0xf0) >> 4;
		int i = b & 0xf;
		return HEX_DIGITS[j] + HEX_DIGITS[i];
	}

	private static String byteToHexPair(byte b) {
		int n = b;

		// Adding 256 maps a negative byte to 0..255, for example -86 becomes 170, so d1 = 10 and
		// d2 = 10, giving "aa".
		if (n < 0)
			n = 256 + n;

		int d1 = n / 16;
		int d2 = n % 16;

		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	public static String bytesToHexRange(byte[] bytes, int start, int len) {
		StringBuilder stringBuilder = new StringBuilder();
		// Covers indices start to start + len - 1, and a range beyond the array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = start; i < start + len; i++) {
			stringBuilder.append(byteToHex(bytes[i]));
		}
		return stringBuilder.toString();
	}

	/**
	 * 比较md5是否一致.
	 *
	 * @return true一致 false不一致
	 */
	public static boolean checkFileMd5(File file, String md5) {
		return fileMd5(file).equalsIgnoreCase(md5);
	}

	public static boolean checkFileMd5ByPath(String filePath, String md5) {
		return checkFileMd5(new File(filePath), md5);
	}

	public static boolean checkStringMd5(String input, String md5) {
		return stringMd5(input).equalsIgnoreCase(md5);
	}

	public static boolean checkCharsMd5(char[] chars, String md5) {
		return checkStringMd5(new String(chars), md5);
	}

	/**
	 * 获取文件的md5校验值.
	 */
	public static synchronized String fileMd5(File file) {
		MappedByteBuffer byteBuffer = null;
		FileInputStream in = null;
		FileChannel ch = null;

		try {
			in = new FileInputStream(file);
			ch = in.getChannel();
			// The whole file, sized by File.length(), is mapped read-only and fed to the digest in
			// one update.
			byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			digest.update(byteBuffer);
			// digest() returns 16 bytes and resets the shared instance, so the hex string is 32
			// characters.
			return bytesToHexString(digest.digest());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stream and channel are closed separately, each close failure only printed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ch != null) {
				try {
					ch.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * 获取文件的md5校验值.
	 */
	public static String fileMd5ByPath(String filePath) {
		File file = new File(filePath);
		return fileMd5(file);
	}

	public static synchronized byte[] digestBytes(byte[] input) {
		if (digest != null) {
			try {
				digest.update(input);
				// Returns the raw 16 bytes, or null when MD5 is unavailable or hashing throws.
				return digest.digest();
			} catch (Exception e) {
			}
		}
		return null;
	}

	// 获取字符串的md5
	public static String stringMd5(String input) {
		// getBytes uses the platform default charset, whereas utf8Md5 fixes UTF-8.
		return bytesMd5(input.getBytes());
	}

	// 获取字节数组的md5
	public static synchronized String bytesMd5(byte[] input) {
		if (digest != null) {
			try {
				digest.update(input);
				return bytesToHexString(digest.digest());
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * 计算UTF-8格式字符串的MD5值.
	 */
	public static String utf8Md5(String msg) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// A fresh MessageDigest per call needs no class lock; output is lowercase hex like the
		// other methods.
		final byte[] md5 = MessageDigest.getInstance("MD5").digest(msg.getBytes(StandardCharsets.UTF_8));
		return bytesToHex(md5);
	}

}
