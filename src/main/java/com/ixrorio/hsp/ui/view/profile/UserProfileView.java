/*
 * Resolves a member number from the uri, inflates the profile layout and loads that member's
 * profile. When the profile arrives, showProfileData fills in the nickname and sends requests for
 * the photo, recent game, achievements, representative ranking and today words. Each request wraps
 * itself in its own showProgressDialog and closeProgressDialog pair. The dialog opened before the
 * profile load is closed only after all those requests are sent, so the counted dialog stays up
 * until the last reply. The achievement and ranking sections appear only when there is data for
 * them, and clicking them opens comparison screens built by getVsUri.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.GameDataUtil;
import com.ixrorio.hsp.ui.util.RankingUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows another member's profile: photo, nickname, today words, recent game, and the member's
 * achievements and representative ranking in the game running now. The member comes from the
 * "memberNo" URI parameter.
 */
public class UserProfileView extends ContentViewContainer {

	private static final String TAG = "UserProfileView";

	private final ViewGroup mMainView;

	private long mMemberNo;

	public UserProfileView(HSPUiUri uri) {
		super(uri);

		String memberNo = uri.getParameter("memberNo");
		// A missing or unparseable memberNo falls back to the signed-in member, as in
		// UserProfileDetailView.
		if (memberNo == null) {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		} else {
			try {
				mMemberNo = Long.parseLong(memberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}

		// Inflated after mMemberNo is settled, and every later lookup finds its views by tag in
		// this layout.
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_userprofile");

		setView(mMainView);
		showView();
	}

	private void showView() {
		mMainView.findViewWithTag("hsp.profile.userprofile.basic").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands on mMemberNo rather than the uri's raw text, so a fallback to the
				// signed-in member carries over to the detail screen.
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile.detail");
				uri.setParameter("memberNo", Long.toString(mMemberNo));
				HSPUiLauncher.getInstance().launch(uri);
			}
		});

		// Closed at the end of showProfileData when the load succeeds.
		DialogManager.showProgressDialog();

