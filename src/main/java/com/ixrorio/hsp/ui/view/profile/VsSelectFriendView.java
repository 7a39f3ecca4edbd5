/*
 * Shows the user's followed members as a searchable list from which an opponent for a vs game is
 * picked. The constructor builds the layout, adds a search header above the list and hands three
 * shared collections to a FollowingListAdapter. onCreate starts a chain of callbacks: following
 * members, then their current game numbers, then their profiles, then loadGameData fetches the
 * games and refills the shared collections before refreshing the adapter. Typing toggles the
 * search button's state, and submitSearch checks the keyword and runs the adapter's filter.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.social.FollowingListAdapter;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vs게임을 위한 친구 선택 페이지
 * 
 */
public class VsSelectFriendView extends ContentViewContainer {
    private static final String TAG = "HSP VsSelectFriendView";
    
    /**
     * Root layout passed to setView; the list view and, through its header, the search widgets are
     * looked up from it.
     */
    private ViewGroup mMainView = null;

    private FollowingListAdapter mFriendSelectAdapter = null;
    private ListView mFriendListView = null;
    
    private EditText mSearchEditText = null;
    private Button mSearchButton = null;
    
    /**
     * These collections are only cleared and refilled, never reassigned, so the instances given to
     * the adapter in the constructor are the ones that change after loading.
     */
    private List<HSPProfile> mProfileList;
    /**
     * Maps a member number to the game number returned by queryCurrentGameNos; entries are only
     * added, and only when that query succeeds with a non-empty map.
     */
    private Map<Long, Integer> mOnlineMap;
    private List<HSPGame> mGameList;
    
    /**
     * Constructor
     */
    public VsSelectFriendView(HSPUiUri data) {
        super(data);
        
        Log.d(TAG, "VsSelectFriendView 생성자 호출!!!");
        
        mProfileList = new ArrayList<HSPProfile>();
        mOnlineMap = new HashMap<Long, Integer>();
        mGameList = new ArrayList<HSPGame>();
        
        // set main view
        mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_select_vs_friend_layout");

        // row layout
        int resId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
        
        // create adapters
        mFriendSelectAdapter = new FollowingListAdapter(ResourceUtil.getContext(), resId, data.getAction(), mProfileList, mGameList, mOnlineMap);
        mFriendListView = (ListView) mMainView.findViewWithTag("hsp.profile.select.vs.friendlist");
        
        // The search header is added before setAdapter, which older ListView versions require; it
        // takes list position 0, which is why loadGameData selects position 1.
        mFriendListView.addHeaderView(ResourceUtil.getLayout("hsp_social_list_search", mFriendListView, false));
        
        // add adapters
        mFriendListView.setAdapter(mFriendSelectAdapter);
        
        mFriendListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
        mFriendListView.setTextFilterEnabled(true);
        
        // 친구 검색 영역 UI 생성
        mSearchEditText = (EditText) mFriendListView.findViewWithTag("hsp.social.list.search.text");
        // The search field and button are looked up through the list view because they live in the
        // header layout inflated above, not directly in mMainView.
        mSearchEditText.setHint(ResourceUtil.getString("hsp.view.search.friendlist"));
        
        mSearchButton = (Button) mFriendListView.findViewWithTag("hsp.social.list.search.button");
        
        // Set Main View
        setView(mMainView);
        
        // 클릭 리스너 설정
        setClickListener();

        // Runs after the watcher is attached so that onTextChanged fires with empty text and the
        // search button starts in its disabled look.
        mSearchEditText.setText("");
        
    } // VsSelectFriendView(HSPUiUri data)

    @Override
    protected void onCreate() {
        // Starts the remote loading chain; the list stays empty until loadGameData's callback
        // succeeds.
        loadFollowing();
    }
    
