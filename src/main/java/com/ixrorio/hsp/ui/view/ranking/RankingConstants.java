/*
 * Integer constants for ranking list paging: page and list sizes, a start index of 1 and three
 * distinct request codes.
 */
package com.ixrorio.hsp.ui.view.ranking;

public class RankingConstants {
	public static final int RANKING_PAGE_LIST_COUNT = 25;
	public static final int RANKING_MAX_LIST_COUNT = 100;
	public static final int RANKING_PAGE_LIST_MORE_COUNT = 26;
	public static final int RANKING_LIST_START_INDEX = 1;
	public static final int RANKING_PREVIOUS = 1;
	public static final int RANKING_NEXT = 2;
	public static final int RANKING_AROUND = 3;
}
