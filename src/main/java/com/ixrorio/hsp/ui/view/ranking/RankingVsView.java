/*
 * Compares two members' grades across all of a game's rankings, in a list with a header showing
 * both members and the game. The constructor takes the game, owner and opponent numbers from the
 * URI, builds the list and header, and, when the previous screen was a user profile, disables the
 * opponent control. onCreate loads both profiles and the game in parallel for the header, then
 * loads the rankings and queries the owner's scores and then the opponent's scores in sequence.
 * Both score lists are collected into fields and handed with the rankings to RankingVsAdapter,
 * which pairs them by index. The progress dialog opened in onCreate is closed only after the
 * opponent's scores arrive.
 */
package com.ixrorio.hsp.ui.view.ranking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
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
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RankingVsView extends ContentViewContainer {
  private static final String TAG ="HSP RankingVsView";
	private ListView mRankingVsView;
	private View mMainView;
	private RankingVsAdapter mRankingVsAdapter;
	private View mHeaderView;
	private int mGameNo;
	/**
	 * Member shown on the left of each row; the profile at index 0 of the result fills the
	 * header's nickname and photo.
	 */
	private long mOwnerMemberNo;
	/**
	 * Member compared against; without a usable parameter it falls back to the current member, the
	 * same as the owner.
	 */
	private long mOpponentMemberNo;
	/**
	 * Created empty in the constructor, filled in the score callbacks, and passed by reference to
	 * the adapter.
	 */
	private List<HSPScore> mOwnerScoreList;
	private List<HSPScore> mOpponentScoreList;

    public RankingVsView(HSPUiUri uri) {
        super(uri);

		Log.d(TAG, "RankingVsView 생성자 호출!!!");

		mOwnerScoreList = new ArrayList<HSPScore>();
		mOpponentScoreList = new ArrayList<HSPScore>();

		String gameNoString = uri.getParameter("gameNo");
		// Parameter names are matched exactly, including their lowercase "member" part.
		String ownerMemberNoString = uri.getParameter("ownermemberNo");
		String opponentMemberNoString = uri.getParameter("opponentmemberNo");

		if(gameNoString != null) {
			try {
				mGameNo = Integer.parseInt(gameNoString);
			} catch(NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mGameNo = HSPCore.getInstance().getGameNo();
			}
		}
		else {
			mGameNo = HSPCore.getInstance().getGameNo();
		}
		
		if(ownerMemberNoString != null) {
			try {
				mOwnerMemberNo = Long.parseLong(ownerMemberNoString);
			} catch(NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}
		else {
			mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
		}
		
		// Like the owner, a missing or unparsable opponent number falls back to the core's current
		// member number.
		if(opponentMemberNoString != null) {
			try {
				mOpponentMemberNo = Long.parseLong(opponentMemberNoString);
			} catch(NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}
		else {
			mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
		}
		
        // The cast needs this layout's root to be a LinearLayout.
        mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_ranking_vs_layout");
		mHeaderView = ResourceUtil.getLayout("hsp_ranking_vs_header");

        setView(mMainView);

        mRankingVsView = (ListView)mMainView.findViewWithTag("hsp.ranking.vs.list");
		// The header is added before any adapter is set; the adapter is set only in the last score
		// callback.
		mRankingVsView.addHeaderView(mHeaderView);

		setClickListener();

		// Profile 에서 ranking Vs 페이지로 넘어온경우.. opponentButton 셋팅
		if("profile.userprofile".equals(getPreviousView().getAction())) {
			// This must come after setClickListener, since setting a click listener on an Android
			// view makes it clickable again; the check also needs getPreviousView() to return a
			// view.
			mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.layout").setClickable(false);
				mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.text").setVisibility(View.GONE);
		}
    }

    @Override
    protected void  onCreate() {
        // The order owner then opponent matters: the callback reads the owner at index 0 and the
        // opponent at index 1.
        List<Long> memberNoList = new ArrayList<Long>();
        memberNoList.add(mOwnerMemberNo);
		memberNoList.add(mOpponentMemberNo);

        DialogManager.showProgressDialog();
        HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
            @Override
            public void onProfilesLoad(List<HSPProfile> aList, HSPResult aResult) {
                if(aResult.isSuccess()) {
                    // Only a non-empty result is checked, so a result with one profile reaches
                    // get(1) and throws.
                    if(aList.size() > 0) {
                        HSPProfile ownerProfile = aList.get(0);
                        ((TextView)mHeaderView.findViewWithTag("hsp.ranking.vs.header.nickname.text")).setText(ownerProfile.getNickname());
						ownerProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            @Override
							public void onProfileImageDownload(Bitmap aImage, HSPResult aResult) {
								if(aResult.isSuccess()) {
									Drawable img = BitmapUtil.getRoundPicture(aImage);
									((ImageView)mHeaderView.findViewWithTag("hsp.ranking.vs.header.myphoto")).setImageDrawable(img);
								}
								else {
									Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + aResult);
								}
							}
						});

						// Only the opponent's photo is set; no opponent nickname is written to the
						// header.
						HSPProfile opponentProfile = aList.get(1);
                        opponentProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            @Override
							public void onProfileImageDownload(Bitmap aImage, HSPResult aResult) {
								if(aResult.isSuccess()) {
									Drawable img = BitmapUtil.getRoundPicture(aImage);
									((ImageView)mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.photo")).setImageDrawable(img);
								}
								else {
									Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + aResult);
								}
							}
						});
                    }
                    else {
                        Log.w(TAG, ">>>>>>>> loadProfile size 0!!!!");
                    }
                }
                else {
                    Log.w(TAG, "@@@@@> loadProfiles fail ::" + aResult);
                    HSPResultUtil.showErrorAlertDialog(aResult);
                }
            }
        });

        List<Integer> gameNoList = new ArrayList<Integer>();
        gameNoList.add(mGameNo);
        HSPGame.loadGames(gameNoList, new HSPGame.HSPLoadGamesCB() {
            @Override
            public void onGamesLoad(List<HSPGame> aList, HSPResult aResult) {
                if(aResult.isSuccess()) {
                    if(aList.size() > 0) {
					  HSPGame game = aList.get(0);
					  ((TextView)mHeaderView.findViewWithTag("hsp.ranking.vs.header.title.gamename.text")).setText(game.getGameName());
                    }
                    else {
                        Log.w(TAG, ">>>>>>>>>>>>> loadGames size 0!!!!!");
                    }
                }
                else {
                    Log.w(TAG, "@@@@@> loadGames fail ::" + aResult);
                    HSPResultUtil.showErrorAlertDialog(aResult);
                }
            }
        });

		HSPRanking.loadRankings(mGameNo, new HSPRanking.HSPLoadRankingsCB() {
            @Override
            public void onRankingsLoad(final List<HSPRanking> aRankingList,
                    int aRepresentative,
                    HSPRanking.HSPRankingPeriod aRepPeriod,
                    HSPResult aResult)
            {
                if( aResult.isSuccess() )
                {
                int repFactor = aRepresentative;
				Log.d(TAG, "repFactor: "+repFactor);
                // Declared final so the inner callback can reuse the same keys for the opponent's
                // query, keeping both score lists in the same ranking order.
                final List<HSPRanking.HSPRankingKey> rankingKeyList = new ArrayList<HSPRanking.HSPRankingKey>();
                // The representative ranking uses the representative period, the others their first period
                for(HSPRanking ranking : aRankingList ) {
                    if( ranking.getFactor() == repFactor ) {
                        rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), aRepPeriod));
                    }
                    else {
                        // As in the list view, a non-representative ranking must have at least one
                        // period for get(0).
                        rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), ranking.getPeriods().get(0)));
                    }
                }

                // The opponent's query starts only after the owner's succeeds, so a failure of the
                // first query skips the second.
                HSPRanking.queryScores(mOwnerMemberNo, mGameNo, rankingKeyList, new HSPRanking.HSPQueryScoresCB() {
					@Override
					public void onScoresReceive(List<HSPScore> aOwnerScoreList, HSPResult aResult) {
						if(aResult.isSuccess()) {
							// Appended rather than replaced, so the list holds exactly what was
							// received as long as this runs once per view.
							mOwnerScoreList.addAll(aOwnerScoreList);
							HSPRanking.queryScores(mOpponentMemberNo, mGameNo, rankingKeyList, new HSPRanking.HSPQueryScoresCB() {
								@Override
								public void onScoresReceive(List<HSPScore> aOpponentScoreList, HSPResult aResult) {
									if(aResult.isSuccess()) {
										mOpponentScoreList.addAll(aOpponentScoreList);
										int layout = ResourceUtil.getResourceId("hsp_ranking_vs_row", "layout");
										// Row i pairs aRankingList[i] with mOwnerScoreList[i] and
										// mOpponentScoreList[i].
										mRankingVsAdapter = new RankingVsAdapter(ResourceUtil.getContext(), layout, aRankingList, mOwnerScoreList, mOpponentScoreList);
										mRankingVsView.setAdapter(mRankingVsAdapter);
                                        mRankingVsView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
										// This is the only place in onCreate's chain that closes
										// the dialog.
										DialogManager.closeProgressDialog();
									}
									else {
										Log.w(TAG, "@@@@@> queryScores fail ::" + aResult);
										HSPResultUtil.showErrorAlertDialog(aResult);
									}
								}
							});
						}
						else {
							Log.w(TAG, "@@@@@> queryScores fail ::" + aResult);
							HSPResultUtil.showErrorAlertDialog(aResult);
						}
					}
                });
                }
                else {
                    Log.w(TAG, "@@@@@> loadRankings fail ::" + aResult);
                    HSPResultUtil.showErrorAlertDialog(aResult);
                }
            }
        });
    }

    @Override
    protected void onTopBarPressed() {
        // Position 0 is the header, so this returns the list to its top.
        mRankingVsView.setSelection(0);
    }

    private void setClickListener() {
        mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Opens the selection screen directly, without the following-count check that the
				// list view performs.
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("ranking.vs.select"));
            }
        });
    }
}