    /**
     * 클릭 리스너 설정
     */
    private void setClickListener() {
        // 검색 입력 필드 Text 변경 리스너
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 입력된 문자열이 없다면 검색 버튼 비 활성화
                if (mSearchEditText.getText().length() == 0) {
                    // Reads the field's current text instead of the callback arguments; an empty
                    // field disables the button and swaps in the disabled colour and background.
                    mSearchButton.setEnabled(false);
                    mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
                    mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search_disable"));
                } else {
                    mSearchButton.setEnabled(true);
                    mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
                    mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search"));
                } // if
            } // onTextChanged(CharSequence s, int start, int before, int count)

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            } // beforeTextChanged(CharSequence s, int start, int count, int after)

            @Override
            public void afterTextChanged(Editable s) {
            } // afterTextChanged(Editable s)
        });
        
        // 입력 필드의 완료/엔터 키 클릭 리스너
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 완료 또는 엔터 키를 클릭하면 검색 실행
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch();
                }
                
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            } // onEditorAction(TextView v, int actionId, KeyEvent event)
        });
        
        // 검색 버튼 리스너
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 친구 목록 내 검색
                Log.d(TAG, "내 친구 목록내 검색!!!");
                
                submitSearch();
            } // onClick(View v)
        }); // 검색 버튼 클릭 리스너
    } // setClickListener()
    
    /**
     * 친구 검색
     */
    private void submitSearch() {
        // 검색 Text 가져오기
        String searchString = mSearchEditText.getText().toString();
        
        Log.d(TAG, "Search Friend Lsit : " + searchString);
        
        // search
        int inputTextLength = StringUtil.getTextByteLength(searchString);
        
        // This case can still occur because the Enter/DONE path reaches submitSearch even while
        // the button is disabled.
        if (inputTextLength == 0) { // 검색어가 없을 경우
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.search.empty.keyword.message"), 
                    null);
        } else if (inputTextLength > 50){ // 검색에 적합하지 않은 검색어 일 경우
            // Invalid 메세지 출력
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.alert.longkeyword.message"), null);
        } else { // 검색어가 제대로 있는 경우
            // Filtering is asynchronous; the listener receives the number of matching rows once
            // the adapter has published them.
            mFriendSelectAdapter.getFilter().filter(searchString, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    Log.d(TAG, "adapter.getCount() : " + count);
                    // 검색 결과가 없다면...
                    if (count == 0) {
                        // On zero matches an empty filter restores the full list before the
                        // not-found alert, so the user is not left looking at an empty list.
                        mFriendSelectAdapter.getFilter().filter("");
                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.search.notfound.message"), 
                                null);
                    }
                    
                    // 키보드가 남아 있으므로 Hide 함
                    DeviceController.hideKeyboard();
                }
            });
        } // if
        
        // 기존 텍스트를 전체 선택
        mSearchEditText.selectAll();
    } // submitSearch()
    
    /**
     * Following 멤버 목록을 읽음
     */
    private void loadFollowing(){
        DialogManager.showProgressDialog();
        
        // 팔로잉멤버 목록을 읽는다.
        HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> followingMembers, HSPResult result) {
                // Logged before the result check, so the list may be null or empty here on
                // failure.
                Log.d(TAG, "Following Member No : " + followingMembers);
                if (result.isSuccess()) {
                 // 팔로잉 멤버가 있어야 한다.
                    if (followingMembers.size() > 0) {
                        //Online여부를 확인
                        HSPProfile.queryCurrentGameNos(followingMembers, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(Map<Long, Integer> playingGameList, HSPResult result) {
                              //Online여부를 확인
                                if (result.isSuccess()) {
                                    if(playingGameList != null && playingGameList.size() > 0) {
                                        mOnlineMap.putAll(playingGameList);
                                    }
                                }
                                // Let's load profiles for following members
                                HSPProfile.loadProfiles(followingMembers, new HSPProfile.HSPLoadProfilesCB() {
                                    @Override
                                    public void onProfilesLoad(List<HSPProfile> profileList, HSPResult result) {
                                        if (result.isSuccess()) {
                                            // The progress dialog is closed here and reopened at
                                            // once by loadGameData for the game query.
                                            DialogManager.closeProgressDialog();
                                            loadGameData(profileList);
                                        } else {
                                            Log.w(TAG, "@@@@@> code["+ result.getCode() + "] " + result.getDetail());
                                            HSPResultUtil.showErrorAlertDialog(result);
                                        }
                                    } // onProfilesLoad(List<HSPProfile> profileList, HSPResult result)
                                }); // HSPProfile.loadProfiles(followingMembers, ...)
                            }
                        });
                    } else { // 팔로잉 멤버가 없으면 빈 목록으로 표시한다.
                        Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
                        
                        DialogManager.closeProgressDialog();
                        loadGameData(new ArrayList<HSPProfile>());
                    } // if
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                } 
            }
        });
    }
    
    /**
     * Collects the distinct recent-game numbers of the given profiles, loads those games and only
     * then publishes profiles and games together. For example, profiles whose recent games are 10,
     * 10 and 7 give gameNos [10, 7]. An empty profile list gives an empty gameNos list.
     */
    private void loadGameData(final List<HSPProfile> profiles) {
        DialogManager.showProgressDialog();
        
        List<Integer> gameNos = new ArrayList<Integer>();
        for (HSPProfile profile : profiles) {
            // The contains check keeps each game number once, so the game query is not repeated
            // for members playing the same game.
            if (!gameNos.contains(profile.getRecentPlayedGameNo())) {
                gameNos.add(profile.getRecentPlayedGameNo());
            }
        }
        
        HSPGame.loadGames(gameNos, new HSPGame.HSPLoadGamesCB() {
            @Override
            public void onGamesLoad(final List<HSPGame> gameList, HSPResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, ">>>> games count : " + gameList.size());
                    
                    // The shared lists are replaced only after the game load succeeds; on failure
                    // the previous contents stay on screen.
                    mProfileList.clear();
                    mProfileList.addAll(profiles);
                    
                    mGameList.clear();
                    mGameList.addAll(gameList);
                    
                    // Let's set the content of friend list
                    mFriendSelectAdapter.setAllItemList(mProfileList);
                    mFriendSelectAdapter.notifyDataSetChanged();
                    // Position 0 is the search header, so selecting 1 positions the list at the
                    // first friend row.
                    mFriendListView.setSelection(1);
                    
                    Log.d(TAG, "Friend List loadProfiles !!! ");
                    
                    DialogManager.closeProgressDialog();
                } else {
                    Log.w(TAG, "@@@@@> code[" + result.getCode() + "] " + result.getDetail());
                    // The progress dialog opened at the start of this method is not closed in this
                    // branch; only the error alert is shown.
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }
}
