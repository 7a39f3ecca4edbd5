/*
 * Shows the user's own linked social-network accounts as a list and lets each one be linked or
 * unlinked. The constructor installs the layout and calls showView, which loads the own profile,
 * then its detailed profile, and passes that to loadSnsProfile. loadSnsProfile rebuilds the rows
 * as unlinked, binds them through ItemListAdapter, then asks each service to verify its session;
 * each answer marks the matching row linked via setSnsItem. Row positions depend on
 * HSPLocaleUtil.isKorea(), which adds a me2day row first and shifts the others down by one. A
 * successful login from a row's button calls showView again to rebuild everything.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.sns.HSPFacebook;
import com.ixrorio.hsp.sns.HSPMe2day;
import com.ixrorio.hsp.sns.HSPTwitter;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 마이프로파일 - SNS 목록 화면입니다.
 * 
 */
public class MyProfileSnsView extends ContentViewContainer {
	
	/**
	 * Row models backing the adapter; the same list object is handed to ItemListAdapter, so edits
	 * here appear once notifyDataSetChanged is called.
	 */
	private List<SnsItem> mSnsItemList = new ArrayList<SnsItem>();
	
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil
			.getLayout("hsp_profile_myprofile_sns_list");
	
	/**
	 * Looked up inside mMainView by tag, which works because Java runs field initialisers in
	 * declaration order and mMainView is set first.
	 */
	private final ListView mListView = (ListView)mMainView.findViewWithTag("hsp.profile.myprofile.sns.list");
	
	/**
	 * These titles also serve as row keys: the click handler compares a row's title against them
	 * to choose which service to call.
	 */
	private final String mMe2dayTitle = ResourceUtil.getString("hsp.profile.myprofile.detail.me2day.title");
	private final String mTwitterTitle = ResourceUtil.getString("hsp.profile.myprofile.detail.twitter.title");
	private final String mFacebookTitle = ResourceUtil.getString("hsp.profile.myprofile.detail.facebook.title");
	
	/**
	 * Created in loadSnsProfile; setSnsItem calls notifyDataSetChanged on it, so it has to exist
	 * before any verify callback arrives.
	 */
	private ArrayAdapter<SnsItem> mAdapter;
	
	public MyProfileSnsView(HSPUiUri uri) {
		super(uri);
		
		// set main view
		this.setView(mMainView);
		
		// Loading starts in the constructor, so the screen begins fetching as soon as it is built.
		showView();
	}
	
