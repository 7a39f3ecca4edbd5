// Stand-in for the platform SDK's HSPRanking.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A ranking of a game. A score's grade is its place among the scores of the ranking and period,
 * best first (equal scores by member number); a member without a score gets HSPServer.NO_GRADE.
 */
public class HSPRanking {
	public enum HSPRankingPeriod {
		HSP_RANKINGPERIOD_DAILY, HSP_RANKINGPERIOD_WEEKLY, HSP_RANKINGPERIOD_MONTHLY, HSP_RANKINGPERIOD_TOTAL
	}

	public enum HSPRankingScope {
		HSP_RANKINGSCOPE_ALL, HSP_RANKINGSCOPE_FRIEND
	}

	public static class HSPRankingKey {
		final int mFactor;
		final HSPRankingPeriod mPeriod;

		private HSPRankingKey(int factor, HSPRankingPeriod period) {
			mFactor = factor;
			mPeriod = period;
		}

		public static HSPRankingKey getRankingKey(int factor, HSPRankingPeriod period) {
			return new HSPRankingKey(factor, period);
		}
	}

	public interface HSPLoadRankingCB {
		void onRankingLoad(HSPRanking ranking, HSPResult result);
	}

	public interface HSPLoadRankingsCB {
		void onRankingsLoad(List<HSPRanking> rankings, int repFactor, HSPRankingPeriod repPeriod, HSPResult result);
	}

	public interface HSPQueryScoresCB {
		void onScoresReceive(List<HSPScore> scores, HSPResult result);
	}

	public interface HSPQueryScoresByScopeCB {
		void onScoresReceive(HSPScore myScore, List<HSPScore> scores, HSPResult result);
	}

	private final JSONObject mData;

	private HSPRanking(JSONObject data) {
		mData = data;
	}

	private static HSPResult unknownGame(int gameNo) {
		return fail(CODE_UNKNOWN, "unknown game " + gameNo);
	}

	private static JSONObject ranking(int gameNo, int factor) {
		for (Object ranking : list(game(gameNo), "rankings")) {
			if (num((JSONObject) ranking, "factor") == factor) {
				return (JSONObject) ranking;
			}
		}
		return null;
	}

	private static HSPRankingPeriod period(String name) {
		return HSPRankingPeriod.valueOf("HSP_RANKINGPERIOD_" + name.toUpperCase());
	}

	/** The game's rankings with its representative one (-1 and null when it has none). */
	public static void loadRankings(final int gameNo, final HSPLoadRankingsCB cb) {
		post(() -> {
			if (game(gameNo) == null) {
				cb.onRankingsLoad(new ArrayList<HSPRanking>(), -1, null, unknownGame(gameNo));
				return;
			}
			List<HSPRanking> rankings = new ArrayList<HSPRanking>();
			for (Object ranking : list(game(gameNo), "rankings")) {
				rankings.add(new HSPRanking((JSONObject) ranking));
			}
			Map<?, ?> rep = (Map<?, ?>) game(gameNo).get("repRanking");
			cb.onRankingsLoad(rankings, rep == null ? -1 : (int) num(rep, "factor"), rep == null ? null : period(str(rep, "period")), ok());
		});
	}

	public static void loadRanking(final int gameNo, final int factor, final HSPLoadRankingCB cb) {
		post(() -> {
			if (game(gameNo) == null || ranking(gameNo, factor) == null) {
				cb.onRankingLoad(null, fail(CODE_UNKNOWN, "unknown ranking " + factor + " of game " + gameNo));
			} else {
				cb.onRankingLoad(new HSPRanking(ranking(gameNo, factor)), ok());
			}
		});
	}

	/** The member's score for each key, in the keys' order. */
	public static void queryScores(final long memberNo, final int gameNo, final List<HSPRankingKey> keys, final HSPQueryScoresCB cb) {
		post(() -> {
			List<HSPScore> scores = new ArrayList<HSPScore>();
			for (HSPRankingKey key : keys) {
				if (game(gameNo) == null || ranking(gameNo, key.mFactor) == null) {
					cb.onScoresReceive(new ArrayList<HSPScore>(), fail(CODE_UNKNOWN, "unknown ranking " + key.mFactor + " of game " + gameNo));
					return;
				}
				scores.add(scoreOf(memberNo, grade(ranking(gameNo, key.mFactor), key.mPeriod, null)));
			}
			cb.onScoresReceive(scores, ok());
		});
	}

	/** Graded scores of the ranking and period among members (all when null). */
	private static List<HSPScore> grade(JSONObject ranking, HSPRankingPeriod period, Collection<Long> members) {
		List<HSPScore> scores = new ArrayList<HSPScore>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj(obj(ranking, "scores"), key(period))).entrySet()) {
			long memberNo = Long.parseLong(entry.getKey().toString());
			if (members == null || members.contains(memberNo)) {
				scores.add(new HSPScore(memberNo, 0, ((Number) entry.getValue()).intValue()));
			}
		}
		Collections.sort(scores, (a, b) -> a.getScore() != b.getScore() ? Integer.compare(b.getScore(), a.getScore()) : Long.compare(a.getMemberNo(), b.getMemberNo()));
		List<HSPScore> graded = new ArrayList<HSPScore>();
		for (HSPScore score : scores) {
			graded.add(new HSPScore(score.getMemberNo(), graded.size() + 1, score.getScore()));
		}
		return graded;
	}

	private static HSPScore scoreOf(long memberNo, List<HSPScore> scores) {
		for (HSPScore score : scores) {
			if (score.getMemberNo() == memberNo) {
				return score;
			}
		}
		return new HSPScore(memberNo, NO_GRADE, 0);
	}

	/**
	 * The scores graded start to start + count - 1 among the scope's members (FRIEND: the signed-in
	 * member and the members it follows), and the signed-in member's own.
	 */
	public void queryScoresByScope(final HSPRankingScope scope, final HSPRankingPeriod period, final int start, final int count, final HSPQueryScoresByScopeCB cb) {
		post(() -> {
			List<Long> members = null;
			if (scope == HSPRankingScope.HSP_RANKINGSCOPE_FRIEND) {
				members = new ArrayList<Long>(following(HSPCore.getInstance().getMemberNo()));
				members.add(HSPCore.getInstance().getMemberNo());
			}
			List<HSPScore> graded = grade(mData, period, members);
			List<HSPScore> scores = new ArrayList<HSPScore>();
			for (HSPScore score : graded) {
				if (score.getGrade() >= start && score.getGrade() < start + count) {
					scores.add(score);
				}
			}
			cb.onScoresReceive(scoreOf(HSPCore.getInstance().getMemberNo(), graded), scores, ok());
		});
	}

	public int getFactor() {
		return (int) num(mData, "factor");
	}

	public String getName() {
		return str(mData, "name");
	}

	public String getUnit() {
		return str(mData, "unit");
	}

	public List<HSPRankingPeriod> getPeriods() {
		List<HSPRankingPeriod> periods = new ArrayList<HSPRankingPeriod>();
		for (Object period : list(mData, "periods")) {
			periods.add(period(period.toString()));
		}
		return periods;
	}
}
