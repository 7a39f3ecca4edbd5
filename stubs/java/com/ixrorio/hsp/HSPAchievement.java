// Stand-in for the platform SDK's HSPAchievement.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import android.graphics.Bitmap;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An achievement of a game, as achieved or not by one member.
 */
public class HSPAchievement {
	public interface HSPLoadAchievementsCB {
		void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount, int achievedScore, int achievedCount, HSPResult result);
	}

	public interface HSPDownloadAchievedIconCB {
		void onIconDownload(Bitmap icon, HSPResult result);
	}

	public interface HSPDownloadUnachievedIconCB {
		void onIconDownload(Bitmap icon, HSPResult result);
	}

	private final JSONObject mData;
	private final boolean mAchieved;

	private HSPAchievement(JSONObject data, boolean achieved) {
		mData = data;
		mAchieved = achieved;
	}

	/** The game's achievements for the member, with the totals and the member's achieved sums. */
	public static void loadAchievements(final int gameNo, final long memberNo, final HSPLoadAchievementsCB cb) {
		post(() -> {
			if (game(gameNo) == null || member(memberNo) == null) {
				cb.onAchievementsLoad(new ArrayList<HSPAchievement>(), 0, 0, 0, 0, fail(CODE_UNKNOWN, "unknown game " + gameNo + " or member " + memberNo));
				return;
			}
			List<HSPAchievement> achievements = new ArrayList<HSPAchievement>();
			int totalScore = 0, achievedScore = 0, achievedCount = 0;
			for (Object o : list(game(gameNo), "achievements")) {
				HSPAchievement achievement = new HSPAchievement((JSONObject) o, list((JSONObject) o, "achievedBy").contains(memberNo));
				achievements.add(achievement);
				totalScore += achievement.getScore();
				if (achievement.isAchieved()) {
					achievedScore += achievement.getScore();
					achievedCount++;
				}
			}
			cb.onAchievementsLoad(achievements, totalScore, achievements.size(), achievedScore, achievedCount, ok());
		});
	}

	public String getTitle() {
		return str(mData, "title");
	}

	public String getDetail() {
		return str(mData, "detail");
	}

	public int getScore() {
		return (int) num(mData, "score");
	}

	public boolean isAchieved() {
		return mAchieved;
	}

	public void downloadAchievedIcon(final HSPDownloadAchievedIconCB cb) {
		post(() -> {
			Bitmap[] icon = new Bitmap[1];
			HSPResult result = fetchImage(str(mData, "iconUrl"), icon);
			cb.onIconDownload(icon[0], result);
		});
	}

	public void downloadUnachievedIcon(final HSPDownloadUnachievedIconCB cb) {
		post(() -> {
			Bitmap[] icon = new Bitmap[1];
			HSPResult result = fetchImage(str(mData, "unachievedIconUrl"), icon);
			cb.onIconDownload(icon[0], result);
		});
	}
}
