/*
 * Shows a ranking screen for one game and ranking factor taken from the URI. The screen has a
 * header row with the user's own grade, score, nickname and photo, all and friend scope tabs,
 * period tabs, and a paged list of scores with matching profiles. onCreate loads the user's
 * profile and the ranking in parallel. Once the ranking arrives, the periods it reports decide
 * which period tabs appear, and the first one becomes the starting period for both scopes.
 * getScore replaces the list with the first page, while getMoreScore prepends, appends or swaps in
 * the block around the user's grade. Both fetch scores first, then the profiles for those members,
 * and change the shared score and profile lists only after both steps succeed.
 */
package com.ixrorio.hsp.ui.view.ranking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.RankingUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RankingDetailView extends ContentViewContainer {
	private static final String TAG = "HSP RankingDetailView";

	/**
	 * Ranking handle from loadRanking. It stays null until that call succeeds, and every query in
	 * getScore and getMoreScore goes through it, so neither may run before then.
	 */
	private HSPRanking mRanking;

	////////////////////////////////////////////////////////
	// 랭킹 탭의 상태 분리
	private HSPRanking.HSPRankingScope  mRankingScope;
	/**
	 * Each scope keeps its own selected period, so switching between the all and friend tabs
	 * brings back the period last chosen in that scope. Both start as the first period the ranking
	 * reports.
	 */
	private HSPRanking.HSPRankingPeriod mRankingPeriodAll;
	private HSPRanking.HSPRankingPeriod mRankingPeriodFriend;
	
	/**
	 * Game number and ranking factor passed to loadRanking; the constructor reads them from the
	 * URI and applies fallbacks.
	 */
	private int mGameNo;
	private int mRankingFactor;
	
	/**
	 * Largest number of rows the list may hold, from the service properties. Wherever the cap is
	 * checked, a value of zero or less falls back to RankingConstants.RANKING_MAX_LIST_COUNT.
	 */
	private int maxRanking;
	
	/**
	 * The user's own grade, written by getGrade each time a first-page query returns. The
	 * around-ranking click uses it to choose which block to load.
	 */
	private int myRanking;
	
	/**
	 * Parallel lists of scores and their profiles, handed to the adapter at construction. This
	 * class changes them only in place, always both together, and then calls notifyDataSetChanged.
	 */
	private List<HSPScore> mScoreList;
	private List<HSPProfile> mProfileList;
	private RankingDetailAdapter mRankingDetailListAdapter;

	/**
	 * Whether the footer more button should show for the response being handled; it is recomputed
	 * on every query result.
	 */
	private boolean isAddFooter;
	/**
	 * True while the list shows the block around the user's grade. In that mode the footer loads
	 * full-size blocks with no maxRanking cap. tabChange resets it.
	 */
	private boolean isAroundRanking;
	
	private int mPeriodUnfocusTextColor;
	private int mSelectTextColor;
	private Drawable mRankingTabToggle;

	/**
	 * Unit suffix appended to every displayed score. It is empty when the URI has none, so no
	 * literal null is shown.
	 */
	private String mRankingUnit;
	
	private LinearLayout mMainView;
	private ListView mRankingListView;
	/**
	 * Footer view holding the more button. It is added to and removed from the list as more rows
	 * become available.
	 */
	private View mMoreButton;
	
	private ToggleButton mRankingAllToggleButton, mRankingFriendToggleButton;
	private ToggleButton mRankingDailyToggleButton;
	private ToggleButton mRankingWeeklyToggleButton;
	private ToggleButton mRankingMonthlyToggleButton;
	private ToggleButton mRankingAlltimeToggleButton;

	public RankingDetailView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowingListView 생성자 호출!!!");
		mScoreList = new ArrayList<HSPScore>();
		mProfileList = new ArrayList<HSPProfile>();
		isAroundRanking = false;
		
		// A missing or non-numeric gameNo falls back to the running core's game number.
		// rankingFactor falls back to 0 in the same way.
		String gameno = uri.getParameter("gameNo");
		String rankingFactor = uri.getParameter("rankingFactor");
		if (gameno != null) {
			try {
				mGameNo = Integer.parseInt(gameno);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mGameNo = HSPCore.getInstance().getGameNo();
			}	
		} else {
			mGameNo = HSPCore.getInstance().getGameNo();
		}
	
		if (rankingFactor != null) {
			try {
				mRankingFactor = Integer.parseInt(rankingFactor);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mRankingFactor = 0;
			}
		} else {
			mRankingFactor = 0;
		}

		mRankingUnit = uri.getParameter("rankingUnit");
		if (mRankingUnit == null) {
			mRankingUnit = "";
		}
		mPeriodUnfocusTextColor = ResourceUtil.getColor("hsp.common.tab.unfocus");
		mSelectTextColor = ResourceUtil.getColor("hsp.common.white");
		mRankingTabToggle = ResourceUtil.getDrawable("hsp_ranking_tab_toggle");
		
		// The detail layout becomes this container's view; the list and the scope tabs are looked
		// up inside it by tag.
		mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_ranking_detail_layout");
		setView(mMainView);
		
		mMoreButton = ResourceUtil.getLayout("hsp_common_list_footer_more");
		
		mRankingListView = (ListView)mMainView.findViewWithTag("hsp.ranking.detail.list");
		// The header is added before setAdapter, which older Android releases require. Views later
		// looked up by tag on mRankingListView, such as the period tabs and the my-ranking row,
		// are found through this header.
		mRankingListView.addHeaderView(ResourceUtil.getLayout("hsp_ranking_detail_header",mRankingListView,false));
		
		int layoutId= ResourceUtil.getResourceId("hsp_ranking_detail_row", "layout");
		mRankingDetailListAdapter = new RankingDetailAdapter(ResourceUtil.getContext(), layoutId, mScoreList, mProfileList, mRankingUnit);
		mRankingListView.setAdapter(mRankingDetailListAdapter);
		mRankingListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		
		mRankingAllToggleButton = (ToggleButton)mMainView.findViewWithTag("hsp.ranking.detail.scopetab.all");
		mRankingFriendToggleButton = (ToggleButton)mMainView.findViewWithTag("hsp.ranking.detail.scopetab.friend");
		
		// Period tabs are searched under the list view, not the main view, because they sit in the
		// list header.
		mRankingDailyToggleButton = (ToggleButton)mRankingListView.findViewWithTag("hsp.ranking.detail.datetab.daily");
		mRankingWeeklyToggleButton = (ToggleButton)mRankingListView.findViewWithTag("hsp.ranking.detail.datetab.weekly");
		mRankingMonthlyToggleButton = (ToggleButton)mRankingListView.findViewWithTag("hsp.ranking.detail.datetab.monthly");
		mRankingAlltimeToggleButton = (ToggleButton)mRankingListView.findViewWithTag("hsp.ranking.detail.datetab.alltime");

		// Listeners are wired only after every tab, the header and the footer view have been
		// found, because setClickListener dereferences all of them.
		setClickListener();
		
		// Read last. Zero or less means no service cap; see the fallbacks in the footer handler
		// and in the list-size checks.
		maxRanking = HSPCore.getInstance().getServiceProperties().getMaxRankingSize();
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> Max Ranking!!!!!! :: " + maxRanking);
	}

	@Override
	protected void onCreate() {
		// The profile load and the ranking load run independently. Only the ranking callback
		// closes this dialog, so a profile failure shows an alert while the list can still load.
		DialogManager.showProgressDialog();

		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) { 
				if (result.isSuccess()) {
					// The nickname is set at once. The photo follows from a second asynchronous
					// download and is rounded before display; a failed download is only logged.
					HSPProfile profile = myProfile;
					((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.text.nickname")).setText(profile.getNickname());
		    		profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
		    			public void onProfileImageDownload(Bitmap image, HSPResult result) { 
		    				ImageView rankingMyPhoto = (ImageView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.photo");
		    				if (result.isSuccess()) {
		    					Drawable drawableImage = BitmapUtil.getRoundPicture(image);
		    					rankingMyPhoto.setImageDrawable(drawableImage);
		    					return;
		    				} else {
		    					Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
		    					return;
		    				}
		    			}
		    		});
				} else {
					Log.w(TAG, "@@@@@> loadMyProfile fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
			}});
		
		HSPRanking.loadRanking(mGameNo, mRankingFactor, new HSPRanking.HSPLoadRankingCB() {
			public void onRankingLoad(HSPRanking ranking, HSPResult result) { 
				if (result.isSuccess()) {
					mRanking = ranking;
					List<HSPRanking.HSPRankingPeriod> rankingPeriods = ranking.getPeriods();
					
					// The first period returned becomes the starting period for both scopes, and
					// every period present makes its tab visible.
					for (int i = 0 ; i < rankingPeriods.size() ; i++ ) {
						HSPRanking.HSPRankingPeriod rankingPeriod = rankingPeriods.get(i);
						if (i == 0) {
							mRankingPeriodAll = rankingPeriod;
							mRankingPeriodFriend = rankingPeriod;
						}
						if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY)
							mRankingDailyToggleButton.setVisibility(View.VISIBLE);
						else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY)
							mRankingWeeklyToggleButton.setVisibility(View.VISIBLE);
						else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY)
							mRankingMonthlyToggleButton.setVisibility(View.VISIBLE);
						else if (rankingPeriod == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL)
							mRankingAlltimeToggleButton.setVisibility(View.VISIBLE);
					}
					
					// With exactly one period, only its tab is made visible here. That tab gets
					// mRankingTabToggle as its background and zero padding.
					if (rankingPeriods.size() == 1) {
						if (mRankingPeriodAll == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY) {
							mRankingDailyToggleButton.setBackgroundDrawable(mRankingTabToggle);
							mRankingDailyToggleButton.setPadding(0,0,0,0);
						} else if (mRankingPeriodAll == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY) {
							mRankingWeeklyToggleButton.setBackgroundDrawable(mRankingTabToggle);
							mRankingWeeklyToggleButton.setPadding(0,0,0,0);
						} else if (mRankingPeriodAll == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY) {
							mRankingMonthlyToggleButton.setBackgroundDrawable(mRankingTabToggle);
							mRankingMonthlyToggleButton.setPadding(0,0,0,0);
						} else if (mRankingPeriodAll == HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL) {
							mRankingAlltimeToggleButton.setBackgroundDrawable(mRankingTabToggle);
							mRankingAlltimeToggleButton.setPadding(0,0,0,0);
						}
					}
						
					// Starts in the all scope on its first period. getScore opens its own progress
					// dialog, and this callback then closes the dialog.
					mRankingScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
					
					getScore(mRankingScope, mRankingPeriodAll, RankingConstants.RANKING_LIST_START_INDEX);
					tabChange(mRankingPeriodAll);
					DialogManager.closeProgressDialog();

				} else {
					// On failure mRanking stays null and no list is requested.
					Log.w(TAG, "@@@@@> loadRanking fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
			}});
	}

	@Override
	protected void onClose() {
		super.onClose();
		
		if (mRankingDetailListAdapter != null) {
			// Clears whatever the adapter caches when the view closes.
			mRankingDetailListAdapter.clearCache();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
		
		// Position 0 is the list header, so tapping the top bar scrolls back to the my-ranking
		// row.
		mRankingListView.setSelection(0);
	}

	/**
	 * 전체, 친구공개 랭킹 변화에 따른 UI변화 
	 * @param rankingPeriod 선택된 기간 탭
	 */
	private void tabChange(HSPRanking.HSPRankingPeriod rankingPeriod) {
		// Any tab change leaves around-ranking mode, so the footer goes back to capped loads.
		isAroundRanking = false;
		// The active scope tab is made unclickable so repeated taps do not reload; the other tab
		// is unchecked and clickable. For either scope, the title texts are written into the same
		// two TextViews.
		if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
			mRankingAllToggleButton.setClickable(false);
			mRankingAllToggleButton.setTextColor(mSelectTextColor);

			mRankingFriendToggleButton.setClickable(true);
			mRankingFriendToggleButton.setChecked(false);
			mRankingFriendToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.tab.selected"));

			((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.title.all")).setText(ResourceUtil.getString("hsp.ranking.detail.myranking.title.all"));
			((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.rankinglist.title.friend")).setText(ResourceUtil.getString("hsp.ranking.detail.rankinglist.title.all"));
		} else if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_FRIEND) {
			mRankingAllToggleButton.setClickable(true);
			mRankingAllToggleButton.setChecked(false);
			mRankingAllToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.tab.selected"));

			mRankingFriendToggleButton.setClickable(false);
			mRankingFriendToggleButton.setTextColor(mSelectTextColor);

			((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.title.all")).setText(ResourceUtil.getString("hsp.ranking.detail.myranking.title.friend"));
			((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.rankinglist.title.friend")).setText(ResourceUtil.getString("hsp.ranking.detail.rankinglist.title.friend"));
		}
		
		// All period tabs are first reset to clickable, unchecked and unfocused. Then only the
		// given period is checked and locked; a period outside the four cases leaves every tab
		// unchecked.
		mRankingDailyToggleButton.setClickable(true);
		mRankingWeeklyToggleButton.setClickable(true);
		mRankingMonthlyToggleButton.setClickable(true);
		mRankingAlltimeToggleButton.setClickable(true);
		
		mRankingDailyToggleButton.setChecked(false);
		mRankingWeeklyToggleButton.setChecked(false);
		mRankingMonthlyToggleButton.setChecked(false);
		mRankingAlltimeToggleButton.setChecked(false);

		mRankingDailyToggleButton.setTextColor(mPeriodUnfocusTextColor);
		mRankingWeeklyToggleButton.setTextColor(mPeriodUnfocusTextColor);
		mRankingMonthlyToggleButton.setTextColor(mPeriodUnfocusTextColor);
		mRankingAlltimeToggleButton.setTextColor(mPeriodUnfocusTextColor);
		switch(rankingPeriod) {
		case HSP_RANKINGPERIOD_DAILY:
			mRankingDailyToggleButton.setChecked(true);
			mRankingDailyToggleButton.setClickable(false);
			mRankingDailyToggleButton.setTextColor(mSelectTextColor);
			break;
		case HSP_RANKINGPERIOD_WEEKLY:
			mRankingWeeklyToggleButton.setChecked(true);
			mRankingWeeklyToggleButton.setClickable(false);
			mRankingWeeklyToggleButton.setTextColor(mSelectTextColor);
			break;
		case HSP_RANKINGPERIOD_MONTHLY:
			mRankingMonthlyToggleButton.setChecked(true);
			mRankingMonthlyToggleButton.setClickable(false);
			mRankingMonthlyToggleButton.setTextColor(mSelectTextColor);
			break;
		case HSP_RANKINGPERIOD_TOTAL:
			mRankingAlltimeToggleButton.setChecked(true);
			mRankingAlltimeToggleButton.setClickable(false);
			mRankingAlltimeToggleButton.setTextColor(mSelectTextColor);
			break;
			default:
				break;
		}
	}
	
	/**
	 * Each tab handler updates the scope or period state, redraws the tabs with tabChange, and
	 * reloads from the first index.
	 */
	private void setClickListener() {
		///////////////////////////////////////////////////////////////////////////////////////////
		// 상위 전체, 친구 탭 클릭
		//////////////////////////////////////////////////////////////////////////////////////////
		mRankingAllToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching scope restores that scope's remembered period rather than carrying
				// over the other scope's period.
				mRankingScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL;
				tabChange(mRankingPeriodAll);
				getScore(mRankingScope, mRankingPeriodAll, RankingConstants.RANKING_LIST_START_INDEX);
			}
		});
		
		mRankingFriendToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRankingScope = HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_FRIEND;
				tabChange(mRankingPeriodFriend);
				getScore(mRankingScope, mRankingPeriodFriend, RankingConstants.RANKING_LIST_START_INDEX);
			}
		});
		
		///////////////////////////////////////////////////////////////////////////////////////////
		// Period 탭 클릭
		//////////////////////////////////////////////////////////////////////////////////////////
		mRankingDailyToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new period is stored only for the active scope; the other scope keeps its
				// own choice.
				if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
					mRankingPeriodAll = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
					tabChange(mRankingPeriodAll);
				} else {
					mRankingPeriodFriend = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY;
					tabChange(mRankingPeriodFriend);
				}
				
				getScore(mRankingScope, HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY, RankingConstants.RANKING_LIST_START_INDEX);
			}
		});
		
		mRankingWeeklyToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
					mRankingPeriodAll = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY;
					tabChange(mRankingPeriodAll);
				} else {
					mRankingPeriodFriend = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY;
					tabChange(mRankingPeriodFriend);
				}
				getScore(mRankingScope, HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY, RankingConstants.RANKING_LIST_START_INDEX);
			}
		});
		
		mRankingMonthlyToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
					mRankingPeriodAll = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY;
					tabChange(mRankingPeriodAll);
				} else {
					mRankingPeriodFriend = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY;
					tabChange(mRankingPeriodFriend);
				}
				getScore(mRankingScope, HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY, RankingConstants.RANKING_LIST_START_INDEX);
			}
		});
		
		mRankingAlltimeToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
					mRankingPeriodAll = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL;
					tabChange(mRankingPeriodAll);
				} else {
					mRankingPeriodFriend = HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL;
					tabChange(mRankingPeriodFriend);
				}
				getScore(mRankingScope, HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL, RankingConstants.RANKING_LIST_START_INDEX);                                                   
			}
		});
		
		
		///////////////////////////////////////////////////////////////////////////////////////////
		// 주변 N개 랭킹 보기
		//////////////////////////////////////////////////////////////////////////////////////////
		mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.layout").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering around mode hides the my-ranking row and the list title; the next
				// getScore result shows them again.
				isAroundRanking = true;
				mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.layout").setVisibility(View.GONE);
				mRankingListView.findViewWithTag("hsp.ranking.detail.rankinglist.title.layout").setVisibility(View.GONE);
				
				// Picks the page-aligned block that contains myRanking. With a page count of 25
				// and a start index of 1: grade 37 gives 37/25*25+1 = 26. Grade 50 gives 51, and
				// since 50 is a multiple of 25 it drops back to 26. Grade 25 gives 26, then 1.
				int startIndex = (myRanking/RankingConstants.RANKING_PAGE_LIST_COUNT) * RankingConstants.RANKING_PAGE_LIST_COUNT + RankingConstants.RANKING_LIST_START_INDEX;
				// This is a row count, not a last grade: every caller passes queryScoresByScope a
				// starting grade and the number of rows to fetch.
				int endIndex = RankingConstants.RANKING_PAGE_LIST_MORE_COUNT;
				if (myRanking % RankingConstants.RANKING_PAGE_LIST_COUNT == 0) startIndex -= RankingConstants.RANKING_PAGE_LIST_COUNT;

				// Around-ranking mode replaces the list instead of extending it. RANKING_AROUND clears
				// the lists once the block's profiles arrive, so the old rows stay until then.
				getMoreScore(mRankingScope, getCurrentRankingPeriod(), startIndex, endIndex, RankingConstants.RANKING_AROUND);
			}
		});
		
        ///////////////////////////////////////////////////////////////////////////////////////////
		// 더보기 - 상단 버튼 클릭시 이전 랭킹 더보기
		//////////////////////////////////////////////////////////////////////////////////////////
		mRankingListView.findViewWithTag("hsp.social.list.header.more.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grade of the first row shown. If it lies within the first page, every grade
				// before it is fetched. Example with a page count of 25, a request size of 26 and
				// start 1: first grade 26 gives start 1 and 26 rows, and the last of those repeats
				// the shown first row and is dropped. First grade 10 gives start 1 and 9 rows.
				int currentindex = mRankingDetailListAdapter.getItem(0).getGrade();
				int startIndex = RankingConstants.RANKING_LIST_START_INDEX, endIndex = currentindex - startIndex;
				if (currentindex > RankingConstants.RANKING_PAGE_LIST_COUNT) {
					startIndex = currentindex - RankingConstants.RANKING_PAGE_LIST_COUNT; 
					endIndex = RankingConstants.RANKING_PAGE_LIST_MORE_COUNT;
				}
				getMoreScore(mRankingScope, getCurrentRankingPeriod(), startIndex, endIndex, RankingConstants.RANKING_PREVIOUS);
			}
		});

		///////////////////////////////////////////////////////////////////////////////////////////
		// 더보기 - 버튼 클릭시 더보기
		//////////////////////////////////////////////////////////////////////////////////////////
		mMoreButton.findViewWithTag("hsp.common.list.footer.button.more").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In around mode the request is always RANKING_PAGE_LIST_MORE_COUNT rows.
				// Otherwise it is the room left under the cap, limited to that size: with
				// maxRanking 100 and 90 rows shown, 10 rows are asked for.
				int endIndex = RankingConstants.RANKING_PAGE_LIST_MORE_COUNT;
				if (!isAroundRanking) {
					endIndex = (maxRanking > 0 ? maxRanking : RankingConstants.RANKING_MAX_LIST_COUNT) - mScoreList.size();
					if (endIndex > RankingConstants.RANKING_PAGE_LIST_MORE_COUNT) 
						endIndex = RankingConstants.RANKING_PAGE_LIST_MORE_COUNT;
				}
					
				// The next block starts one grade after the last row's grade.
				getMoreScore(mRankingScope, getCurrentRankingPeriod(),mRankingDetailListAdapter.getItem(mScoreList.size()-1).getGrade()+1, endIndex, RankingConstants.RANKING_NEXT);
			}
		});
		
		mRankingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told while the list is dragged or flung. On idle the flag is
				// cleared and notifyDataSetChanged rebinds the visible rows.
				switch (scrollState) {
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	            	mRankingDetailListAdapter.setIsScroll(false);
	            	mRankingDetailListAdapter.notifyDataSetChanged();
	                break;
	            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	            	mRankingDetailListAdapter.setIsScroll(true);
	                break;
	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	            	mRankingDetailListAdapter.setIsScroll(true);
	                break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});
	}
	
	/**
	 * Side effect: stores the grade in myRanking for the around-ranking click. An out-of-range
	 * grade shows the no-ranking text; any other grade shows the number followed by the grade
	 * suffix.
	 */
	private String getGrade(int grade) {
    	myRanking =  grade;
		return RankingUtil.IsOutOfRangeRankingGrade(grade)?ResourceUtil.getString("hsp.ranking.noranking"):grade + ResourceUtil.getString("hsp.ranking.grade");
    }

	/**
	 * Returns the period of the active scope. While mRankingScope is still null, this returns
	 * mRankingPeriodAll.
	 */
	private HSPRanking.HSPRankingPeriod getCurrentRankingPeriod() {
		HSPRanking.HSPRankingPeriod rankingPeriod = mRankingPeriodAll;
		
		if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_ALL) {
			rankingPeriod = mRankingPeriodAll;
		} else if (mRankingScope == HSPRanking.HSPRankingScope.HSP_RANKINGSCOPE_FRIEND) {
			rankingPeriod = mRankingPeriodFriend;
		}
		
		return rankingPeriod;
	}
	
    /**
     * Loads the first page for a scope and period and replaces the whole list with it. Every
     * caller passes RANKING_LIST_START_INDEX as startIndex.
     */
    private void getScore(HSPRanking.HSPRankingScope rankingScope, HSPRanking.HSPRankingPeriod rankingPeriod, int startIndex) {
    	DialogManager.showProgressDialog();
    	// Asks for RANKING_PAGE_LIST_MORE_COUNT rows, or maxRanking rows when a positive cap is
    	// smaller.
    	final int REQ_SIZE =  RankingConstants.RANKING_PAGE_LIST_MORE_COUNT;
    	int endIndex = REQ_SIZE;
    	if (maxRanking > 0 && maxRanking < REQ_SIZE) endIndex = maxRanking;
    	
		mRanking.queryScoresByScope(rankingScope, rankingPeriod, startIndex, endIndex, new HSPRanking.HSPQueryScoresByScopeCB() {
			@Override
			public void onScoresReceive(HSPScore myScore,  List<HSPScore> scores, HSPResult result) {
				if (result.isSuccess()) {
					((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.text.grade")).setText(getGrade(myScore.getGrade()) + " ");
					((TextView)mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.text.score")).setText(RankingUtil.formatRankingScore(myScore.getScore()) + mRankingUnit);
					mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.layout").setVisibility(View.VISIBLE);
					mRankingListView.findViewWithTag("hsp.ranking.detail.rankinglist.title.layout").setVisibility(View.VISIBLE);
					// The previous-page button is hidden because this list always begins at the
					// first grade.
					mRankingListView.findViewWithTag("hsp.social.list.header.more.button").setVisibility(View.GONE);

					// An out-of-range own grade disables the my-ranking row, so around mode cannot
					// start without a grade to centre on.
					if(RankingUtil.IsOutOfRangeRankingGrade(myScore.getGrade()))
					{
						mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.around.button").setVisibility(View.GONE);
						mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.layout").setClickable(false);
					}else{
						mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.around.button").setVisibility(View.VISIBLE);
						mRankingListView.findViewWithTag("hsp.ranking.detail.myranking.layout").setClickable(true);
					}
					
					isAddFooter = false;
					// A row beyond the page is a probe. If it arrives it is dropped and the footer
					// is wanted; for example, a request size of 26 that returns 26 rows keeps 25
					// and sets isAddFooter.
					if (scores.size() > REQ_SIZE - 1) {
						scores.remove(scores.size()-1);
						isAddFooter = true;
					}
					
					// Profiles are requested for the member numbers of the kept rows, in the same
					// order.
					List<Long> memberNoList = new ArrayList<Long>();
					for (HSPScore score : scores) {
						memberNoList.add(new Long(score.getMemberNo()));
					}
					
					HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
						public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) { 
							if (result.isSuccess()) {
								// The lists are replaced only here, after the profiles arrive. A
								// failed profile load leaves the previous rows on screen.
								mScoreList.clear();
								mProfileList.clear();
								
								mScoreList.addAll(scores);
								mProfileList.addAll(profiles);

								// A list already at the cap never shows the footer, even if the
								// probe row came back.
								if (maxRanking > 0) {
									if (mScoreList.size() >= maxRanking)
										isAddFooter = false;
								} else {
									if (mScoreList.size() >= RankingConstants.RANKING_MAX_LIST_COUNT)
										isAddFooter = false;
								}

								if (isAddFooter) {
									// Only mMoreButton is ever added as a footer, so a count of 0
									// or 1 tells whether it is present and keeps it from being
									// added twice.
									if (mRankingListView.getFooterViewsCount() == 0)
										mRankingListView.addFooterView(mMoreButton);
								} else {
									if (mRankingListView.getFooterViewsCount() == 1)
										mRankingListView.removeFooterView(mMoreButton);
								}
								
								mRankingDetailListAdapter.notifyDataSetChanged();
							} else {
								Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
								HSPResultUtil.showErrorAlertDialog(result);
								return;
							}
						}
					});
					// The dialog closes as soon as the scores arrive, while the profile load is
					// still pending.
					DialogManager.closeProgressDialog();
				} else {
					Log.w(TAG, "@@@@@> queryScoresByScope fail ::" + result);
					// A failed query shows an alert and changes nothing: the lists, footer and
					// header button stay as they were.
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
			}
		});
	}

    /**
     * Loads one more block and merges it according to moreDirection. startIndex is the first grade
     * and endIndex the number of rows to fetch.
     */
    private void getMoreScore(HSPRanking.HSPRankingScope rankingScope, HSPRanking.HSPRankingPeriod rankingPeriod, int startIndex, int endIndex, final int moreDirection) {
    	DialogManager.showProgressDialog();
		mRanking.queryScoresByScope(rankingScope, rankingPeriod, startIndex, endIndex, new HSPRanking.HSPQueryScoresByScopeCB() {
			@Override
			public void onScoresReceive(HSPScore myScore,  List<HSPScore> scores, HSPResult result) {
				if (result.isSuccess()) {

					isAddFooter = false;
					// Same probe rule as getScore: a 26th row is dropped and turns on the footer. A
					// prepended block's 26th row is the first row shown, so the footer stays as it is.
					if (scores.size() > RankingConstants.RANKING_PAGE_LIST_COUNT) {
						scores.remove(scores.size()-1);
						isAddFooter = true;
					}
					// For a prepended block, the footer keeps its current state, since the rows
					// after the list's end are unchanged.
					if (moreDirection == RankingConstants.RANKING_PREVIOUS) isAddFooter = mRankingListView.getFooterViewsCount() == 1;
					// Member numbers follow the kept rows in order, so the returned profiles can
					// be merged at the same positions.
					List<Long> memberNoList = new ArrayList<Long>();
					for (HSPScore score : scores) {
						memberNoList.add(new Long(score.getMemberNo()));
					}
					
					HSPProfile.loadProfiles(memberNoList, new HSPProfile.HSPLoadProfilesCB() {
						public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) { 
							if (result.isSuccess()) {
								boolean isAddHeader = false;

								// Direction codes: RANKING_PREVIOUS prepends an earlier block (header
								// button), RANKING_NEXT appends (footer button), and RANKING_AROUND
								// replaces the list with the around-ranking block.
								if (moreDirection == RankingConstants.RANKING_AROUND) {
									mScoreList.clear();
									mProfileList.clear();
								}
								if (moreDirection == RankingConstants.RANKING_NEXT || moreDirection == RankingConstants.RANKING_AROUND) {
									mScoreList.addAll(scores);
									mProfileList.addAll(profiles);
								} else if (moreDirection == RankingConstants.RANKING_PREVIOUS) {
									mScoreList.addAll(0, scores);
									mProfileList.addAll(0, profiles);							
								}
								// The previous-page button shows whenever the first row's grade is
								// past the first page. Example: an around block starting at grade
								// 26 with a page count of 25.
								if (mScoreList.get(0).getGrade() > RankingConstants.RANKING_PAGE_LIST_COUNT)
									isAddHeader = true;

								// Once the cap is reached, both more buttons are hidden, because
								// the list already holds every row allowed.
								if (maxRanking > 0) {
									if (mScoreList.size() >= maxRanking) {
										isAddFooter = false;
										isAddHeader = false;
									}
								} else {
									if (mScoreList.size() >= RankingConstants.RANKING_MAX_LIST_COUNT) {
										isAddFooter = false;
										isAddHeader = false;
									}
								}
								
								if (isAddFooter) {
									if (mRankingListView.getFooterViewsCount() == 0)
										mRankingListView.addFooterView(mMoreButton);
								} else {
									if (mRankingListView.getFooterViewsCount() == 1)
										mRankingListView.removeFooterView(mMoreButton);
								}
								
								// The header button is looked up by tag on every call and only
								// shown or hidden, never added or removed.
								if (isAddHeader)
									mRankingListView.findViewWithTag("hsp.social.list.header.more.button").setVisibility(View.VISIBLE);
								else
									mRankingListView.findViewWithTag("hsp.social.list.header.more.button").setVisibility(View.GONE);
								
								// Only after both lists and both buttons are settled is the
								// adapter told to redraw.
								mRankingDetailListAdapter.notifyDataSetChanged();
							} else {
								Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
								HSPResultUtil.showErrorAlertDialog(result);
								return;
							}
						}
					});
					DialogManager.closeProgressDialog();
				} else {
					Log.w(TAG, "@@@@@> queryScoresByScope fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
			}
		});
	}
}
