// Stand-in for the platform SDK's StringUtil.
package com.ixrorio.hsp.util;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** True for null, empty or only whitespace. */
	public static boolean isSpace(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Length in bytes: one for an ASCII character, two for any other. */
	public static int getTextByteLength(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}
}