	/**
	 * SNS 연결 상태를 보여주는 화면을 로딩한다.
	 * 
	 */
	private void showView(){
		// Closed only when the detailed profile loads; on either failure path an error alert is
		// shown instead.
		DialogManager.showProgressDialog();
		
		// Two steps in sequence: loadDetailedProfile is called on the returned own-profile object,
		// so it can only run after this load succeeds.
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
				if(result.isSuccess()){
					myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
						
						public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
							if(result.isSuccess()){
								loadSnsProfile(detailedProfile);
								
								DialogManager.closeProgressDialog();
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	/**
	 * SNS에 로그인이 되어 있는 경우 닉네임과 함께 SNS 연결상태를 리스트뷰에 표시한다.
	 * 
	 * @param detailedProfile
	 *            로그인된 사용자의 상세 프로필
	 */
	private void loadSnsProfile(final HSPDetailedProfile detailedProfile){
		// SnsItem 초기화
		mSnsItemList.clear();
		//me2day
		if(HSPLocaleUtil.isKorea()){
			// Added first so that in Korea me2day is index 0, Twitter 1 and Facebook 2; elsewhere
			// Twitter is 0 and Facebook 1. Every later get(index) depends on this order.
			mSnsItemList.add(new SnsItem(mMe2dayTitle, null, false));
		}
		//twitter
		mSnsItemList.add(new SnsItem(mTwitterTitle, null, false));
		//facebook
		mSnsItemList.add(new SnsItem(mFacebookTitle, null, false));
		
		// Passed to ArrayAdapter, but getView inflates its own row layout by name rather than
		// through this id.
		int listLayoutId = ResourceUtil.getResourceId(
				"hsp.profile.myprofile.sns.list.row", "layout");
		
		// listView Adapter
		mAdapter = new ItemListAdapter(ResourceUtil.getContext(),
				listLayoutId, mSnsItemList);
		
		// Bound before the verify calls so all rows show as unlinked at once and setSnsItem has an
		// adapter to notify.
		mListView.setAdapter(mAdapter);
		
		//me2day
		if(HSPLocaleUtil.isKorea()){
			// Each service opens its own progress dialog and closes it at the end of its verify
			// callback.
			DialogManager.showProgressDialog();
			
			// The ID stored on the profile for this provider is the fallback used when the local
			// session does not verify.
			final String me2dayId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
				
				public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
					if(result.isSuccess()){
						//로컬 세션 Me2day ID가 맞음.
						String me2dayNickname = (String) myData.get("nickname");
						setSnsItem(mSnsItemList.get(0), me2dayNickname);
					} else {
						// When verification fails but the profile holds a non-empty me2day ID, the
						// nickname is fetched for that ID; with a null or empty ID the row stays
						// unlinked.
						if(me2dayId != null && me2dayId.length()>0){
							//ID가 맞지 않음.
							HSPMe2day.requestUserName(me2dayId, new HSPMe2day.HSPMe2dayRequestUserNameCB() {
								
								public void onUserNameReceive(String nickname, HSPResult result) {
									// Starts as the raw ID so the row still shows something if the
									// request fails or returns null; for example ID "abc" with a
									// failed request gives a linked row showing "abc".
									String me2dayNickname = me2dayId;
									if(result.isSuccess() && nickname != null){
										me2dayNickname = nickname;
									}
									setSnsItem(mSnsItemList.get(0), me2dayNickname);
								}
							});
						}
					}
					
					//me2day 끝나면 처리 완료
					DialogManager.closeProgressDialog();
				}
			});
		}
		
		//twitter
		DialogManager.showProgressDialog();
		
		final String twitterId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
			
			public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
				if(result.isSuccess()){
					//로컬 세션 Twitter ID가 맞음.
					String twitterScreenName = (String) myData.get("screen_name");
					// Twitter sits at index 1 when the me2day row exists and at 0 otherwise.
					if(HSPLocaleUtil.isKorea()){
						setSnsItem(mSnsItemList.get(1), twitterScreenName);
					} else {
						setSnsItem(mSnsItemList.get(0), twitterScreenName);
					}
				} else {
					if(twitterId != null && twitterId.length()>0){
						//ID가 맞지 않음.
						HSPTwitter.requestUserName(twitterId, new HSPTwitter.HSPTwitterRequestUserNameCB() {
							
							public void onUserNameReceive(String screenName, HSPResult result) {
								// Same fallback as me2day: the stored Twitter ID is shown unless a
								// non-null screen name comes back.
								String twitterScreenName = twitterId;
								if(result.isSuccess() && screenName != null){
									twitterScreenName = screenName;
								}
								if(HSPLocaleUtil.isKorea()){
									setSnsItem(mSnsItemList.get(1), twitterScreenName);
								} else {
									setSnsItem(mSnsItemList.get(0), twitterScreenName);
								}
							}
						});
					}
				}
				
				//twitter 끝나면 처리 완료
				DialogManager.closeProgressDialog();
			}
		});
		
		//facebook
		DialogManager.showProgressDialog();
		
		final String facebookId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK);
		HSPFacebook.verifyAuthentication(new HSPFacebook.HSPFacebookVerifyAuthenticationCB() {
			
			public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
				if(result.isSuccess()){
					//로컬 세션 Facebook ID가 맞음.
					String facebookName = (String) myData.get("name");
					// Facebook sits at index 2 with the me2day row and at 1 without it.
					if(HSPLocaleUtil.isKorea()){
						setSnsItem(mSnsItemList.get(2), facebookName);
					} else {
						setSnsItem(mSnsItemList.get(1), facebookName);
					}
				} else {
					if(facebookId != null && facebookId.length()>0){
						//ID가 맞지 않음.
						HSPFacebook.requestUserName(facebookId, new HSPFacebook.HSPFacebookRequestUserNameCB() {
							
							public void onUserNameReceive(String name, HSPResult result) {
								// Falls back to the stored Facebook ID when the name request fails
								// or returns null.
								String facebookName = facebookId;
								if(result.isSuccess() && name != null){
									facebookName = name;
								}
								if(HSPLocaleUtil.isKorea()){
									setSnsItem(mSnsItemList.get(2), facebookName);
								} else {
									setSnsItem(mSnsItemList.get(1), facebookName);
								}
							}
						});
					}
				}
				
				//facebook 끝나면 처리 완료
				DialogManager.closeProgressDialog();
			}
		});
	}
	
	/**
	 * 리스트뷰의 SNS 닉네임 항목을 세팅한다.
	 * 
	 * @param snsItem
	 *            설정할 항목
	 * @param nickname
	 *            표시할 닉네임
	 */
	private void setSnsItem(SnsItem snsItem, String nickname){
		// Any nickname, null included, is stored and the row is marked linked.
		snsItem.setNickname(nickname);
		snsItem.setLoggedIn(true);
			
		// Adapter 데이터 최신화
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * listView 아이템의 로그아웃 화면을 설정한다.
	 * 
	 * @param itemView
	 *            listView의 아이템
	 */
	private void setLogoutUI(View itemView){
		// 닉네임에 '연동 없음' 표시
		TextView nicknameView = (TextView)itemView
				.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname");
		// Applies the same unlinked look that getView gives, but directly to an existing row view,
		// so the row changes after logout without the adapter rebuilding it.
		nicknameView.setText(ResourceUtil
				.getString("hsp.profile.myprofile.detail.none"));
		nicknameView.setTextColor(ResourceUtil
				.getColor("hsp.profile.myprofile.sns.no.nickname"));

		// 버튼 '연동하기' & btn_page 백그라운드로 변경
		Button interlockButton = (Button)itemView
				.findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock");
		interlockButton.setText(ResourceUtil
				.getString("hsp.profile.myprofile.detail.sns.interlock"));
		interlockButton.setBackgroundDrawable(ResourceUtil
				.getDrawable("hsp_common_btn_page"));
	}
	
	/**
	 * SNS 연동 ListView Adapter
	 * 
	 */
	private class ItemListAdapter extends ArrayAdapter<SnsItem> {
		/**
		 * The id is only forwarded to ArrayAdapter; rows are built in getView.
		 */
		public ItemListAdapter(Context context, int textViewResourceId,
				List<SnsItem> snsItemList) {
			super(context, textViewResourceId, snsItemList);
		}

		/**
		 * item layout의 UI Data 세팅
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so each returned
			// view gets its own click listener bound to this position's item.
			final View itemView = ResourceUtil
			.getLayout("hsp_profile_myprofile_sns_list_row");
			// Reads the shared list directly, the same object the adapter was built with.
			final SnsItem snsItem = mSnsItemList.get(position);
					
			// 아이템 타이틀 설정(me2day, twitter, facebook)
			TextView titleView = (TextView)itemView
					.findViewWithTag("hsp.profile.myprofile.sns.list.row.title");
			titleView.setText(snsItem.title);

			// 버튼 설정(연동하기, 연동해제)
			final Button interlockButton = (Button)itemView
					.findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock");

			// loggedIn decides both the nickname text and whether the button offers linking or
			// unlinking.
			if (!snsItem.loggedIn) { 
				// 닉네임에 '연동 없음' 표시
				TextView nicknameView = (TextView)itemView
						.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname");
				nicknameView.setText(ResourceUtil
						.getString("hsp.profile.myprofile.detail.none"));
				nicknameView.setTextColor(ResourceUtil
						.getColor("hsp.profile.myprofile.sns.no.nickname"));

				// 버튼 '연동하기' & btn_page 백그라운드
				interlockButton
						.setText(ResourceUtil
								.getString("hsp.profile.myprofile.detail.sns.interlock"));
				interlockButton.setBackgroundDrawable(ResourceUtil
						.getDrawable("hsp_common_btn_page"));
			} else {
				// 닉네임 세팅
				TextView nicknameView = (TextView)itemView
						.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname");
				nicknameView.setText(snsItem.nickname);

				// 버튼 '연동 해제' & btn_lock 백그라운드
				interlockButton
						.setText(ResourceUtil
								.getString("hsp.profile.myprofile.detail.sns.clear.interlock"));
				interlockButton.setBackgroundDrawable(ResourceUtil
						.getDrawable("hsp_common_btn_lock"));
			}
			
			// The listener captures this row's snsItem and itemView; the service is picked by
			// comparing the title, not by position.
			interlockButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// snsItem의 연동 상태를 확인해 로그인 or 로그아웃 진행
					final String title = snsItem.title;
					DialogManager.showProgressDialog();
					
					if (mMe2dayTitle.equals(title)) {
						if(!snsItem.loggedIn){
							// 로그인 진행
							HSPMe2day.login(true, new HSPMe2day.HSPMe2dayLoginCB() {
								
								public void onLogin(HSPResult result) {
									// 로그인 실패 시 에러 표시
									DialogManager.closeProgressDialog();
									// After a successful login, showView reloads the profile and
									// rebuilds the whole list with fresh items.
									if(result.isSuccess()){
										showView();
									}
									// Failures are reported with an alert except when the result
									// code is 16389, which is passed over without one.
									if(!result.isSuccess()
											&& result.getCode() != 16389){
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						} else {
							// 로그아웃 진행
							HSPMe2day.logout(new HSPMe2day.HSPMe2dayLogoutCB() {
								
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									// On success the row view is updated directly and the item is
									// reset, so later getView calls also draw it unlinked.
									if(result.isSuccess()){
										// ListView UI 업데이트
										setLogoutUI(itemView);
										
										// Adapter 데이터 최신화
										SnsItem me2day = mSnsItemList.get(0);
										// Clearing the item keeps it in step with the row view
										// just changed by setLogoutUI.
										me2day.setNickname(null);
										me2day.setLoggedIn(false);
										
										//progressDialog 닫음. 
										DialogManager.closeProgressDialog();
									} else {
										// 로그아웃 실패 시 에러 표시
										if(result.getCode() != 16389){
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					} else if (mTwitterTitle.equals(title)) {
						if(!snsItem.loggedIn){
							// 로그인 진행
							HSPTwitter.login(true, new HSPTwitter.HSPTwitterLoginCB() {
								
								public void onLogin(HSPResult result) {
									// 로그인 실패 시 에러 표시
									DialogManager.closeProgressDialog();
									if(result.isSuccess()){
										// Same as the me2day branch: a successful login rebuilds
										// the list through showView.
										showView();
									}
									if(!result.isSuccess()
											&& result.getCode() != 16389){
										HSPResultUtil.showErrorAlertDialog(result);
									}  
								}
							});
						} else {
							// 로그아웃 진행
							HSPTwitter.logout(new HSPTwitter.HSPTwitterLogoutCB() {
								
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if(result.isSuccess()){
										// ListView UI 업데이트
										setLogoutUI(itemView);
										
										// Adapter 데이터 최신화
										SnsItem twitter;
										// The Twitter item is found by the same locale-based index
										// used when the rows were built.
										if(HSPLocaleUtil.isKorea()){
											twitter = mSnsItemList.get(1);
										} else {
											twitter = mSnsItemList.get(0);
										}
										twitter.setNickname(null);
										twitter.setLoggedIn(false);
									} else {
										// 로그아웃 실패 시 에러 표시
										if(result.getCode() != 16389){
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					} else if (mFacebookTitle.equals(title)) {
						if(!snsItem.loggedIn){
							// 로그인 진행
							HSPFacebook.login(true, new HSPFacebook.HSPFacebookLoginCB() {
								
								public void onLogin(HSPResult result) {
									// 로그인 실패 시 에러 표시
									DialogManager.closeProgressDialog();
									if(result.isSuccess()){
										// A successful Facebook login also rebuilds the list
										// through showView.
										showView();
									}
									if(!result.isSuccess()
											&& result.getCode() != 16389){
										HSPResultUtil.showErrorAlertDialog(result);
									} 
								}
							});
						} else {
							// 로그아웃 진행
							HSPFacebook.logout(new HSPFacebook.HSPFacebookLogoutCB() {
								
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if(result.isSuccess()){
										// ListView UI 업데이트
										setLogoutUI(itemView);
										
										// Adapter 데이터 최신화
										SnsItem facebook;
										// The Facebook item is found by the same locale-based
										// index used when the rows were built.
										if(HSPLocaleUtil.isKorea()){
											facebook = mSnsItemList.get(2);
										} else {
											facebook = mSnsItemList.get(1);
										}
										facebook.setNickname(null);
										facebook.setLoggedIn(false);
									} else {
										// 로그아웃 실패 시 에러 표시
										if(result.getCode() != 16389){
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					}
				}
			});
			// The returned view carries the texts, colours and click listener set above for this
			// position.
			return itemView;
		}
	}
	
	/**
	 * SNS 연동 ItemList Item 구조
	 * 
	 */
	private static class SnsItem {
		/**
		 * Set once in the constructor; it is the display text and the key the click handler
		 * matches against.
		 */
		private String title;
		private String nickname;
		/**
		 * Starts false for every row built in loadSnsProfile and turns true only through
		 * setSnsItem.
		 */
		private boolean loggedIn;
		
		private void setNickname(String nickname){
			this.nickname = nickname;
		}
		
		private void setLoggedIn(boolean loggedIn){
			this.loggedIn = loggedIn;
		}
		
		/**
		 * loadSnsProfile always passes a null nickname and false, so every row starts unlinked
		 * until a verify callback updates it.
		 */
		private SnsItem(String title, String nickname, boolean loggedIn) {
			this.title = title;
			this.nickname = nickname;
			this.loggedIn = loggedIn;
		}
	}
}
