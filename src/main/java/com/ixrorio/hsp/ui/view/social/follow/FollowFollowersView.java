/*
 * Shows the members who follow the user, 25 at a time, with a footer button that fetches the next
 * page. The constructor builds the list and empty views and then calls loadFollowing, which
 * fetches up to 500 followed member numbers and then their profiles. setFollowingList stores those
 * profiles, builds the adapter over the follower, followed and online collections, and only then
 * asks for the first follower page. Each page in getFollowersList runs in three steps: member
 * numbers, then current game numbers merged into the online map, then profiles appended to the
 * list. After that it shows either the list or the empty view and updates the footer.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowFollowersView extends ContentViewContainer {
    private static final String TAG = "HSP FollowFollowersView";

	// List
	private View mMainView;
	private ListView mListView;
	private LinearLayout mEmptyView;
	
	// Footer Button
	private View mMoreButton;
	
	// Data 관련 
	private List<HSPProfile> mProfileList;
	private List<HSPProfile> mFriendList;
	/**
	 * Maps a member number to a current game number. It is merged from every page's lookup and
	 * never cleared.
	 */
	private Map<Long, Integer> mOnlineMap;
	
	private FollowAddAdapter mAdapter;
	/**
	 * True when the last page came back with the extra 26th id, which means more followers remain.
	 */
	private boolean mIsMoreData;
	
	public FollowFollowersView( HSPUiUri uri ) {
		super( uri );

		Log.d(TAG, "FollowFollowersView 생성자 호출!!!");
		
		mProfileList = new ArrayList<HSPProfile>();
		mFriendList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();
		
		mIsMoreData = false;
		
		mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_social_list_layout");
		this.setView(mMainView);

		// List View Setting
		mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
		
		mMoreButton = ResourceUtil.getLayout("hsp_common_list_footer_more");
		mListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		// The footer is added before any adapter is set; getFollowersList removes it once a page
		// reports no more data.
		mListView.addFooterView(mMoreButton);
		
		
		// Empty View Setting
		mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
		( (TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata") ).setText(ResourceUtil.getString("hsp.social.follow.follower.nodata"));
		
		setClickListener();
		
		loadFollowing();
	}
	
	@Override
	protected void onClose() {
		super.onClose();
		// The adapter exists only after loadFollowing has reached setFollowingList, so closing
		// earlier skips the cache clear.
		if(mAdapter != null){
			mAdapter.clearCache();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
		mListView.setSelection(0);
	}
	
	private void setClickListener(){
		
		mMoreButton.findViewWithTag("hsp.common.list.footer.button.more").setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFollowersList();
			}
		});
	}

	private void loadFollowing(){
		DialogManager.showProgressDialog();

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
								}
							}
						});
					}
					else{
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						DialogManager.closeProgressDialog();
						setFollowingList(new ArrayList<HSPProfile>());
					}
				}
				else{
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);				
				}
				
			}
		});
		
	}
	
	/*
	 * 팔로워 리스트 쌓기.
	 * Online 유저 정보도 쌓는다. 
	 */
	private void getFollowersList() {
		
		DialogManager.showProgressDialog();
		
		// The offset is the number of profiles already shown. One more than the 25-row page is
		// requested, so a further page can be detected without another call.
		HSPSocial.queryFollowers(mProfileList.size(), 26, new HSPSocial.HSPQueryFollowersCB() {

			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
				Log.d(TAG, "Follower Member No : " + memberNos + "::" + memberNos.size() );
				
				// Example: if 26 ids come back, the 26th is dropped, 25 are loaded and mIsMoreData
				// is true. If 25 or fewer come back, all are kept and the end is marked. This runs
				// before the success check.
				if(memberNos.size() > 25){
					memberNos.remove(memberNos.size()-1);	// 26번째 data는 더보기 체크용...
					mIsMoreData = true;
				}
				else{
					mIsMoreData = false;
				}
				
				if(result.isSuccess()){
					HSPProfile.queryCurrentGameNos( memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
						
						@Override
						public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
							// A failed or empty game-number lookup does not stop the page; the
							// profiles are still loaded, just without online info for these
							// members.
							if(result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0){
								mOnlineMap.putAll(gameNoMap);
							}
							
							HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
								@Override
								public void onProfilesLoad( List<HSPProfile> profiles, HSPResult result) {
									if(result.isSuccess()){
										mProfileList.addAll( profiles );
										// Profiles are appended, so the next page's offset,
										// mProfileList.size(), moves forward by the number added.
										mAdapter.notifyDataSetChanged();
										
										Log.d(TAG, "Friend List loadProfiles !!! ");
										// option setting
										if(mAdapter.getCount() == 0){
											mListView.setVisibility(View.GONE);
											mEmptyView.setVisibility(View.VISIBLE);
										}
										else{
											mListView.setVisibility(View.VISIBLE);
											mEmptyView.setVisibility(View.GONE);
										}
										
										// Once removed, the footer is never added back, so no
										// further page can be requested from this view.
										if( !mIsMoreData ){
											mListView.removeFooterView(mMoreButton);
										}
										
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
					Log.w(TAG, "@@@@@> queryFollowers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);				
				}
				
			}
		});
	}

	
	private void setFollowingList( List<HSPProfile> profiles ){
		mFriendList.addAll(profiles);
		
		int resId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
		mAdapter = new FollowAddAdapter(ResourceUtil.getContext(), resId, mProfileList, mFriendList, mOnlineMap);
		mListView.setAdapter(mAdapter);
		
		// This must come after setAdapter, because the follower callbacks call
		// mAdapter.notifyDataSetChanged.
		getFollowersList();
	}
}
