/*
 * Shows the user's Twitter friends page by page, marking platform members and their online state.
 * onCreate verifies the Twitter session, or starts login on failure, and keeps the user's Twitter
 * id. It then calls getTwitterFriend, which loads up to 500 followed member numbers, their current
 * game numbers and their profiles. setSnsList pairs profiles with Twitter ids, fetches the user's
 * friend ids, takes the next 26 after those listed, and appends one FollowSns per friend to
 * mTwitterList, the adapter's list. setListData drops the 26th as a more-data probe and toggles
 * the empty view and More footer.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.sns.HSPTwitter;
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

public class FollowSnsTwitterView extends ContentViewContainer {
	
	private static final String TAG = "HSP FollowSnsTwitterView";
	
	/**
	 * Backing list shared with the adapter; it grows by one page per fetch, and its size is the
	 * offset of the next page.
	 */
	private List<FollowSns> mTwitterList;
	/**
	 * True when the last fetch produced more than 25 rows; when false the More footer is removed.
	 */
	private boolean mIsMoreData;
	/**
	 * The user's own Twitter id from verifyAuthentication, used to request the friend list; stays
	 * null if the callback returned no data.
	 */
	private String mMyId;
	/**
	 * Member number to current game number; entries are added by putAll on each fetch and read
	 * when a row is built, where a value above zero counts as in a game.
	 */
	private Map<Long, Integer> mOnlineMap;
	
	//Component
	private View mMainView;
	private ListView mListView;
	private LinearLayout mEmptyView;  
	private FollowSnsTwitterAdapter mAdapter;
	private View mMoreButton;
	/**
	 * Screen-name text in the list header; mTwitterEmptyTextView is its twin in the empty view,
	 * and both get the same text.
	 */
	private TextView mTwitterTextView;
	private TextView mTwitterEmptyTextView;
	

	public FollowSnsTwitterView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowSnsTwitterView 생성자 호출!!!");
		mTwitterList = new ArrayList<FollowSns>();
		mOnlineMap = new HashMap<Long, Integer>();
		
		mMainView = (LinearLayout)ResourceUtil.getLayout("hsp_social_list_layout");
		setView(mMainView);
		
		int layoutId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
		mAdapter = new FollowSnsTwitterAdapter(ResourceUtil.getContext(), layoutId, mTwitterList);
		mMoreButton = ResourceUtil.getLayout("hsp_common_list_footer_more", mListView, false);
		Drawable twitterDrawable = ResourceUtil.getDrawable("hsp_social_twitter_logo");
		mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
		//List ListView
		RelativeLayout layout = (RelativeLayout)ResourceUtil.getLayout("hsp_social_list_sns_header", mListView, false);
		// The header is added before setAdapter, as older ListView versions require.
		mListView.addHeaderView(layout);
		mListView.setAdapter(mAdapter);
		
		mListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		mListView.addFooterView(mMoreButton);
		
		((ImageView)mListView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(twitterDrawable);
		mTwitterTextView = (TextView)mListView.findViewWithTag("hso.social.list.sns.header.nickname");
		mTwitterTextView.setText( ResourceUtil.getString("hsp.social.follow.sns.twitter.screenname"));
		
		mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
		// Inserted at index 0 so the header sits above the no-data text.
		mEmptyView.addView(ResourceUtil.getLayout("hsp_social_list_sns_header", mEmptyView, false),0);
		((ImageView)mEmptyView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(twitterDrawable);
		mTwitterEmptyTextView = (TextView)mEmptyView.findViewWithTag("hso.social.list.sns.header.nickname" );
		mTwitterEmptyTextView.setText( ResourceUtil.getString("hsp.social.follow.sns.twitter.screenname"));
		((TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata")).setText( ResourceUtil.getString("hsp.social.follow.sns.twitter.nodata") );
		//more button
		mMoreButton.findViewWithTag("hsp.common.list.footer.button.more").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getTwitterFriend();
			}
		});
	}

	@Override
	protected void onCreate() {
		// 트위터 인증처리
		DialogManager.showProgressDialog();
		HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
			
			@Override
			public void onAuthenticationVerify(Map<String, Object> data, HSPResult result) {
				if(result.isSuccess()) {
					if(data != null){
						// Both headers show the screen name, and the id is kept for
						// requestFriendList.
						mTwitterTextView.setText(data.get("screen_name").toString());
						mTwitterEmptyTextView.setText(data.get("screen_name").toString());
						mMyId = data.get("id").toString();
					}else {
						Log.d(TAG, "data null !!");
					}
					DialogManager.closeProgressDialog();
					
					getTwitterFriend();
				} else {
					// 히스토리를 저장하지 않는다.
					FollowSnsTwitterView.this.getUiUri().setParameter("_history", "false");
					// On failure, login is started instead of loading friends, and this view loads
					// nothing further here.
					HSPTwitter.login(false, new HSPTwitter.HSPTwitterLoginCB() {
						@Override
						public void onLogin(HSPResult result) {
							DialogManager.closeProgressDialog();
							Log.d(TAG, "Twitter Login!! :: "+result);
						}
					});
				}
			}
		});
		
	}
	
	@Override
	protected void onTopBarPressed() {
		// Position 0 is the header row.
		mListView.setSelection(0);
	}
	
	private void getTwitterFriend(){ 
		//멤버 넘버 500개 씩 불러옴
		DialogManager.showProgressDialog();
		// Offset 0 and count 500 on every call, including More, so each page reloads the same
		// first 500 members.
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, final HSPResult result) {
				Log.d(TAG, "Follow Member No : "+ memberNos);
				if (result.isSuccess()) {
					final List<HSPProfile> tmpProfileList = new ArrayList<HSPProfile>();
					// An empty follow list skips the game-number and profile calls and goes
					// straight to setSnsList with no profiles, so Twitter friends still list as
					// non-members.
					if(memberNos.size()>0){
						HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB(){
								@Override
								public void onCurrentGameNosReceive(final Map<Long, Integer> gameNoMap, final HSPResult result) {
									// A failed game-number query is ignored; profiles still load
									// and those members then show offline.
									if(result.isSuccess()){
										if(gameNoMap != null && gameNoMap.size() >0){
											mOnlineMap.putAll(gameNoMap);
										}
									}
									// Profile Load
									HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB(){
												@Override
												public void onProfilesLoad(final List<HSPProfile> profiles, final HSPResult result){
													if(result.isSuccess()){
														tmpProfileList.addAll(profiles);
														DialogManager.closeProgressDialog();
														setSnsList(tmpProfileList);
													} else {
														Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
														HSPResultUtil.showErrorAlertDialog(result);
													}
												}
											});
									}
							});
					} else {
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						DialogManager.closeProgressDialog();
						setSnsList(tmpProfileList);
					}
				}else {
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
					// On failure nothing is listed and no alert is shown.
					DialogManager.closeProgressDialog();
				}
			}
		}); //사용자 팔로잉 멤버/멤버 아이디 받아오기 끝
	}

	/**
	 * Same prefix mapping as the adapter's: e.g. a code of 403 yields the duplicate-message alert,
	 * and codes without a 400, 401 or 403 prefix show the generic failure.
	 */
	private void showTwitterError(final String result){
		String message;
		if(result.startsWith("400")){
			message = ResourceUtil.getString("hsp.social.follow.sns.twitter.api.callover.alert");
		} else if(result.startsWith("401")){
			message = ResourceUtil.getString("hsp.social.follow.sns.twitter.auth.fail.alert");
		} else if(result.startsWith("403")){
			message = ResourceUtil.getString("hsp.social.follow.sns.twitter.message.duplicate.alert");
		}else {
			message = ResourceUtil.getString("hsp.social.follow.sns.twitter.send.fail.alert");
		}
    	DialogManager.showAlertDialogWithOkButton(message
				, null);
	}
	
	private void setSnsList(final List<HSPProfile> profiles){
		// 트위터 아이디 가져오기 
		DialogManager.showProgressDialog();
		// Asks for the Twitter ids of up to 500 followed members; memberNos and idpIds are read as
		// parallel lists.
		HSPSocial.queryFollowingMemberIDs(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER, 0, 500, new HSPSocial.HSPQueryFollowingMemberIDsCB() {
			@Override
			public void onMemberIDsReceive(final List<Long> memberNos, final List<String> idpIds, final HSPResult result) {
				if (result.isSuccess()) {
					final HashMap<String, HSPProfile> friendMap = new HashMap<String, HSPProfile>();
					
					// 프로파일 정보와 트위터ID Map 에 넣는다.
					for(int i=0;i<memberNos.size();i++){
						for(HSPProfile profile : profiles){
							if(memberNos.get(i) == profile.getMemberNo()){
								final String idpId = idpIds.get(i);
								Log.d(TAG, ">>>>TwitterList"+idpId+"::"+profile.getNickname());
								if(idpId != null){
									friendMap.put(idpId, profile);
								}
								break;
							}
						}
					}
					
					//친구아이디를 요청한다.
					HSPTwitter.requestFriendList(mMyId, new HSPTwitter.HSPTwitterRequestFriendListCB() {
						@Override
						public void onFriendListReceive(final List<Long> friendIds, final HSPResult result) {
							if (result.isSuccess()) {
								final List<Long>friendIdsList = new ArrayList<Long>();
								if(friendIds != null && friendIds.size() >0){
									//패이징
									for(int i=mTwitterList.size(); i<mTwitterList.size()+26; i++){
										if(friendIds.size() > i){
											friendIdsList.add(friendIds.get(i));
											Log.w(TAG, "followerIDs ==> "+String.valueOf(friendIds.get(i)));
										}
									}
								}
								
								//===================================================================
								// 친구들의 상세정보를 요청한다. 패이징된 아이디만 리턴해준다.
								//===================================================================
								HSPTwitter.requestFriendInfos(friendIdsList, new HSPTwitter.HSPTwitterRequestFriendInfosCB() {
									@Override
									public void onFriendInfosReceive(final List<Long> idArray
																	, final List<String> nameArray
																	, final List<String> imageUrlArray
																	, final HSPResult result) {
										if(result.isSuccess()){
											// 리스트들을 FollowSns 로 추가한다.
											int listCount = 0;
											// Index i of each returned array is read alongside
											// friendIdsList entry i, so all are taken to be in the
											// same order and at least as long.
											for(int i=0;i<friendIdsList.size();i++){
												final Long friendId = friendIdsList.get(i);
												final FollowSns friend = new FollowSns();
												
												// Long to string so the id matches the String keys
												// built from idpIds.
												final HSPProfile profile = friendMap.get(friendId.toString());
												if(profile!=null){
													// 게임 접속 중이고 온라인 노출을 허용한 경우 온라인
													final Integer gameNo = mOnlineMap.get(profile.getMemberNo());
													// Online only when in a game (game number above 0)
													// and the profile exposes online state; e.g. game
													// number 0 or exposure off shows offline.
													if(gameNo != null && gameNo > 0 && profile.isOnlineExposed()){
														friend.setOnline(true);
													} else {
														friend.setOnline(false);
													}
													// Only friends matched to a profile get a member
													// number here; the adapter shows invite for rows
													// whose member number is 0.
													friend.setMemberNo(profile.getMemberNo());
												} else {
													friend.setOnline(false);
												}   
												if(null != nameArray){
													friend.setNickName(nameArray.get(i));
												}
												
												if(null != idArray){
													friend.setSnsID(Long.toString(idArray.get(i)));
												
													listCount++;
												}
												

												if(null != imageUrlArray){
													friend.setImageUrl(imageUrlArray.get(i));
												}

												
												// Appended whether or not an id was returned; only
												// listCount reflects the ids.
												mTwitterList.add(friend);
												Log.d(TAG, "List ==>> "+friend.getSnsID() + " :: "+friend.getNickName());
											}
											
											// 데이터 셋팅
											setListData(listCount);
											DialogManager.closeProgressDialog();
										}else {
											if(null != result){
												Log.w(TAG, result.toString());
											}
											showTwitterError( String.valueOf(result.getCode()) );
										}
									}
								});//===================================================================
								// 상세정보 요청 끝
								//===================================================================
							} else {
								if(null != result){
									Log.w(TAG, result.toString());
								}
								showTwitterError( String.valueOf(result.getCode()) );
							}
						}
					});
				} else {
					Log.w(TAG, "@@@@@> queryFollowingMemberIDs fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	/**
	 * Example: 26 rows with ids gives 26 > 25, so the last appended row is removed and More stays;
	 * 10 gives mIsMoreData false and the footer is removed.
	 */
	private void setListData(final int dataCount){
		// 26 개씩 가져와서 25개가 넘으면 더 있는 것으로 보고 마지막 하나는 뺀다.
		if(dataCount > 25)
		{
			mTwitterList.remove(mTwitterList.size()-1);
			mIsMoreData = true;
		}else {
			mIsMoreData = false;
		}
		
		// The empty view, which carries its own header, replaces the list only when nothing has
		// been listed on any page.
		if(mTwitterList.size() == 0)
		{
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}

		// 더 가져올 데이터가 없으면 MoreButton 을 뗀다.
		if(!mIsMoreData) {
			mListView.removeFooterView(mMoreButton);
		}
		
		// Tells the adapter that mTwitterList changed so the new rows are drawn.
		mAdapter.notifyDataSetChanged();
	}

}
