package com.ixrorio.hsp.ui.util;

/**
 * Grade and score helpers shared by the ranking and profile screens.
 */
public class RankingUtil {
	/**
	 * A grade below 1 means the member has no rank in that ranking.
	 */
	public static boolean IsOutOfRangeRankingGrade(int grade) {
		return grade < 1;
	}

	/**
	 * Groups the digits by thousands, so 1234567 becomes "1,234,567".
	 */
	public static String formatRankingScore(long score) {
		return String.format("%,d", score);
	}
}
