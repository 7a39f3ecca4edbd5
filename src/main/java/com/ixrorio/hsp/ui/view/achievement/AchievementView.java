/*
 * Shows one member's achievements for one game as a list, with a header holding the game name, the
 * member's nickname and photo, and the total achieved score. The constructor resolves the game and
 * member numbers from the URI. When a value is missing or unparsable, it falls back to the current
 * core values. It then inflates the layouts, attaches the header and wires the listeners. onCreate
 * starts three independent asynchronous loads, and each of them shows the progress dialog and
 * closes it in its callback. The adapter is built only after a successful achievement load. Its
 * scroll flag is driven by the list's scroll state so that icons load only when the list is idle.
 */
package com.ixrorio.hsp.ui.view.achievement;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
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
import java.util.LinkedList;
import java.util.List;

public class AchievementView extends ContentViewContainer {
    private final static String             TAG = "AchievementView";
    
    private List<HSPAchievement>            mItemList;
    private AchievementAdapter              mAdapter;
    private View                            mHeaderView;
    private TextView                        mGameNameTextView;
    private View                            mMainView;
    private ListView                        mListView;
    private TextView                        mChallengeTotalScoreTextView;
    
    private ImageView                       mMyPhotoView;
    private TextView                        mMyNickNameTextView;
    
    /**
     * Total achieved score from the last successful load, shown with the score suffix.
     */
    private int                             mTotalAchievedScore;
    
    /**
     * Resolved once in the constructor and used by the profile and achievement loads.
     */
    private long                            mMemberNo;
    private int                             mGameNo;
    /**
     * Localized suffix appended after score numbers in the header.
     */
    private String                          mScoreText;
    
    public AchievementView(HSPUiUri uri) {
        super(uri);
        
        String gameNo = uri.getParameter("gameNo");
        String memberNo = uri.getParameter("memberNo");
        
        // A missing parameter falls back to the core's game number. A value such as "abc" throws
        // NumberFormatException, which is logged and falls back the same way.
        if(gameNo == null) {
            mGameNo = HSPCore.getInstance().getGameNo();
        }
        else {
            try {
                mGameNo = Integer.parseInt(gameNo);
            }
            catch(NumberFormatException e) {
            	Log.e(TAG, e.toString(), e);
                mGameNo = HSPCore.getInstance().getGameNo();
            }
        }
        
        // Same fallback rule as the game number, parsed as a long.
        if(memberNo == null) {
            mMemberNo = HSPCore.getInstance().getMemberNo();
        }
        else {
            try {
                mMemberNo = Long.parseLong(memberNo);
            }
            catch(NumberFormatException e) {
            	Log.e(TAG, e.toString(), e);
                mMemberNo = HSPCore.getInstance().getMemberNo();
            }
        }
        
        mScoreText = ResourceUtil.getString("hsp.achievement.achievement.score");
        
        mMainView = ResourceUtil.getLayout("hsp_achievement_list");
        mHeaderView = ResourceUtil.getLayout("hsp_achievement_list_header");
        mGameNameTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.header.gamename.textview");
        mChallengeTotalScoreTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.header.totalscore.textview");

        // The header's top section is made visible explicitly for this screen.
        RelativeLayout topLayout = (RelativeLayout) mHeaderView.findViewWithTag("hsp.achievement.header.layout");
        topLayout.setVisibility(View.VISIBLE);
        
        mListView = (ListView)mMainView.findViewWithTag("hsp.achievement.achievement.recordlist");
        mMyPhotoView = (ImageView) mHeaderView.findViewWithTag("hsp.achievement.header.myphotoview");
        mMyNickNameTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.header.nickname.textview");
        
        // The header is added here, before setAdapter runs in the achievement callback. Older
        // Android ListView versions require headers to be added before an adapter is set.
        mListView.addHeaderView(mHeaderView);
        
        Drawable divider = ResourceUtil.getDrawable("hsp_common_line_default");
        mListView.setDivider(divider);

        // Empty placeholder until a successful load replaces it with the loaded list.
        mItemList = new ArrayList<HSPAchievement>();
        
        // setView runs before setListener, which looks up the opponent layout inside mMainView.
        setView(mMainView);
        setListener();
    }

    /**
     * The three loads are started without waiting for each other, so their callbacks may arrive in
     * any order.
     */
    protected void onCreate() {
        setProfile();
        setGameName();
        setAchievements();
    }

    /**
     * Releases cached icon drawables; the adapter stays null if the achievement load never
     * succeeded.
     */
    protected void onClose() {
        super.onClose();
        if(mAdapter != null) {
            mAdapter.clearCache();
        }
    }
    
