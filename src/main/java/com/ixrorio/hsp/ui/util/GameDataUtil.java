/*
 * Builds the member's game lists for the UI through two chained asynchronous loads: first the
 * games, then the play logs for those game numbers. A map keyed by game number, captured by both
 * callbacks, links each log back to its GameData. Logs with a last-played date go into a TreeSet
 * ordered newest first, and the rest become recommended games. getGame loads a single game by
 * number and reports null when none came back.
 */
package com.ixrorio.hsp.ui.util;

import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPGameLog;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GameDataUtil {
	/**
	 * Upper bound passed to loadGames, starting at offset 0; games beyond it are never looked at.
	 */
	private static final int MAX_LOAD_GAME_COUNT = 500;
	private static final String TAG = "GameDataUtil";
	
	public interface RecentPlayedGameListCallback {
		public void onLoadRecentPlayedGameList(List<GameData> recentGames, List<GameData> recommendGames, HSPResult result);
	}
	
	/**
	 * Loads up to MAX_LOAD_GAME_COUNT games, then their play logs for memberNo, and splits them
	 * into recently played (newest first) and never played. On a failure at either step, both
	 * lists are null and the callback gets that step's result.
	 */
	public static void getRecentPlayedGameList(final long memberNo, final RecentPlayedGameListCallback callback) {
		// Filled in the outer callback and read in the nested one, which is only requested after
		// every game has been put.
		final Map<Integer, GameData> gameDataMap = new HashMap<Integer, GameData>();
		
		HSPGame.loadGames(0, MAX_LOAD_GAME_COUNT, new HSPGame.HSPLoadGamesCB() {
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) {
				if(result.isSuccess()) {
					Log.v(TAG, "HSPGame=" + games.size());
					for(HSPGame game : games) {
						gameDataMap.put(game.getGameNo(), new GameData(game));
					}
					// The map's keys are copied into a list to ask for logs of exactly the loaded
					// games.
					HSPGameLog.loadGameLogs(new ArrayList<Integer>(gameDataMap.keySet()), memberNo, new HSPGameLog.HSPLoadGameLogsCB() {
						@Override
						public void onGameLogsLoad(List<HSPGameLog> gameLogs,
								HSPResult result) {
							if(result.isSuccess()) {
								// A TreeSet treats a comparator result of 0 as a duplicate; with
								// the game number as tie-breaker, only the same game number
								// appearing twice collapses into one entry.
								Set<GameData> recentGameDataSet = new TreeSet<GameData>(new GameData.RecentGameComparator());
								List<GameData> recommendGameDataList = new ArrayList<GameData>();
								
								Log.v(TAG, "HSPGameLog=" + gameLogs.size());
								for(HSPGameLog gameLog : gameLogs) {
									Log.v(TAG, "HSPGameLog1: " + gameLog.getGameNo());
									Log.v(TAG, "HSPGameLog2: " + gameLog.getLastPlayedDate());
									// A null last-played date marks a game this member has not
									// played. Such a game keeps null dates and is added to the
									// recommend list in log order.
									if(gameLog.getLastPlayedDate() != null) {
										GameData data = gameDataMap.get(gameLog.getGameNo());
										data.setFirstPlayedDate(gameLog.getFirstPlayedDate());
										data.setLastPlayedDate(gameLog.getLastPlayedDate());
										recentGameDataSet.add(data);
									} else {
										GameData data = gameDataMap.get(gameLog.getGameNo());
										recommendGameDataList.add(data);
									}
								}
								Log.v(TAG, "recent=" + recentGameDataSet.size() + ", recommend=" + recommendGameDataList.size());
								// The sorted set is copied into a list so the callback receives
								// the games newest first.
								callback.onLoadRecentPlayedGameList(new ArrayList<GameData>(recentGameDataSet), recommendGameDataList, result);
							} else {
								callback.onLoadRecentPlayedGameList(null, null, result);
							}
						}
					});
				} else {
					callback.onLoadRecentPlayedGameList(null, null, result);
				}
			}
		});
		
	
	}
	
	public interface GetGameCallback {
		public void onLoadGame(HSPGame game, HSPResult result);

	}
	
	public static void getGame(int gameNo, final GetGameCallback callback) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(gameNo);
		
		HSPGame.loadGames(list, new HSPGame.HSPLoadGamesCB() {
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) {
				if(result.isSuccess()) {
					// A successful load with an empty list, such as for an unknown game number,
					// still passes the success result but with a null game.
					if(games.size() == 0)
						callback.onLoadGame(null, result);
					else
						callback.onLoadGame(games.get(0), result);
				} else {
					callback.onLoadGame(null, result);
				}
			}
		});
	}
}