		// Only one member is requested, so the first profile in the reply is this member's.
		List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);
		HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {

			@Override
			public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
				if (result.isSuccess()) {
					showProfileData(profiles.get(0));
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Like MyProfileView, each request shows its own progress dialog and closes it in its callback.
	 */
	private void showProfileData(final HSPProfile profile) {
		final int recentPlayedGameNo = profile.getRecentPlayedGameNo();
		// Achievements and rankings are read for the game running now, not for the recent game.
		final int playingGameNo = HSPCore.getInstance().getGameNo();

		// Worked count: the profile load leaves 1, then image, recent game, achievements, rankings
		// and detail raise it to 6, and the final close brings it to 5. The dialog is dismissed
		// when the fifth reply closes its pair, or later if setRepRanking adds one more.
		DialogManager.showProgressDialog();
		profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
			public void onProfileImageDownload(Bitmap image, HSPResult result) {
				DialogManager.closeProgressDialog();
				// On failure or with no image, the photo keeps whatever the layout shows.
				if (result.isSuccess() && image != null) {
					ImageView photo = (ImageView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.myphoto");
					photo.setImageDrawable(BitmapUtil.getRoundPicture(image));
				}
			}
		});
		TextView nickname = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.nickname");
		nickname.setText(profile.getNickname());

		// 0 means no recent game, and the section stays as the layout has it.
		if (recentPlayedGameNo != 0) {
			DialogManager.showProgressDialog();
			GameDataUtil.getGame(recentPlayedGameNo, new GameDataUtil.GetGameCallback() {

				@Override
				public void onLoadGame(HSPGame game, HSPResult result) {
					DialogManager.closeProgressDialog();
					if (result.isSuccess()) {
						TextView recentPlayedGameName = (TextView) mMainView
								.findViewWithTag("hsp.profile.userprofile.recentplayedgame.name");
						recentPlayedGameName.setText(game.getGameName());
						// The click listener is set only after the game name loads, so the section
						// does nothing when the game lookup fails.
						mMainView.findViewWithTag("hsp.profile.userprofile.recentplayedgame").setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										HSPUiUri uri = HSPUiFactory.getUiUri("profile.recentplayedgamelist");
										uri.setParameter("memberNo", Long.toString(mMemberNo));
										HSPUiLauncher.getInstance().launch(uri);
									}
								});
					} else {
						HSPResultUtil.showErrorAlertDialog(result);
					}
				}
			});
		}

		// Both take the game number as a parameter because their click handlers need it later to
		// build the comparison uri.
		loadAchievements(playingGameNo);
		loadRankings(playingGameNo);

		DialogManager.showProgressDialog();
		profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {

			@Override
			public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					TextView todayWords = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.todaywords");
					todayWords.setText(detailedProfile.getTodayWords());
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// Pairs with the dialog shown in showView before loadProfiles.
		DialogManager.closeProgressDialog();
	}

	/**
	 * Shows this member's achieved score when the game defines any achievement. A click compares
	 * the signed-in member with this member.
	 */
	private void loadAchievements(final int playingGameNo) {
		DialogManager.showProgressDialog();
		HSPAchievement.loadAchievements(playingGameNo, mMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {

			@Override
			public void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount,
					int achievedScore, int achievedCount, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					// Visibility is set only here, so a game with no achievements keeps the
					// layout's own visibility for the section.
					if (totalCount > 0) {
						View achievement = mMainView.findViewWithTag("hsp.profile.userprofile.achievement");
						achievement.setVisibility(View.VISIBLE);
						((TextView) mMainView.findViewWithTag("hsp.profile.userprofile.achievement.score"))
								.setText(ResourceUtil.getString("hsp.profile.basic.achievement.score",
										Integer.valueOf(achievedScore)));
						achievement.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HSPUiLauncher.getInstance().launch(getVsUri("achievement.vs", playingGameNo));
							}
						});
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * -1 means the game has no representative ranking, and the section stays as the layout has
	 * it.
	 */
	private void loadRankings(final int playingGameNo) {
		DialogManager.showProgressDialog();
		HSPRanking.loadRankings(playingGameNo, new HSPRanking.HSPLoadRankingsCB() {

			@Override
			public void onRankingsLoad(List<HSPRanking> rankings, int repFactor, HSPRanking.HSPRankingPeriod repPeriod,
					HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					Log.d(TAG, "repFactor: " + repFactor);

					// Scans for the ranking whose factor equals repFactor, and the return stops at
					// the first match. If nothing matches, setRepRanking is never called and the
					// section stays as the layout has it.
					if (repFactor != -1) {
						for (HSPRanking hspRanking : rankings) {
							if (hspRanking.getFactor() == repFactor) {
								setRepRanking(playingGameNo, repFactor, repPeriod, hspRanking.getName());
								return;
							}
						}
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void setRepRanking(final int playingGameNo, final int factor, final HSPRanking.HSPRankingPeriod period,
			final String name) {
		// Name and visibility are set before the score query, so the section shows its name even
		// when the grade query fails.
		mMainView.findViewWithTag("hsp.profile.userprofile.ranking").setVisibility(View.VISIBLE);
		((TextView) mMainView.findViewWithTag("hsp.profile.userprofile.ranking.name")).setText(name);

		List<HSPRanking.HSPRankingKey> rankingKeys = new ArrayList<HSPRanking.HSPRankingKey>();
		// One key, built from the representative factor and period, so the reply holds at most
		// this member's score for that ranking.
		rankingKeys.add(HSPRanking.HSPRankingKey.getRankingKey(factor, period));

		DialogManager.showProgressDialog();
		HSPRanking.queryScores(mMemberNo, playingGameNo, rankingKeys, new HSPRanking.HSPQueryScoresCB() {

			@Override
			public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					TextView grade = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.ranking.grade");
					// No scores, or a grade below 1, shows the "none" string. For example grade 0
					// gives "none", while grade 3 is formatted into the grade string.
					if (scores == null || scores.size() == 0
							|| RankingUtil.IsOutOfRangeRankingGrade(scores.get(0).getGrade())) {
						grade.setText(ResourceUtil.getString("hsp.profile.basic.ranking.grade.none"));
					} else {
						grade.setText(ResourceUtil.getString("hsp.profile.basic.ranking.grade", scores.get(0).getGrade()));
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// Set right away, not in the score callback, so the comparison opens even if the grade
		// query fails.
		mMainView.findViewWithTag("hsp.profile.userprofile.ranking").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiLauncher.getInstance().launch(getVsUri("ranking.vs", playingGameNo));
			}
		});
	}

	/**
	 * The signed-in member is the owner and this member the opponent.
	 */
	private HSPUiUri getVsUri(String action, int gameNo) {
		// Starts from the action's registered fixed parameters. The three values set next replace
		// any fixed parameters with the same names.
		HSPUiUri uri = HSPUiFactory.getUiUri(action);
		uri.setParameter("gameNo", Integer.toString(gameNo));
		uri.setParameter("ownermemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
		uri.setParameter("opponentmemberNo", Long.toString(mMemberNo));
		return uri;
	}
}
