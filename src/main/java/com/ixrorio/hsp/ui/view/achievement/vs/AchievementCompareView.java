/*
 * Builds a screen comparing two members' achievements in one game. A header shows both profile
 * photos, the owner's nickname, the game name and both earned totals, above a list of paired
 * achievement rows. The constructor reads the game and member numbers from the URI, inflates the
 * layout, attaches an empty AchievementCompareAdapter and wires listeners. onCreate then starts
 * the asynchronous loads that fill the header and the list; each shows the progress dialog and
 * closes it in its callbacks. The scroll listener toggles the adapter's scroll flag so row icons
 * load only while the list is idle, and onClose clears the adapter's icon cache.
 */
package com.ixrorio.hsp.ui.view.achievement.vs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AchievementCompareView extends ContentViewContainer {

	private static final String TAG = "AchievementCompareView";
	
	/**
	 * Suffix appended to each earned total, read once here.
	 */
	private final String mScoreText;
	private final View mMainView;
	private final View mHeaderView;
	
	private final TextView mOwnerNicknameTextView;
	private final ImageView mOwnerImageView;
	private final ImageView mOpponentImageView;
	private final TextView mGameNameTextView;
	private final TextView mTotalScoreTextView;
	private final TextView mVsTotalScoreTextView;
	
	private final ListView mListView;
	/**
	 * Backing list shared with whichever adapter is current; rows are appended once both members'
	 * achievements arrive.
	 */
	private final List<AchievementRecord> mItemList;
	
	/**
	 * Replaced after the achievements load; the scroll listener reads this field, so it acts on
	 * the newest adapter.
	 */
	private AchievementCompareAdapter mAdapter;
	
	/**
	 * Owner's achievements from the first load, paired by index with mVsAchievementList.
	 */
	private List<HSPAchievement> mAchievementList;
	private List<HSPAchievement> mVsAchievementList;
	
	private int mGameNo;
	private long mOwnerMemberNo;
	private long mOpponentMemberNo;
	
	public AchievementCompareView(HSPUiUri uri) {
		super(uri);
		
		// URI parameters arrive as strings; any that is missing or not a number falls back to the
		// current game or member from HSPCore.
		final String gameNo = uri.getParameter("gameNo");
		final String ownerMemberNo = uri.getParameter("ownermemberNo");
		final String opponentMemberNo = uri.getParameter("opponentmemberNo");
		
		if(gameNo != null) {
			try {
				mGameNo = Integer.parseInt(gameNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mGameNo = HSPCore.getInstance().getGameNo();
			}
		}
		else {
			mGameNo = HSPCore.getInstance().getGameNo();
			
		}

		if(ownerMemberNo != null) {
			try {
				mOwnerMemberNo = Long.parseLong(ownerMemberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}
		else {
			mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
		}
		if(opponentMemberNo != null) {
			try {
				mOpponentMemberNo = Long.parseLong(opponentMemberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				// The opponent also falls back to the current member, so with no opponent
				// parameter both sides can show the same member.
				mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
			}
		}
		else {
			mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
		}
		
		mScoreText = ResourceUtil.getString("hsp.achievement.achievement.score");
		
		mMainView = ResourceUtil.getLayout("hsp_achievement_vs");
		mHeaderView = ResourceUtil.getLayout("hsp_achievement_vs_header");
		
		mOwnerNicknameTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.owner.nickname.textview");
		mOwnerImageView = (ImageView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.owner.photo.imageview");
		mOpponentImageView = (ImageView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.vs.photo.imageview");
		mGameNameTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.gamename.textview");
		mTotalScoreTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.totalscore.textview");
		mVsTotalScoreTextView = (TextView) mHeaderView.findViewWithTag("hsp.achievement.vs.header.vs.totalscore.textview");
		mListView = (ListView) mMainView.findViewWithTag("hsp.achievement.vs.record.listview");
		// The header is added before the adapter is set, which older Android releases require for
		// header views; it becomes list position 0.
		mListView.addHeaderView(mHeaderView);
		
		Drawable divider = ResourceUtil.getDrawable("hsp_common_line_default");
        mListView.setDivider(divider);
		
		setView(mMainView);
		
		mItemList = new ArrayList<AchievementRecord>();
        // Starts empty so the list can be shown before any data arrives.
        mAdapter = new AchievementCompareAdapter(ResourceUtil.getContext(), 0, mItemList);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
		
		// Runs after mMainView and mAdapter are set, since the listeners read both.
		setListener();
	}
	
	@Override
	protected void onCreate() {
		// The four loads start together and can finish in any order; each updates only its own
		// part of the header or the list.
		setOwnerProfile();
		setOpponentProfile();
		setGameName();
		
		setAchievements();
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		
		if(mAdapter != null) {
			mAdapter.clearCache();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
	    // Position 0 is the header, so tapping the top bar scrolls back to the top of the screen.
	    mListView.setSelection(0);
	}
	
	private void setGameName () {
		List<Integer> gameNos = new ArrayList<Integer>();
		gameNos.add(mGameNo);
		DialogManager.showProgressDialog();
		// Requests a single game and reads the first entry of the result.
		HSPGame.loadGames(gameNos, new HSPGame.HSPLoadGamesCB() {
			@Override
			public void onGamesLoad(List<HSPGame> list, HSPResult result) {
				// Closed before the result is checked, so a failure does not leave the dialog up.
				DialogManager.closeProgressDialog();
				if(result.isSuccess()) {
					final HSPGame game = list.get(0);
                    mGameNameTextView.setText(game.getGameName());
				}
			}
			
		});
	}
	
	private void setOwnerProfile() {
		// The dialog stays up through both the profile load and the photo download; it closes in
		// the photo callback, or in the else branch if the profile load fails.
		DialogManager.showProgressDialog();
        List<Long> memberNos = new ArrayList<Long>();
        memberNos.add(mOwnerMemberNo);
        HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB(){
            @Override
            public void onProfilesLoad(List<HSPProfile> list, HSPResult result) {
                if(result.isSuccess()) {
                    final HSPProfile profile = list.get(0);
                    mOwnerNicknameTextView.setText(profile.getNickname());
                    // Weak reference, so the pending download does not by itself keep the image
                    // view alive.
                    final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(mOwnerImageView);
                    profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                        @Override
                        public void onProfileImageDownload(Bitmap image,
                                HSPResult result) {              
                            DialogManager.closeProgressDialog();
                            final ImageView imageView = imageViewReference.get();
                            if(result.isSuccess()) {
                                Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                                imageView.setImageDrawable(drawableImage);
                            } else {
                                Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                            }
                        }
                    });
                }
                else{
                    DialogManager.closeProgressDialog();
                }
            }
        });
	}
	
	private void setOpponentProfile() {
		DialogManager.showProgressDialog();
        List<Long> memberNos = new ArrayList<Long>();
        memberNos.add(mOpponentMemberNo);
        HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB(){
            @Override
            public void onProfilesLoad(List<HSPProfile> list, HSPResult result) {
                if(result.isSuccess()) {
                    final HSPProfile profile = list.get(0);
                    // Same flow as the owner's, except that no nickname is set for the opponent.
                    final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(mOpponentImageView);
                    profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                        @Override
                        public void onProfileImageDownload(Bitmap image,
                                HSPResult result) {              
                            DialogManager.closeProgressDialog();
                            final ImageView imageView = imageViewReference.get();
                            if(result.isSuccess()) {
                                Drawable drawableImage = BitmapUtil.getRoundPicture(image);
                                imageView.setImageDrawable(drawableImage);
                            } else {
                                Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                            }
                        }
                    });
                }
                else {
                    DialogManager.closeProgressDialog();
                }
            }
        });
	}
	
	/**
	 * Chains two loads: the opponent's achievements are requested only after the owner's succeed,
	 * so both lists exist when rows are built.
	 */
	private void setAchievements() {
		DialogManager.showProgressDialog();
		HSPAchievement.loadAchievements(mGameNo, mOwnerMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {
			@Override
			public void onAchievementsLoad(List<HSPAchievement> list,
					int totalScore, int totalCount, int earnedTotalScore,
					int earnedTotalCount, HSPResult result) {
				if(result.isSuccess()) {
                    // For example, an earned total of 120 shows as "120" followed by the score
                    // suffix.
                    mTotalScoreTextView.setText(earnedTotalScore + mScoreText);
                    mAchievementList = list;
                    
                    HSPAchievement.loadAchievements(mGameNo, mOpponentMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {
                        @Override
                        public void onAchievementsLoad(List<HSPAchievement> list,
                                int totalScore, int totalCount,
                                int earnedTotalScore, int earnedTotalCount,
                                HSPResult result) {
                            // The one progress dialog opened for this chain is closed here or in
                            // the outer failure branch.
                            DialogManager.closeProgressDialog();
                            if (result.isSuccess()) {
                                mVsTotalScoreTextView
                                        .setText(earnedTotalScore + mScoreText);
                                mVsAchievementList = list;

                                // Row i pairs the owner's i-th achievement with the opponent's
                                // i-th, so both lists must come back in the same order and the
                                // opponent's list must be at least as long.
                                for (int i = 0; i < mAchievementList.size(); i++) {
                                    AchievementRecord itemRecord = new AchievementRecord();
                                    itemRecord.achievement = mAchievementList.get(i);
                                    itemRecord.vsAchievement = mVsAchievementList.get(i);
                                    mItemList.add(itemRecord);
                                }
                                // A new adapter over the same item list replaces the one from the
                                // constructor, and its own icon cache starts empty.
                                mAdapter = new AchievementCompareAdapter(ResourceUtil.getContext(),
                                        0, mItemList);
                                mAdapter.notifyDataSetChanged();
                                mListView.setAdapter(mAdapter);
                            } else {
                                // Only a failed opponent load shows an error alert; a failed owner
                                // load just closes the dialog.
                                HSPResultUtil.showErrorAlertDialog(result);
                            }
                        }
                    });
				}
				else{
					DialogManager.closeProgressDialog();
				}
			}
		});
	}
	
	private void setListener() {
		// The opponent can be changed only when the owner is the current member: tapping the
		// opponent area then opens the selection screen. Otherwise the change label is hidden.
		if(mOwnerMemberNo == HSPCore.getInstance().getMemberNo()) {
			mMainView.findViewWithTag("hsp.achievement.vs.header.opponent.layout").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("achievement.vs.select"));
				}
			});
		}
		else {
			TextView changeTextView = (TextView) mMainView.findViewWithTag("hsp.achievement.vs.header.vs.photo.textview"); 
	        if(changeTextView!=null)
	            changeTextView.setVisibility(View.GONE);
		}
		
		// Icons load only at rest: touch scrolling and flinging set the flag, and returning to
		// idle clears it and refreshes the rows so getView fetches the icons that were skipped.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mAdapter.setIsScroll(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mAdapter.setIsScroll(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mAdapter.setIsScroll(true);
                    break;
                }
            }
        });
	}
}
