/*
 * Shows one member's scores across all of a game's rankings, in a list with a header for the
 * member and game. The constructor takes the game and member numbers from the URI, builds the list
 * with its header and wires the header's opponent area. onCreate then starts three independent
 * asynchronous loads: the profile fills the header's nickname and photo, the game fills its name,
 * and the rankings chain into a score query that builds the RankingListAdapter. The progress
 * dialog opened in onCreate is closed by the score callback on success, or by the profile callback
 * when no profile comes back. Tapping the opponent area checks the following count before opening
 * the vs-select screen.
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
import com.ixrorio.hsp.HSPSocial;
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

public class RankingListView extends ContentViewContainer {
    private static final String TAG ="HSP RankingDetailView";
    private ListView mRankingListView;
	private RankingListAdapter mRankingListAdapter;
    private View mHeaderView;
    private View mMainView;
    /**
     * Game whose name and rankings are loaded; it is fixed once the constructor ends.
     */
    private int mGameNo;
    /**
     * Member whose profile and scores are shown, and who is passed to queryScores.
     */
    private long mMemberNo;

    public RankingListView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "FollowingListView 생성자 호출!!!");

        // A missing parameter (null) and one that fails to parse both fall back to the core's
        // current value; for example "gameNo=abc" throws NumberFormatException, which is logged,
        // and HSPCore's game number is used instead.
        String gameNoString = uri.getParameter("gameNo");
        String memberNoString = uri.getParameter("memberNo");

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

        // Parsed as a long, the same type as the core's member number; the same fallback applies
        // on null or bad input.
        if(memberNoString != null) {
            try {
                mMemberNo = Long.parseLong(memberNoString);
            } catch(NumberFormatException e) {
                Log.e(TAG, e.toString(), e);
                mMemberNo = HSPCore.getInstance().getMemberNo();
            }
        }
        else {
            mMemberNo = HSPCore.getInstance().getMemberNo();
        }

        // The cast needs the root of this layout to be a LinearLayout, or it throws
        // ClassCastException.
        mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_ranking_list_layout");

        mHeaderView = ResourceUtil.getLayout("hsp_ranking_list_header");
        setView(mMainView);
        
        // The header is added here and the adapter only later, in the score callback, which keeps
        // the header-before-adapter order that older ListView versions require.
        mRankingListView = (ListView)mMainView.findViewWithTag("hsp.ranking.list.list");
        mRankingListView.addHeaderView(mHeaderView);
        // Must run after mHeaderView is inflated, because the listener is attached to a view found
        // inside the header.
        setClickListener();
        
    }

    @Override
    protected void onCreate() {
        // loadProfiles takes a list, so the single member is wrapped in a one-element list and
        // only the first result is read.
        List<Long> memberNoList = new ArrayList<Long>();
        memberNoList.add(mMemberNo);

        // Shown before the three loads start; it is closed either in the profile callback's
        // empty-list branch or after the scores arrive.
        DialogManager.showProgressDialog();
        HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
            @Override
            public void onProfilesLoad(List<HSPProfile> aList, HSPResult aResult) {
                if(aResult.isSuccess()) {
                    if(aList.size() > 0) {
                        HSPProfile myprofile = aList.get(0);
                        ((TextView)mHeaderView.findViewWithTag("hsp.ranking.list.header.nickname.text")).setText(myprofile.getNickname());
                        // The image download is nested so it starts only once a profile exists; on
                        // failure the header keeps whatever image the layout provides, and only a
                        // warning is logged.
                        myprofile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            @Override
                            public void onProfileImageDownload(Bitmap aImage, HSPResult aResult) {
                                if(aResult.isSuccess()) {
                                    // The bitmap is turned into a rounded drawable before it is
                                    // set on the header image.
                                    Drawable img = BitmapUtil.getRoundPicture(aImage);
                                    ((ImageView)mHeaderView.findViewWithTag("hsp.ranking.list.header.myphoto")).setImageDrawable(img);
                                }
                                else {
                                    Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + aResult);
                                }
                            }
                        });
                    }
                    else {
                        // An empty profile result closes the dialog here even if the ranking and
                        // score loads are still running.
                        DialogManager.closeProgressDialog();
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
        // Runs independently of the profile load, so the two header fields may fill in either
        // order.
        HSPGame.loadGames(gameNoList, new HSPGame.HSPLoadGamesCB() {
            @Override
            public void onGamesLoad(List<HSPGame> aList, HSPResult aResult) {
                if(aResult.isSuccess()) {
                    if(aList.size() > 0) {
                        HSPGame game = aList.get(0);
                        ((TextView)mHeaderView.findViewWithTag("hsp.ranking.list.header.title.gamename.text")).setText(game.getGameName());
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

        // Ranking definitions must arrive first, because the score query needs one key per
        // ranking.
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
                List<HSPRanking.HSPRankingKey> rankingKeyList = new ArrayList<HSPRanking.HSPRankingKey>();
                // The representative ranking uses the representative period, the others their first period
                for(HSPRanking ranking : aRankingList ) {
                    // For example, with rankings of factor 1, 2 and 3 and aRepresentative 2, the
                    // keys are (1, first period of 1), (2, aRepPeriod) and (3, first period of 3),
                    // in the order of aRankingList; a non-representative ranking with no periods
                    // would make get(0) throw.
                    if( ranking.getFactor() == repFactor ) {
                        rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), aRepPeriod));
                    }
                    else {
                        rankingKeyList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), ranking.getPeriods().get(0)));
                    }
                }

                // The scores are for mMemberNo, and the adapter receives them together with the
                // ranking list from the enclosing callback.
                HSPRanking.queryScores(mMemberNo, mGameNo, rankingKeyList, new HSPRanking.HSPQueryScoresCB() {
                    @Override
                    public void onScoresReceive(final List<HSPScore> aScoreList, HSPResult aResult) {
                        if(aResult.isSuccess()) {
                			// The row layout id is looked up by name at run time and not taken
                			// from generated resource constants.
                			int layout = ResourceUtil.getResourceId("hsp_ranking_list_row", "layout");
                            mRankingListAdapter = new RankingListAdapter(ResourceUtil.getContext(), layout, mGameNo, aRankingList, aScoreList);
                            mRankingListView.setAdapter(mRankingListAdapter);
                            mRankingListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
                            mRankingListAdapter.notifyDataSetChanged();
                            // The dialog is closed only after the adapter is in place, so the list
                            // is filled by the time it disappears.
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
                    Log.w(TAG, "@@@@@> loadRankings fail ::" + aResult);
                    HSPResultUtil.showErrorAlertDialog(aResult);
                }
            }
        });
    }

    @Override
    protected void onTopBarPressed() {
        // Position 0 is the header view, so this scrolls back to the very top of the list.
        mRankingListView.setSelection(0);
    }

    private void setClickListener() {
        mHeaderView.findViewWithTag("hsp.ranking.list.header.opponent.layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showProgressDialog();
                // The dialog opened on the tap is closed after either outcome of a successful
                // count query.
                HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
                    @Override
                    public void onMemberCountReceive(int aCount, HSPResult aResult) {
                        if( aResult.isSuccess()) {

                            if(aCount == 0) {
                                // 팔로잉 친구가 없는경우 알럿 띄워줌
                                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.alert.nofriend.command.add"), null);
                            }
                            else {
                                // 팔로잉 친구가 있는경우 ListView 이동
                                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("ranking.vs.select"));
                            }

                            // Closes the dialog after the alert or the launch has already been
                            // started.
                            DialogManager.closeProgressDialog();
                        }
                        else {
                            Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + aResult);
                            HSPResultUtil.showErrorAlertDialog(aResult);
                        }
                    }
                });
            }
        });
    }
}
