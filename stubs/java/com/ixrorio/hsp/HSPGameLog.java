// Stand-in for the platform SDK's HSPGameLog.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * When a member first and last played a game; both null for a game the member never played.
 */
public class HSPGameLog {
	public interface HSPLoadGameLogsCB {
		void onGameLogsLoad(List<HSPGameLog> gameLogs, HSPResult result);
	}

	private final int mGameNo;
	private final Date mFirstPlayedDate;
	private final Date mLastPlayedDate;

	private HSPGameLog(int gameNo, JSONObject log) {
		mGameNo = gameNo;
		mFirstPlayedDate = log == null ? null : date(log.get("first"));
		mLastPlayedDate = log == null ? null : date(log.get("last"));
	}

	/** One log for each of gameNos, from the member's game logs. */
	public static void loadGameLogs(final List<Integer> gameNos, final long memberNo, final HSPLoadGameLogsCB cb) {
		post(() -> {
			if (member(memberNo) == null) {
				cb.onGameLogsLoad(new ArrayList<HSPGameLog>(), HSPProfile.unknownMember(memberNo));
				return;
			}
			List<HSPGameLog> logs = new ArrayList<HSPGameLog>();
			for (Integer gameNo : gameNos) {
				JSONObject found = null;
				for (Object log : list(member(memberNo), "gameLogs")) {
					if (num((JSONObject) log, "gameNo") == gameNo) {
						found = (JSONObject) log;
					}
				}
				logs.add(new HSPGameLog(gameNo, found));
			}
			cb.onGameLogsLoad(logs, ok());
		});
	}

	public int getGameNo() {
		return mGameNo;
	}

	public Date getFirstPlayedDate() {
		return mFirstPlayedDate;
	}

	public Date getLastPlayedDate() {
		return mLastPlayedDate;
	}
}
