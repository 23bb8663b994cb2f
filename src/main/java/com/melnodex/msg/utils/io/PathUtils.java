/*
 * Joins path segments into one string, dropping null segments, prefixing each other segment with
 * the platform separator and trimming one trailing separator, so "a/", "b" becomes "/a/b" on Unix.
 */
package com.melnodex.msg.utils.io;

import java.io.File;

public class PathUtils {
	public static String join(String... param) {
		StringBuilder sb = new StringBuilder();
		for (String s: param) {
            if (s == null)
                continue;
			if(s.endsWith(File.separator))
				s = s.substring(0, s.length() - 1);
			if (!s.startsWith(File.separator))
				sb.append(File.separator);
			sb.append(s);
		}
		return sb.toString();
	}
}