    /**
     * The header is position 0, so this scrolls the list back to the very top.
     */
    protected void onTopBarPressed() {
        mListView.setSelection(0);
    }

    private void setGameName() {
        DialogManager.showProgressDialog();
        
        List<Integer> gameNos = new LinkedList<Integer>();
        gameNos.add(Integer.valueOf(mGameNo));

        // Requests a single game and uses the first one returned; a failed or empty result leaves
        // the name text unchanged.
        HSPGame.loadGames(gameNos, new HSPGame.HSPLoadGamesCB() {

            @Override
            public void onGamesLoad(List<HSPGame> games, HSPResult result) {
                DialogManager.closeProgressDialog();

                if (result.isSuccess() && games.size() > 0) {

                    HSPGame game = games.get(0);
                    mGameNameTextView.setText(game.getGameName());
                }
            }
        });
    }
    
    /**
     * 회원의 프로필을 불러와 닉네임과 프로필 사진을 현시한다.
     */
    private void setProfile() {
        List<Long> memberNoList = new LinkedList<Long>();
        memberNoList.add(Long.valueOf(mMemberNo));
        DialogManager.showProgressDialog();

        // Loads one profile and uses the first result. After setting the nickname, it opens a
        // second progress dialog for the photo download. That download's callback closes the
        // dialog, and on failure it only logs, leaving the photo view as it was.
        HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {

            public void onProfilesLoad(List<HSPProfile> profiles,
                    HSPResult result) {

                DialogManager.closeProgressDialog();
                if (result.isSuccess() && profiles.size() > 0) {

                    HSPProfile profile = profiles.get(0);

                    mMyNickNameTextView.setText(profile.getNickname());

                    DialogManager.showProgressDialog();
                    profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                         @Override
                         public void onProfileImageDownload(Bitmap image,
                                 HSPResult result) {
                             DialogManager.closeProgressDialog();

                             if (result.isSuccess()) {
                                 Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                                 mMyPhotoView.setImageDrawable(drawableImage);
                             } else {
                            	 Log.w(TAG, "@@@@@> loadProfiles fail ::"+result);
                             }
                         }
                    });
                }
            }

        });
    }

    private void setAchievements() {
        DialogManager.showProgressDialog();
        // On success, the loaded list replaces mItemList and a new adapter is built with resource
        // id 0, since its overridden getView inflates its own row layout. The progress dialog
        // closes whether or not the load succeeded.
        HSPAchievement.loadAchievements(mGameNo, mMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {

            @Override
            public void onAchievementsLoad(List<HSPAchievement> achievements,
                    int totalScore, int totalCount, int totalAchievedScore,
                    int totalAchievedCount, HSPResult result) {
                
                if(result.isSuccess()) {
                    mItemList = achievements;
                    mTotalAchievedScore = totalAchievedScore;
                    // For example, a total achieved score of 120 is shown as 120 followed by the
                    // score suffix.
                    mChallengeTotalScoreTextView.setText(mTotalAchievedScore + mScoreText);

                    mAdapter = new AchievementAdapter(ResourceUtil.getContext(), 0, mItemList);
                    mAdapter.notifyDataSetChanged();
                    
                    mListView.setAdapter(mAdapter);
                }
                
                DialogManager.closeProgressDialog();
            }
        });
    }

    private void setListener() {
        // Tapping the opponent area first queries how many members the user follows. A count of
        // zero shows an alert asking the user to add friends. Any other count launches the
        // achievement versus-select screen.
        mMainView.findViewWithTag("hsp.achievement.header.opponent.layout").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogManager.showProgressDialog();
                        HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
                            @Override
                            public void onMemberCountReceive(int count,
                                    HSPResult result) {

                                if (result.isSuccess()) {
                                    if (count == 0) {
                                        DialogManager.showAlertDialogWithOkButton(
                                                ResourceUtil.getString("hsp.profile.alert.nofriend.command.add"), null);
                                    } else {
                                        HSPUiLauncher
                                                .getInstance()
                                                .launch(
                                                        HSPUiFactory
                                                                .getUiUri("achievement.vs.select"));
                                    }

                                    DialogManager.closeProgressDialog();
                                } else {
                                    Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::"+result);
                                    HSPResultUtil.showErrorAlertDialog(result);
                                }

                            }
                        });

                    }
                });
                
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    // Idle clears the flag and rebinds the visible rows, so icons skipped during
                    // scrolling are now looked up or downloaded.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mAdapter.setIsScroll(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Touch scrolling and flinging both suspend icon loading in getView.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setIsScroll(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mAdapter.setIsScroll(true);
                        break;
                }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }
}
