/*
 * Builds the signed-in member's profile screen from several independent asynchronous loads. The
 * constructor inflates the layout, and showView wires the header tap and loads the member's
 * profile. On success, showMyProfileData starts separate requests for the picture, the recent and
 * playing game names, achievements, rankings and the detailed profile. Each callback fills only
 * its own tagged views, so the callbacks may finish in any order. Most requests show a progress
 * dialog before they start and close it in their callback, and a failure raises an error alert
 * while the other sections keep loading.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPMyProfile;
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
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state kept is the inflated root view, so every callback looks up its target child by
 * tag at the moment it runs.
 */
public class MyProfileView extends ContentViewContainer {

	private static final String TAG = "MyProfileView";

	/**
	 * Root of the hsp_profile_myprofile layout. Every tag passed to findViewWithTag must exist in
	 * that layout, because findViewWithTag returns null for an unknown tag and the following cast
	 * or call would then fail.
	 */
	private final ViewGroup mMainView;

	public MyProfileView(HSPUiUri uri) {
		super(uri);
		// The layout is inflated before setView and showView, so the tagged children are already
		// there when listeners are attached.
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile");

		setView(mMainView);
		showView();
	}

	private void showView() {
		// The header listener is attached before the profile request, so the detail screen can be
		// opened even if the load fails.
		mMainView.findViewWithTag("hsp.profile.myprofile.basic").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.detail"));
			}
		});

		DialogManager.showProgressDialog();

		// Everything else on the screen depends on this callback. On failure only the alert is
		// shown, and none of the other sections are requested.
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {

			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {

				if (result.isSuccess()) {
					showMyProfileData(profile);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

	}

	private void showMyProfileData(final HSPMyProfile myProfile) {
		// 0 means no recent game. The recent-game section is then skipped, and because
		// setRecommendGame is only called from that callback, the recommend button gets no
		// listener.
		final int recentPlayedGameNo = myProfile.getRecentPlayedGameNo();
		// This is the game running in this client, not the profile's recent game. It drives the
		// playing-game name, achievements and rankings.
		final int playingGameNo = HSPCore.getInstance().getGameNo();

		DialogManager.showProgressDialog();
		// The image is rounded before it is shown. A failed download or a null bitmap leaves the
		// layout's default picture.
		myProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
			public void onProfileImageDownload(Bitmap image, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess() && image != null) {
					ImageView myPhoto = 
							(ImageView) MyProfileView.this.mMainView.findViewWithTag("hsp.profile.myprofile.basic.myphoto");
					Drawable drawableImage = BitmapUtil.getRoundPicture(image);
					myPhoto.setImageDrawable(drawableImage);
				}
			}
		});
		TextView nickname = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.basic.nickname");
		nickname.setText(myProfile.getNickname());

		if (recentPlayedGameNo != 0) {
			DialogManager.showProgressDialog();
			GameDataUtil.getGame(recentPlayedGameNo, new GameDataUtil.GetGameCallback() {

				@Override
				public void onLoadGame(final HSPGame game, HSPResult result) {
					DialogManager.closeProgressDialog();
					// Stays null when the game lookup fails. setRecommendGame below still runs, so
					// the button then shows the failure alert instead of the SMS prompt.
					String smsMessage = null;
					if (result.isSuccess()) {
						// The recent game's name and redirection URL are formatted into the string
						// resource. The SMS therefore recommends the recently played game, not the
						// one being played now.
						smsMessage = ResourceUtil.getString("hsp.profile.myprofile.playinggame.recommendgame.sms.body",
								game.getGameName(), game.getRedirectionURL());

						TextView recentPlayedGameName = (TextView) mMainView
								.findViewWithTag("hsp.profile.myprofile.recentplayedgame.name");
						recentPlayedGameName.setText(game.getGameName());
						// The row listener is attached only when the lookup succeeds, so a failed
						// lookup leaves the row without a tap action.
						mMainView.findViewWithTag("hsp.profile.myprofile.recentplayedgame").setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										HSPUiLauncher.getInstance()
												.launch(HSPUiFactory.getUiUri("profile.recentplayedgamelist"));
									}
								});
					} else {
						HSPResultUtil.showErrorAlertDialog(result);
					}
					// This runs after both branches, so once a recent game exists the recommend
					// button gets a listener whether or not its lookup worked.
					setRecommendGame(smsMessage);
				}
			});
		}

		DialogManager.showProgressDialog();
		// This lookup is independent of the recent-game lookup. If both game numbers are equal,
		// the game is fetched twice.
		GameDataUtil.getGame(playingGameNo, new GameDataUtil.GetGameCallback() {

			@Override
			public void onLoadGame(HSPGame game, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					TextView playingGameName = (TextView) mMainView
							.findViewWithTag("hsp.profile.myprofile.playinggame.name");
					playingGameName.setText(game.getGameName());
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// Achievements and rankings are scoped to the game running now and the profile's member
		// number.
		loadAchievements(playingGameNo, myProfile.getMemberNo());
		loadRankings(playingGameNo, myProfile.getMemberNo());

		DialogManager.showProgressDialog();
		// The detailed profile supplies today's words and the per-game user data.
		myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {

			@Override
			public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					showMyDetailedProfileData(detailedProfile);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
		
		DialogManager.closeProgressDialog();
	}

	/**
	 * The achievement section is revealed and given a listener only when the game defines at least
	 * one achievement (totalCount > 0). Otherwise the section is left as the layout set it. The
	 * score shown is achievedScore, so 40 achieved out of a total of 100 displays 40.
	 */
	private void loadAchievements(final int playingGameNo, final long memberNo) {
		DialogManager.showProgressDialog();
		HSPAchievement.loadAchievements(playingGameNo, memberNo, new HSPAchievement.HSPLoadAchievementsCB() {

			@Override
			public void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount,
					int achievedScore, int achievedCount, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					if (totalCount > 0) {
						mMainView.findViewWithTag("hsp.profile.myprofile.achievement").setVisibility(View.VISIBLE);
						TextView achievementScore = (TextView) mMainView
								.findViewWithTag("hsp.profile.myprofile.achievement.score");
						achievementScore.setText(ResourceUtil.getString("hsp.profile.basic.achievement.score",
								Integer.valueOf(achievedScore)));
						mMainView.findViewWithTag("hsp.profile.myprofile.achievement").setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										HSPUiUri uri = HSPUiFactory.getUiUri("achievement.list");
										// Game and member numbers are read from HSPCore at tap
										// time, not taken from the playingGameNo and memberNo
										// arguments.
										uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
										uri.setParameter("memberNo",
												Long.toString(HSPCore.getInstance().getMemberNo()));
										HSPUiLauncher.getInstance().launch(uri);
									}
								});
					}
					// 뭔가 업적이 있으면 뿌려줌
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * The section shown is the ranking whose factor equals repFactor. A repFactor of -1, or no
	 * matching factor, leaves the ranking section untouched. The loop returns at the first match,
	 * so with factors [1, 3, 3] and repFactor 3 the second entry's name is used.
	 */
	private void loadRankings(final int playingGameNo, final long memberNo) {
		DialogManager.showProgressDialog();
		HSPRanking.loadRankings(playingGameNo, new HSPRanking.HSPLoadRankingsCB() {

			@Override
			public void onRankingsLoad(List<HSPRanking> rankings, int repFactor, HSPRanking.HSPRankingPeriod repPeriod,
					HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					Log.d(TAG, "repFactor: " + repFactor);

					if (repFactor != -1) {
						for (HSPRanking hspRanking : rankings) {
							if (hspRanking.getFactor() == repFactor) {
								setRepRanking(playingGameNo, memberNo, repFactor, repPeriod, hspRanking.getName());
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

	/**
	 * The section is made visible and named before the score query, so the name still appears if
	 * the query fails. The query asks for a single key built from the factor and period.
	 */
	private void setRepRanking(final int playingGameNo, final long memberNo, final int factor,
			final HSPRanking.HSPRankingPeriod period, final String name) {
		mMainView.findViewWithTag("hsp.profile.myprofile.ranking").setVisibility(View.VISIBLE);
		((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.ranking.name")).setText(name);

		List<HSPRanking.HSPRankingKey> rankingKeys = new ArrayList<HSPRanking.HSPRankingKey>();
		rankingKeys.add(HSPRanking.HSPRankingKey.getRankingKey(factor, period));

		DialogManager.showProgressDialog();
		HSPRanking.queryScores(memberNo, playingGameNo, rankingKeys, new HSPRanking.HSPQueryScoresCB() {

			@Override
			public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					// Only the first score is read, since one key was requested. An empty or null
					// result, or a grade that RankingUtil rejects, shows the "none" text instead
					// of a number.
					if (scores == null || scores.size() == 0
							|| RankingUtil.IsOutOfRangeRankingGrade(scores.get(0).getGrade())) {
						((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.ranking.grade")).setText(ResourceUtil.getString("hsp.profile.basic.ranking.grade.none"));
					} else {
						((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.ranking.grade")).setText(ResourceUtil.getString("hsp.profile.basic.ranking.grade", scores
								.get(0).getGrade()));
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// 랭크 리스트 뷰로 갈 수 있게 클릭 이벤트 추가
		mMainView.findViewWithTag("hsp.profile.myprofile.ranking").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("ranking.list");
				uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
				uri.setParameter("memberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
				HSPUiLauncher.getInstance().launch(uri);
			}
		});
	}

	/**
	 * With SMS support, a Korea or global locale either asks for confirmation and then opens the
	 * SMS app with the message, or shows the failure alert when the message is null. A Japan
	 * locale opens the recommend-this-game screen instead. Any other locale does nothing on tap.
	 * Without SMS support, every tap shows the not-supported alert whatever the locale.
	 */
	private void setRecommendGame(final String smsMessage) {
		if (AppUtil.isSmsSupport()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.playinggame.recommendgame").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal()) {
								if (smsMessage != null) {
									DialogManager
											.showAlertDialogWithOkCancelButton(
													ResourceUtil.getString("hsp.profile.myprofile.playinggame.recommendgame.sms.alert"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															AppUtil.launchSmsActivity(smsMessage);
														}
													}, null);
								} else {
									DialogManager
											.showAlertDialogWithOkButton(
													ResourceUtil
															.getString("hsp.profile.myprofile.playinggame.recommendgame.fail.alert"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {

														}
													});
								}
							} else if (HSPLocaleUtil.isJapan()) {
								HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.recommendthisgame");
								HSPUiLauncher.getInstance().launch(uri);
							}
						}
					});
		} else {
			mMainView.findViewWithTag("hsp.profile.myprofile.playinggame.recommendgame").setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogManager
									.showAlertDialogWithOkButton(
											ResourceUtil.getString("hsp.profile.myprofile.playinggame.recommendgame.not.support.alert"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											});
						}
					});
		}
	}

	/**
	 * The game user data is laid out by GameUserDataViewHelper into the container tagged
	 * hsp.profile.myprofile.
	 */
	private void showMyDetailedProfileData(HSPDetailedProfile myDetailedProfile) {
		TextView todayWords = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.basic.todaywords");
		todayWords.setText(myDetailedProfile.getTodayWords());

		GameUserDataViewHelper.showGameUserData(myDetailedProfile.getGameUserData(),
				(ViewGroup) mMainView.findViewWithTag("hsp.profile.myprofile"));
	}
}
