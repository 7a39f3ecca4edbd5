/*
 * Holds one game together with the first and last dates the member played it. GameDataUtil creates
 * instances and fills in the dates from play logs, and RecentGameComparator orders them newest
 * first.
 */
package com.ixrorio.hsp.ui.util;

import com.ixrorio.hsp.HSPGame;

import java.util.Comparator;
import java.util.Date;

public final class GameData {
	/**
	 * Wraps a null game, so getGame on it returns null.
	 */
	public static final GameData NULL_GAMEDATA = new GameData(null);

	private HSPGame mGame;
	private Date mFirstPlayedDate;
	private Date mLastPlayedDate;
	
	GameData(HSPGame game) {
		mGame = game;
	}
	
	public HSPGame getGame() {
		return mGame;
	}
	
	public Date getFirstPlayedDate() {
		return mFirstPlayedDate;
	}
	
	public Date getLastPlayedDate() {
		return mLastPlayedDate;
	}
	
	void setFirstPlayedDate(Date date) {
		mFirstPlayedDate = date;
	}
	
	void setLastPlayedDate(Date date) {
		mLastPlayedDate = date;
	}
	
	/**
	 * Orders by last-played date, newest first, then by game number. Both dates must be non-null.
	 */
	static class RecentGameComparator implements Comparator<GameData> {

		@Override
		public int compare(GameData lhs, GameData rhs) {
			// Swapping the arguments sorts newer dates first. Ties fall back to ascending game
			// number, so a TreeSet keeps two different games played at the same instant.
			int order = rhs.mLastPlayedDate.compareTo(lhs.mLastPlayedDate);
			return order != 0 ? order : Integer.compare(lhs.mGame.getGameNo(), rhs.mGame.getGameNo());
		}
	}
}
