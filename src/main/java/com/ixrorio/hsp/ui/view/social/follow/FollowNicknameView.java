/*
 * Lets the user search members by nickname and shows the matches in a list. The same search box
 * appears both as the list header and inside the empty view. The constructor wires both boxes
 * through setClickListener and calls loadFollowing, which loads up to 500 followed members'
 * profiles and then has setFollowingList build the adapter. No result list is shown until a search
 * succeeds. submitSearch checks the keyword, fetches matching member numbers, merges their current
 * game numbers into the online map, and replaces the previous results with their profiles, while
 * both boxes are kept showing the last submitted keyword.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FollowNicknameView extends ContentViewContainer {
    private static final String TAG = "HSP FollowNicknameView";
	
	// List
	private View mMainView;
	private ListView mListView;
	private LinearLayout mEmptyView;
	
	// Search ListView / EmptyList
	private EditText mListSearchEditText;
	private Button mListSearchButton;
	private EditText mEmptySearchEditText;
	private Button mEmptySearchButton;
	
	private List<HSPProfile> mProfileList;
	private List<HSPProfile> mFriendList;
	/**
	 * Maps a member number to a current game number; each search adds to it and it is never
	 * cleared.
	 */
	private Map<Long, Integer> mOnlineMap;
	
	private FollowAddAdapter mAdapter;
	
	public FollowNicknameView( HSPUiUri uri ) {
		super( uri );

		Log.d(TAG, "FollowNicknameView 생성자 호출!!!");
		
		mProfileList = new ArrayList<HSPProfile>();
		mFriendList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();
		
		mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_social_list_layout");
		this.setView(mMainView);
		
		mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
		// Two copies of one search layout are inflated, one as the list header and one at the top
		// of the empty view. Because of this, the same tags are looked up separately under each
		// parent below.
		mListView.addHeaderView( ResourceUtil.getLayout("hsp_social_list_search", mListView, false) );
		
		mListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		mListView.setTextFilterEnabled(true);
		
		// Empty View Setting
		mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
		mEmptyView.addView( ResourceUtil.getLayout("hsp_social_list_search", mEmptyView, false) , 0 );

		// The view starts on the empty view with the notice text; the list is shown only after a
		// search returns members.
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		( (TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata") ).setText(ResourceUtil.getString("hsp.social.follow.nickname.notice"));
		
		mListSearchEditText = (EditText)mListView.findViewWithTag("hsp.social.list.search.text");
		mListSearchEditText.setHint( ResourceUtil.getString("hsp.social.follow.nickname.search.hint") );
		mListSearchButton = (Button)mListView.findViewWithTag("hsp.social.list.search.button");

		mEmptySearchEditText = (EditText)mEmptyView.findViewWithTag("hsp.social.list.search.text");
		mEmptySearchEditText.setHint( ResourceUtil.getString("hsp.social.follow.nickname.search.hint") );
		mEmptySearchButton = (Button)mEmptyView.findViewWithTag("hsp.social.list.search.button");

		setClickListener();

		loadFollowing();
		
		// These are set after the watchers are attached, so onTextChanged runs with length 0 and
		// both search buttons start disabled.
		mListSearchEditText.setText("");
		mEmptySearchEditText.setText("");
	}
	
	@Override
	protected void onClose() {
		// The adapter is cleared only if loadFollowing has already created it.
		super.onClose();
		if(mAdapter != null){
			mAdapter.clearCache();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
		// Tapping the top bar scrolls back to the first row, which is the search header.
		mListView.setSelection(0);
	}
	
	private void setClickListener(){
		mListSearchEditText.addTextChangedListener( new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box greys out and disables its own button, and typing enables it again.
				// The empty-view box below does the same for its button.
				if( s.length() == 0 ){
					mListSearchButton.setEnabled(false);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search_disable"));
				}else{
					mListSearchButton.setEnabled(true);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search"));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Done on the soft keyboard or a hardware Enter key submits the search; returning
			    // false leaves the action to the default handling.
			    if(actionId == EditorInfo.IME_ACTION_DONE ||
			    	event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
			    	submitSearch( mListSearchEditText.getText().toString() );
			    }
			    return false;
			}
		});
		
		mEmptySearchEditText.addTextChangedListener( new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( s.length() == 0 ){
					mEmptySearchButton.setEnabled(false);
					mEmptySearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mEmptySearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search_disable"));
				}else{
					mEmptySearchButton.setEnabled(true);
					mEmptySearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mEmptySearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_btn_search"));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mEmptySearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if(actionId == EditorInfo.IME_ACTION_DONE ||
				    event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
			    	submitSearch( mEmptySearchEditText.getText().toString() );
			    }
			    return false;
			}
		});
		
		mListSearchButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch( mListSearchEditText.getText().toString() );
			}
		});
		
		mEmptySearchButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch( mEmptySearchEditText.getText().toString() );
			}
		});
	}

	
	private void submitSearch( String searchString ){
		Log.d(TAG, "Search NickName : " + searchString);
		
		// Length is measured by StringUtil.getTextByteLength. Only values from 4 to 50 pass; 0,
		// above 50 and 1 to 3 each get their own alert.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		
		// 공백 검증		
		if (inputTextLength == 0) {
			DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.view.search.empty.keyword.message" ), null );
		}
		
		// 최대 50 바이트
		else if( inputTextLength > 50 )
		{
			DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.social.alert.longkeyword.message" ), null );
		}
		
		// 최소 4 바이트
		else if( inputTextLength <= 3 )
		{
			DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.social.alert.shortkeyword.message" ), null );
		}
		
		else
		{
			// Only keywords that passed the length checks reach here, and the character check then
			// depends on the locale.
			if( HSPLocaleUtil.isJapan() )
			{
				// 일본은 특수문자 검사 안 함
				if ( StringUtil.isEmpty( searchString.trim() ) ) {
					// In this branch any characters are allowed, but a keyword made only of
					// whitespace is still rejected.
					DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.social.alert.noousekeyword.message" ), null );
					return;
				}
			}
			
			else
			{
				// 특수문자 검사
				Pattern p = Pattern.compile("[^a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]");
				// The pattern matches any single character that is not an ASCII letter, an ASCII
				// digit or in the listed Unicode ranges. One such character rejects the whole
				// keyword.
				Matcher m = p.matcher(searchString);
				if( m.find() )
				{
					DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.social.alert.noousekeyword.message" ), null );
					return;
				}
			}
			
			DialogManager.showProgressDialog();
			// Asks for 101 members from offset 0, so a result over the 100-row limit can be
			// detected.
			HSPSocial.queryMembersWithNickname(searchString, 0, 101, new HSPSocial.HSPQueryMembersWithNicknameCB() {
				public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
					Log.d(TAG, "Member No : " + memberNos);
					
					if(result.isSuccess()){
						if( memberNos.size() > 0 ){
							HSPProfile.queryCurrentGameNos( memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
								@Override
								public void onCurrentGameNosReceive( Map<Long, Integer> gameNoMap, HSPResult result ) {
									if(result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0){
										// A failed lookup only skips the online info; the profiles
										// are still loaded.
										mOnlineMap.putAll(gameNoMap);
									}
									
									HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
										@Override
										public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
											if(result.isSuccess()){
												// Each search replaces the previous results rather
												// than appending to them.
												mProfileList.clear();
												mProfileList.addAll(profiles);
												
												// Example: if 101 profiles come back, the list first
												// holds 101, the last is removed to leave 100, and
												// the limit notice is shown. Index profiles.size()-1
												// is valid here because mProfileList was just filled
												// from profiles alone.
												if (profiles.size() > 100)	// 최대 100개임을 알린다.
												{
													mProfileList.remove(profiles.size()-1);
													DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.nickname.search.notice.alert"), null);
												}
												
												mListView.setVisibility(View.VISIBLE);
												mEmptyView.setVisibility(View.GONE);
												
												Log.d(TAG, "검색 유저 숫자!! " + mProfileList.size());
												
												// 키보드 숨기기 
												DeviceController.hideKeyboard();
												
												// Refreshes the rows after mProfileList was
												// replaced; this depends on the adapter that
												// loadFollowing created.
												mAdapter.notifyDataSetChanged();
												
												DialogManager.closeProgressDialog();
											}
											else{
												Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
												HSPResultUtil.showErrorAlertDialog(result);				
											}
											
										}
									});			
								
									
								}
							});
						}
						else{
							// With no matches, the list is hidden behind the empty view and the
							// previous results stay in mProfileList.
							mListView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
							
							DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString( "hsp.view.search.notfound.message" ), null );
						}
					}
					else{
						Log.w(TAG, "@@@@@> queryMembersWithNickname fail ::" + result);
						HSPResultUtil.showErrorAlertDialog(result);				
					}
					
				}
			});
		}
		// This runs after every submit, valid or not, so both boxes show the same keyword with it
		// selected, and new typing replaces it.
		mListSearchEditText.setText(searchString);
		mListSearchEditText.selectAll();
		
		mEmptySearchEditText.setText(searchString);
		mEmptySearchEditText.selectAll();
	}
	
	private void loadFollowing(){
		DialogManager.showProgressDialog();

		// Fetches up to 500 followed member numbers from offset 0, then loads their profiles.
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(List<Long> memberNos, HSPResult result) {

				if(result.isSuccess()){
					if( memberNos.size() > 0 ){
						HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
							@Override
							public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
								if(result.isSuccess()){
									DialogManager.closeProgressDialog();	// 친구 유무와 상관없이 무조건 닫고 본다.
									
									setFollowingList(profiles);
								}
								else{
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
									HSPResultUtil.showErrorAlertDialog(result);				
									setFollowingList(new ArrayList<HSPProfile>());
								}
							}
						});
					}
					else{
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						// An empty following list still creates the adapter, so later searches
						// have something to notify. A failed load does the same.
						setFollowingList(new ArrayList<HSPProfile>());
						DialogManager.closeProgressDialog();
					}
				}
				else{
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);				
					setFollowingList(new ArrayList<HSPProfile>());
				}
				
			}
		});
		
	}
	
	private void setFollowingList( List<HSPProfile> profiles ){
		// Profiles are appended. Each path through loadFollowing calls this once, and each call
		// builds a new adapter over the current result list.
		mFriendList.addAll(profiles);
		
		int resId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
		mAdapter = new FollowAddAdapter(ResourceUtil.getContext(), resId, mProfileList, mFriendList, mOnlineMap);
		mListView.setAdapter(mAdapter);
	}
	
}
