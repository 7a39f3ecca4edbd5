/*
 * Shows a two-tab social screen: the user's followed members, which can be searched and are
 * sorted, and members recommended for the current game, each with its own empty-state panel. The
 * constructor inflates the layout, wires both list views to their adapters and picks the starting
 * tab from the URI's socialListType parameter, but no data is fetched until onCreate calls
 * tabChange. Each tab runs a chain of asynchronous calls under a progress dialog: member numbers,
 * then current game numbers for online state, then profiles, and for followings also game records
 * through loadGameData. Both adapters read the same mFollowingList, and each successful load ends
 * with exactly one of the two lists or two empty panels visible.
 */
package com.ixrorio.hsp.ui.view.social;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingListView extends ContentViewContainer {
	static private final String TAG = "HSP FollowingListView";
	
	/**
	 * Backs both list adapters. The following tab fills it with sorted followed profiles, and the
	 * recommend tab replaces its contents with recommended profiles. Each successful tab load
	 * refills it before making its own list visible.
	 */
	private List<HSPProfile> mFollowingList;
	/**
	 * Game records for the distinct recent game numbers of the followed profiles, handed to the
	 * following adapter alongside the profiles.
	 */
	private List<HSPGame> mGameList;
	/**
	 * Member number to current game number from queryCurrentGameNos, read by the following
	 * adapter. Entries are merged in with putAll, so entries from earlier loads stay.
	 */
	private Map<Long, Integer> mFollowingOnlineMap;
	/**
	 * Same role as mFollowingOnlineMap, for the recommend adapter.
	 */
	private Map<Long, Integer> mRecommendOnlineMap;
	private EditText mListSearchEditText;
	private Button mListSearchButton;

	private RelativeLayout mFollowingEmpty;
	private RelativeLayout mRecommendEmpty;

	private ToggleButton mFollowingToggleButton;
	private ToggleButton mRecommendToggleButton;
	
	private FollowingListAdapter mFollowingListAdapter; 
	private FollowingRecommendListAdapter mRecommendListAdapter;
	
	private ListView mFollowingListView;
	private ListView mRecommendListView;
	
	// 1: 친구목록 탭, 2: 추천친구 탭
	private int mCurrentTab = -1;
	private View mMainView;

	
	/**
	 * 친구목록 View 생성자
	 * @param uri
	 */
	public FollowingListView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG,"FollowingListView 생성자 호출!!!");
		// 변수 초기화
		mFollowingList = new ArrayList<HSPProfile>(); // 친구목록
		mGameList = new ArrayList<HSPGame>(); // 게임목록
		mFollowingOnlineMap = new HashMap<Long,Integer>(); // 친구목록 온라인여부
		mRecommendOnlineMap = new HashMap<Long,Integer>(); // 추천친구목록 온라인여부
		
		// MainView Load
		mMainView = (LinearLayout) ResourceUtil.getLayout("hsp_social_followinglist");
		setView(mMainView);

		// Tab Setting
		mFollowingToggleButton = (ToggleButton) mMainView.findViewWithTag("hsp.social.followinglist.tab.following");
		mRecommendToggleButton = (ToggleButton) mMainView.findViewWithTag("hsp.social.followinglist.tab.recommend");

		// One row layout id serves both lists.
		int resourceID = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
				
		// Following List Setting -------------------
		mFollowingListAdapter = new FollowingListAdapter(ResourceUtil.getContext(), resourceID, uri.getAction(), mFollowingList, mGameList, mFollowingOnlineMap);
		mFollowingListView = (ListView) mMainView.findViewWithTag("hsp.social.followinglist.followinglist"); // 친구 목록
		// Header and footer are added before setAdapter, which older Android versions require. The
		// search header becomes position 0, which is why the following list selects position 1,
		// not 0, elsewhere.
		mFollowingListView.addHeaderView(ResourceUtil.getLayout("hsp_social_list_search", mFollowingListView, false));
		mFollowingListView.addFooterView(ResourceUtil.getLayout("hsp_social_list_footer_button", mFollowingListView, false));
		mFollowingListView.setAdapter(mFollowingListAdapter); // 친구 어댑터 설정
		mFollowingListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		mFollowingListView.setTextFilterEnabled(true); // filter활성화
		
		// search view
		mListSearchEditText = (EditText) mFollowingListView.findViewWithTag("hsp.social.list.search.text"); // 검색어 입력창
		mListSearchEditText.setHint(ResourceUtil.getString("hsp.social.following.search.hint"));		
		// The search box and button live inside the header, so they are looked up from the list
		// view, not from the main view.
		mListSearchButton = (Button) mFollowingListView.findViewWithTag("hsp.social.list.search.button"); // 검색 버튼

		// Recommend List Setting -------------------
		mRecommendListAdapter = new FollowingRecommendListAdapter(ResourceUtil.getContext(), resourceID, mFollowingList, mRecommendOnlineMap);
		// This list gets no header or footer, so its first profile is position 0.
		mRecommendListView = (ListView) mMainView.findViewWithTag("hsp.social.followinglist.recommendlist"); // 추천친구 목록
		mRecommendListView.setAdapter(mRecommendListAdapter); // 추천 친구 어댑터 설정
		mRecommendListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		mRecommendListView.setTextFilterEnabled(true); // filter활성화

		// Empty View Setting -------------------
		mFollowingEmpty = (RelativeLayout) mMainView.findViewWithTag("hsp.social.followinglist.following.empty"); // Following Empty
		mRecommendEmpty = (RelativeLayout) mMainView.findViewWithTag("hsp.social.followinglist.recommend.empty"); // Recommend Empty

		// The empty panel reuses the footer layout: its button is relabelled to open the blocking
		// list, and its layout gets the empty background colour.
		final TextView followingEmptyButton = (TextView) mFollowingEmpty.findViewWithTag("hsp.social.list.footer.button"); // 차단목록 추가 버튼
		followingEmptyButton.setText(ResourceUtil.getString("hsp.social.button.addblockinglist"));
		mFollowingEmpty.findViewWithTag("hsp.social.list.footer.layout").setBackgroundColor(ResourceUtil.getColor("hsp.common.emptybackground"));

		// The footer inside the list carries the same label, and setClickListener gives it the
		// same target as the empty panel's button.
		final TextView followingButton = (TextView) mFollowingListView.findViewWithTag("hsp.social.list.footer.button"); // 차단목록 추가 버튼
		followingButton.setText(ResourceUtil.getString("hsp.social.button.addblockinglist"));
		
		// action
		String action = uri.getParameter("socialListType");
		// Any value other than recommendList, including a missing parameter, starts on the
		// following tab. The tab is only recorded here; it is loaded later in onCreate.
		if ("recommendList".equalsIgnoreCase(action)) {
			mCurrentTab = 2; 
		}
		else {
			mCurrentTab = 1;
		}
		
		// ClickListener Setting
		setClickListener();
		
		// 화면회전
		onRotate(DeviceController.getOrientation());
		
	}

	/* (non-Javadoc)
	 * @see com.ixrorio.hsp.ui.ContentViewContainer#onCreate()
	 * @desc ViewContainer Start 이후 동작
	 */
	protected void onCreate() {
		// Loads data for the tab chosen in the constructor. The toggle states are also set here,
		// not before.
		tabChange(mCurrentTab);
	}
	
	/* (non-Javadoc)
	 * @see com.ixrorio.hsp.ui.ContentViewContainer#onClose()
	 */
	protected void onClose() {
		super.onClose();
		// final clear
		if (mFollowingListAdapter != null) {
			// The null checks let this run even if an adapter was never created.
			mFollowingListAdapter.clearCache();
		}
		if (mRecommendListAdapter != null) {
			mRecommendListAdapter.clearCache();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ixrorio.hsp.ui.ContentViewContainer#onTopBarPressed()
	 * @desc ViewContainer Top Bar Click 이벤트 발생시 처리할 내용
	 */
	protected void onTopBarPressed() {
		if (mCurrentTab == 1) {
			 // Position 1 is the first profile row, because position 0 is the search header.
			 mFollowingListView.setSelection(1);
		}
		else if (mCurrentTab == 2) {
			 mRecommendListView.setSelection(0);
		}
	}

	/**
	 * @param clickType
	 * @desc 탭 이동시 실제로 변경되는 함수
	 */
	private void tabChange(int clickType) {
		// A value other than 1 or 2 is only stored. The active tab's button is made unclickable so
		// pressing it again does not reload, while the other button stays clickable for switching.
		mCurrentTab = clickType;
		if (mCurrentTab == 1) {
			mFollowingToggleButton.setClickable(false);
			mFollowingToggleButton.setChecked(true);
			mFollowingToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.white"));
			
			mRecommendToggleButton.setClickable(true);
			mRecommendToggleButton.setChecked(false);
			mRecommendToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.tab.selected"));
			
			// Closed in the loadProfiles callback or in the no-members branch. loadGameData opens
			// it again for the game request.
			DialogManager.showProgressDialog(); // 프로그래스바 시작 
			
			// queryFollowingMembers API 호출(친구목록얻기) -----------------------------------------------------------
			HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
				@Override
				public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
					Log.d(TAG,"Following Member No : "+ memberNos);
					
					// queryFollowingMembers API 성공
					if (result.isSuccess()) { 
						// 친구목록이 있는 경우
						if (memberNos.size() > 0) {
							// queryCurrentGameNos API 호출(친구목록의 온라인 여부, 게임 번호) -----------------------------------------------------------
							HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
								@Override
								public void onCurrentGameNosReceive(final Map<Long, Integer> gameNoMap, HSPResult result) {
									
									// queryCurrentGameNos API 성공
									if (result.isSuccess()) {
										// On success the online map is merged into the adapter's
										// map. On failure an error alert is shown, but profiles
										// still load and the same gameNoMap is still passed to
										// loadGameData, where the sort comparator checks for a
										// null map.
										if (gameNoMap != null && gameNoMap.size() > 0) {
											mFollowingOnlineMap.putAll(gameNoMap);
										}
									}
									// queryCurrentGameNos API 실패
									else {
										Log.w(TAG, "@@@@@> queryCurrentGameNos fail ::" + result);
										HSPResultUtil.showErrorAlertDialog(result);
									}
									
									// loadProfiles API (친구목록의 프로필 얻기) -----------------------------------------------------------
									HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
										@Override
										public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
											
											// Closed before loadGameData, which opens its own
											// dialog for the game request.
											DialogManager.closeProgressDialog();
											
											// loadProfiles API 성공
											if (result.isSuccess()) {
												// 프로필정보로 게임이미지를 가져오기 위한 API
												loadGameData(profiles, gameNoMap);
					  						}
											// loadProfiles API 실패
					  						else {
					  							Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
					  							HSPResultUtil.showErrorAlertDialog(result);
					  						}
										}
									});
								}
							});
						}
						// 친구목록이 없는 경우 Empty 화면
						else {
							DialogManager.closeProgressDialog();
							Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
							Log.d(TAG,"친구 없음");
							
	  						// With no followed members, only the following empty panel shows, and
	  						// mFollowingList keeps what it held before.
	  						mFollowingEmpty.setVisibility(View.VISIBLE); 
	  						mRecommendEmpty.setVisibility(View.GONE);
			  				mFollowingListView.setVisibility(View.GONE);
			  				mRecommendListView.setVisibility(View.GONE);
						}
  					} 
					// queryFollowingMembers API 실패
					else {
  						Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
  						HSPResultUtil.showErrorAlertDialog(result);
  					}
				}
			});
	
		} else if (mCurrentTab == 2) {
			// 키보드 감춤
			DeviceController.hideKeyboard();
			
			// Mirrors the following tab's toggle handling with the two buttons' roles swapped.
			mFollowingToggleButton.setClickable(true);
			mFollowingToggleButton.setChecked(false);
			mFollowingToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.tab.selected"));
			
			mRecommendToggleButton.setClickable(false);
			mRecommendToggleButton.setChecked(true);
			mRecommendToggleButton.setTextColor(ResourceUtil.getColor("hsp.common.white"));
			
		    // Closed in the loadProfiles callback or when the recommendation query fails.
		    DialogManager.showProgressDialog();
			
		    // queryMembersRecommended API 호출(추천친구 목록 얻기) ---------------------------------------------------
			HSPSocial.queryMembersRecommended(HSPCore.getInstance().getGameNo(), 0, 500, new HSPSocial.HSPQueryMembersRecommendedCB() {
				@Override
				public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
					Log.d(TAG,"Recommend Game NO!!! "+HSPCore.getInstance().getGameNo());
					
					// queryMembersRecommended API 성공
					if (result.isSuccess()) {
						// queryCurrentGameNos API 호출(추천친구목록의 온라인여부, 접근게임 번호) ---------------------------------------------------
						HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
							@Override
							public void onCurrentGameNosReceive(Map<Long, Integer> onlineMap, HSPResult result) {
								// queryCurrentGameNos API 성공
								if (result.isSuccess()) { 
									// On this tab a failed queryCurrentGameNos is not reported.
									// Profiles load anyway with whatever the map already held.
									if (onlineMap != null && onlineMap.size() > 0) {
										mRecommendOnlineMap.putAll(onlineMap);
									}
								}

								// loadProfiles API 호출(추천친구 프로필 얻기) ---------------------------------------------------
								HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
									@Override
									public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {

										DialogManager.closeProgressDialog();

										// loadProfiles API 성공
										if (result.isSuccess()) {
											// Replaces the shared list's contents. The following
											// adapter sees the same list, but its view is hidden
											// by the branches below.
											mFollowingList.clear();
											mFollowingList.addAll(profiles);
											
											// 화면 변화
											mRecommendListAdapter.notifyDataSetChanged();
											
											// 추천친구 목록이 없는 경우에 Empty
											if (mFollowingList.size() == 0 ) {
												// An empty result shows only the recommend empty
												// panel.
												mFollowingEmpty.setVisibility(View.GONE);
												mRecommendEmpty.setVisibility(View.VISIBLE);
												mFollowingListView.setVisibility(View.GONE);
												mRecommendListView.setVisibility(View.GONE);
											} 
											// 추천친구 목록이 있는 경우
											else {
												mFollowingEmpty.setVisibility(View.GONE);
												mRecommendEmpty.setVisibility(View.GONE);
												
												mFollowingListView.setVisibility(View.GONE);
												mRecommendListView.setVisibility(View.VISIBLE);
											}
											
											Log.d(TAG,"Recommend loadProfiles !!! ");
										}
										// loadProfiles API 실패
										else {
											Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});						
							}
						});
					} 
					// queryMembersRecommended API 실패
					else {
						DialogManager.closeProgressDialog();
						Log.w(TAG, "@@@@@> queryMembersRecommended fail ::" + result);
	  					HSPResultUtil.showErrorAlertDialog(result);
					}
				}
			});
		}
	}
	
	/**
	 * @desc 입력기능 설정 
	 */
	private void setClickListener() {
		
		// Following Selected Mode ----------------------------------------
		mFollowingToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press reruns that tab's full load chain.
				tabChange(1);
			}
		});

		// following Search 설정   -----------------------------
		mListSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// 검색어 유무에 따라 검색 버튼 활성화
				if (mListSearchEditText.getText().length() == 0) {
					// An empty box disables the button and switches it to the disabled colour and
					// drawable; any text re-enables it. Clearing the box in loadGameData also goes
					// through this path.
					mListSearchButton.setEnabled(false);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search_disable"));
					
				} else {
					mListSearchButton.setEnabled(true);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
		// search submit
		mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the IME done action or on an Enter key event. The event is null for
				// plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
					submitSearch();
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
        
        
		// search button
		mListSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"내 친구 목록내 검색!!!");
				submitSearch();
			}
		});
		
		// Recommend Selected Mode ----------------------------------------
		mRecommendToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabChange(2);
			}
		});

		// 친구추가 버튼 -follow ---------------------------------------
		// 친구추가 버튼 callback
		mMainView.findViewWithTag("hsp.social.followinglist.tab.follow.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"친구추가!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow"));
			}
		});
        
		// following empty - button
		mFollowingEmpty.findViewWithTag("hsp.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"Empty 차단목록!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.blockinglist"));
			}
		});
        
		
		// following list - button
		mFollowingListView.findViewWithTag("hsp.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"MyList 차단목록!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.blockinglist"));				
			}
		});
        
		// 스크롤시 통신 최소화 --------------------------------------
		mFollowingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				//화면이 정지하고 있을때
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the adapter's scroll flag is cleared and the rows are
					// redrawn. Touch scrolling and flinging both set the flag.
					mFollowingListAdapter.setIsScroll(false);
					mFollowingListAdapter.notifyDataSetChanged();
					break;
				// 수동으로 스크롤 하기 시작할 때, 손을 떼는 즉시 movment가 선언된다.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mFollowingListAdapter.setIsScroll(true);
					break;
				// 화면이 손이 떨어진 상태에서 움직이고 있을 때 (손으로 밀어올리는 제스춰)
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mFollowingListAdapter.setIsScroll(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	        });
        
		
		// recommend 스크롤시 통신 최소화 --------------------------------------
		mRecommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				//화면이 정지하고 있을때
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Same flag handling as the following list, applied to the recommend adapter.
					mRecommendListAdapter.setIsScroll(false);
					mRecommendListAdapter.notifyDataSetChanged();
					break;
				// 수동으로 스크롤 하기 시작할 때, 손을 떼는 즉시 movment가 선언된다.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mRecommendListAdapter.setIsScroll(true);
					break;
				// 화면이 손이 떨어진 상태에서 움직이고 있을 때 (손으로 밀어올리는 제스춰)
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mRecommendListAdapter.setIsScroll(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	        });
        
	}
	
	/**
	 * @desc 검색버튼 동작
	 */
	private void submitSearch() {

		// Whatever the outcome, including either alert, the box's text is selected at the end so
		// the next typed text replaces the old query.
		String searchString = mListSearchEditText.getText().toString();
		Log.d(TAG,"Search Friend Lsit : "+searchString);
		
		// StringUtil measures the length in bytes, so the 50 limit counts bytes, not characters.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		// Warning : 검색어를 입력하세요.
		if (inputTextLength == 0) { 
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.search.empty.keyword.message"), null);
		}
		// Warning : 검색어는 50바이트 까지만 가능합니다. 
		else if (inputTextLength > 50) { 
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.alert.longkeyword.message"), null);
		} 
		// ListView 처리
		else {
			// 필터 완료 후 키보드 감춤
			Filter.FilterListener listener = new Filter.FilterListener() {
				// Runs when the asynchronous filter finishes, with count being the number of rows
				// it matched.
				public void onFilterComplete(int count) {
					Log.d(TAG, "adapter.getCount() : " + count);
					if (count == 0) {
						// 검색된 것이 없을 경우 처리
						mFollowingListAdapter.getFilter().filter("");
						DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.search.notfound.message"), null);
					}
					DeviceController.hideKeyboard();
				}
			};
			mFollowingListAdapter.getFilter().filter(searchString, listener);	
		}
		// 검색어 쓰고 있는 오른쪽으로 글쓸때 불편함을 해소하기 위한 처리
		mListSearchEditText.selectAll(); 
	}
	
	/**
	 * 프로필의 최근 게임 정보를 불러와 친구목록을 표시
	 * @param profiles
	 * @param onlineMap
	 */
	private void loadGameData(final List<HSPProfile> profiles, final Map<Long, Integer> onlineMap) {
		// Null or empty profiles skip the game request and show the following empty panel.
		if (profiles != null && profiles.size() > 0) {
			DialogManager.showProgressDialog();
			
			// Each distinct recent game number is collected once; for example, recent games 7, 7,
			// 3 give [7, 3] for loadGames.
			List<Integer> gameIDList = new ArrayList<Integer>();
			for (HSPProfile profile : profiles) {
				if (!gameIDList.contains(profile.getRecentPlayedGameNo())) {
					gameIDList.add(profile.getRecentPlayedGameNo());
				}
			}
			
			// gameresource load API 호출(게임이미지정보 얻기)------------------------------------------------
			HSPGame.loadGames(gameIDList, new HSPGame.HSPLoadGamesCB() {
				
				@Override
				public void onGamesLoad(List<HSPGame> games, HSPResult result) {
					if (result.isSuccess()) {
						Log.d(TAG, ">>>> games count : " + games.size());
						
						DialogManager.closeProgressDialog();
						// Clearing the search text also disables the search button through the
						// text watcher.
						mListSearchEditText.setText(""); // 검색어 필드 클리어
						mFollowingList.clear();
						mGameList.clear();
						
						// Sorts the profiles in place before they are copied into the shared list.
						sortProfileList(profiles, onlineMap);

						mFollowingList.addAll(profiles);
						mGameList.addAll(games);
						// The adapter receives the live mFollowingList as its backup list, not a
						// copy made here.
						mFollowingListAdapter.setAllItemList(mFollowingList); // BackUp List borrow

						mFollowingListAdapter.notifyDataSetChanged();
						if (mFollowingList.size() == 0 ) {
							mFollowingEmpty.setVisibility(View.VISIBLE); 
							mRecommendEmpty.setVisibility(View.GONE);
							mFollowingListView.setVisibility(View.GONE);
							mRecommendListView.setVisibility(View.GONE);
						} else {
							mFollowingEmpty.setVisibility(View.GONE);
							mRecommendEmpty.setVisibility(View.GONE);
							// Position 1 steps past the search header to the first profile.
							mFollowingListView.setSelection(1); // focus
							mFollowingListView.setVisibility(View.VISIBLE);
							mRecommendListView.setVisibility(View.GONE);
						}
						Log.d(TAG,"Friend List loadProfiles !!! ");
					} else {
						// loadGames fail (실패처리)
						HSPResultUtil.showErrorAlertDialog(result);
						Log.w(TAG, "@@@@@> loadGames fail ::" + result);
					}
				}
			});

		} else {
			// 친구가 없음
			if(profiles!=null){
				Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> no Friend!! not Load GameData :: " + profiles.size());	
			}
			// Clears the shared list so no earlier profiles remain behind the empty panel.
			mFollowingList.clear();
			mFollowingEmpty.setVisibility(View.VISIBLE); 
			mRecommendEmpty.setVisibility(View.GONE);
			mFollowingListView.setVisibility(View.GONE);
			mRecommendListView.setVisibility(View.GONE);
		}
	}
	
	protected void onRotate(int orientation) {
		super.onRotate(orientation);
		
		// Only the following empty panel's top padding depends on orientation: 46.23 dp in
		// portrait, 30.64 dp otherwise, converted to pixels by BitmapUtil.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mFollowingEmpty.setPadding(0, BitmapUtil.dipToPx(46.23f), 0, 0);
		} else {
			mFollowingEmpty.setPadding(0, BitmapUtil.dipToPx(30.64f), 0, 0);
		}
	}

	/**
	 * 같은 게임 친구를 앞에 두고, 온라인 여부와 최근 로그인 순으로 정렬
	 * @param profiles
	 * @param onlineMap
	 */
	private void sortProfileList(List<HSPProfile> profiles, final Map<Long, Integer> onlineMap) {
		// Null profiles are only logged. Example: A is same game, offline, login 100; B is same
		// game, online, login 50; C is another game, online, login 200; D is another game,
		// offline, no login date. The first sort gives D, C, A, B; the split gives [A, B] and [D,
		// C]; the second sort gives [B, A] and [C, D]; the result is B, A, C, D.
		if (profiles != null) {
			Log.d(TAG, "profiles Sorting::::::::::::::::::::::::::::::");
			// 1차 정렬
			Comparator<HSPProfile> defaultComparator = new Comparator<HSPProfile>() {

				public int compare(HSPProfile profile1, HSPProfile profile2) {
					
					// A missing last-login date counts as Long.MAX_VALUE, so it sorts as the most
					// recent.
					long loginTime1 = Long.MAX_VALUE;
					long loginTime2 = Long.MAX_VALUE;
					if (profile1.getLastLoginDate() != null) {
						loginTime1 = profile1.getLastLoginDate().getTime();
					}
					
					if (profile2.getLastLoginDate() != null) {
						loginTime2 = profile2.getLastLoginDate().getTime();
					}
					
					// Descending order: the later login returns -1 and comes first, so 200 sorts
					// ahead of 100.
					return loginTime1 > loginTime2 ? -1: (loginTime1 < loginTime2 ? 1 : 0);
				}
			};
			// This first pass fixes the order that offline members keep. The second comparator
			// returns 0 for two offline profiles, and Collections.sort is stable.
			Collections.sort(profiles, defaultComparator);
			
			
			//  2차 정렬
			List<HSPProfile> sameGameList = new ArrayList<HSPProfile>();
			List<HSPProfile> etcGameList = new ArrayList<HSPProfile>();
			
			for (HSPProfile profile : profiles) {
				// Same game means the recent played game number equals HSPCore's current game
				// number.
				if(profile.getRecentPlayedGameNo() == HSPCore.getInstance().getGameNo()){
					sameGameList.add(profile);
				}
				else{
					etcGameList.add(profile);
				}
			}
			
			
			Comparator<HSPProfile> followingComparator = new Comparator<HSPProfile>() {

				public int compare(HSPProfile profile1, HSPProfile profile2) {
					
					int returnValue = 0;
					
					long loginTime1 = Long.MAX_VALUE;
					long loginTime2 = Long.MAX_VALUE;
					if (profile1.getLastLoginDate() != null) {
						loginTime1 = profile1.getLastLoginDate().getTime();
					}
					
					if (profile2.getLastLoginDate() != null) {
						loginTime2 = profile2.getLastLoginDate().getTime();
					}
					
					boolean isOnline1 = false, isOnline2 = false;
					// A member counts as online when the map holds a number above zero for them; a
					// null map makes everyone offline.
					Integer gameNo1 = onlineMap != null ? onlineMap.get(profile1.getMemberNo()) : null;
					if (gameNo1 != null && gameNo1 > 0) {
						isOnline1 = true;
					}
					
					Integer gameNo2 = onlineMap != null ? onlineMap.get(profile2.getMemberNo()) : null;
					if (gameNo2 != null && gameNo2 > 0) {
						isOnline2 = true;
					}
					
					// Online comes before offline, two online members go by later login first, and
					// two offline members compare equal.
					if (isOnline1) {
						if (isOnline2) {
							// 양쪽 온라인
							if (loginTime1 > loginTime2) {
								returnValue = -1;
							} else if (loginTime1 < loginTime2) {
								returnValue = 1;
							}
						} else {
							// item1 온라인...최상위
							returnValue = -1;
						}
					} else if (isOnline2) {
						// item2 온라인...최상위
						returnValue = 1;
					}
					return returnValue;
				}
			};
			
			// Each group is sorted on its own, so same-game members stay ahead whatever their
			// online state.
			Collections.sort(sameGameList, followingComparator);
			Collections.sort(etcGameList, followingComparator);
			
			// 정렬된 리스트 저장
			profiles.clear();
			// The caller's list is rewritten in place, with the same-game group first.
			profiles.addAll(sameGameList);
			profiles.addAll(etcGameList);
			
		} else {
			Log.d(TAG, "profiles Empty!!!!! ");
		}
	}

}
