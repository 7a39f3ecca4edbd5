package com.ixrorio.hsp.ui.util;

/**
 * Hangul helpers for grouping names.
 */
public class HangulUtils {
	private static final char HANGUL_BEGIN = '\uAC00';
	private static final char HANGUL_END = '\uD7A3';
	/** Syllables per leading consonant: 21 vowels times 28 final consonants. */
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;
	private static final char[] INITIAL_SOUNDS = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ',
			'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/**
	 * Replaces every Hangul syllable with its leading consonant and keeps any other character, so
	 * "홍길동" gives "ㅎㄱㄷ" and "Kim" stays "Kim". An empty name gives an empty string.
	 */
	public static String getHangulInitialSound(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
				sb.append(INITIAL_SOUNDS[(c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
