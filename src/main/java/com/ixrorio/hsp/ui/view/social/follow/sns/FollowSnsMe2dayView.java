/*
 * Screen that lists the user's me2day friends and pairs each one with a platform member the user
 * follows, where one exists. onCreate checks the me2day session: on success it puts the me2day
 * nickname in both headers and loads the list; on failure it starts login instead. Loading is a
 * chain of callbacks: getMe2dayFriend gets the followed member numbers, their current game numbers
 * (into mOnlineMap) and their profiles, then setSnsList maps me2day ids to those profiles and
 * requests one page of friends. Each page is appended to the list the adapter shares. setListData
 * then settles paging, the empty state and the refresh. The "more" footer runs the whole chain
 * again for the next page.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.sns.HSPMe2day;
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

/**
 * mMe2dayList is the list handed to the adapter; pages are appended to it. mOnlineMap keeps member
 * number to current game number across loads.
 */
public class FollowSnsMe2dayView extends ContentViewContainer {
	private static final String TAG = "HSP FollowSnsMe2dayView";
	private List<FollowSns> mMe2dayList;
	private Map<Long, Integer> mOnlineMap;
	/**
	 * True when the last page request returned more than 25 items.
	 */
	private boolean mIsMoreData;
	/**
	 * One nickname view in the list header and one in the empty-view header; both are set
	 * together.
	 */
	private TextView mMe2dayTextView, mMe2dayEmptyTextView;
	private LinearLayout mEmptyView;
	private View mMainView, mMoreButton;
	private ListView  mListView;

	private FollowSnsMe2dayAdapter mAdapter;

	public FollowSnsMe2dayView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG,"FollowSnsMe2dayView 생성자 호출!!!");
		mMe2dayList	 	= new ArrayList<FollowSns>();
		mOnlineMap		= new HashMap<Long, Integer>();

		// This layout must hold the tagged list and empty-view children looked up below.
		mMainView = (LinearLayout) ResourceUtil.getLayout("hsp_social_list_layout");
		setView(mMainView);

		int resId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
		mAdapter = new FollowSnsMe2dayAdapter(ResourceUtil.getContext(), resId, mMe2dayList);
		mMoreButton = ResourceUtil.getLayout("hsp_common_list_footer_more", mListView, false);

		Drawable me2LogoDrawable = ResourceUtil.getDrawable("hsp_social_me2day_logo");

		mListView = (ListView) mMainView.findViewWithTag("hsp.social.list.layout.list");
		mListView.addHeaderView(ResourceUtil.getLayout("hsp_social_list_sns_header", mListView, false));
		mListView.setAdapter(mAdapter);
		mListView.setDivider(ResourceUtil.getDrawable("hsp_common_line_default"));
		mListView.addFooterView(mMoreButton);

		((ImageView)mListView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(me2LogoDrawable);
		// Shows a default string until onCreate replaces it with the verified me2day nickname.
		mMe2dayTextView = (TextView)mListView.findViewWithTag("hso.social.list.sns.header.nickname");
		mMe2dayTextView.setText(ResourceUtil.getString("hsp.social.follow.sns.me2day.nickname"));
		mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
		// The empty view gets its own copy of the header at index 0, so the logo and name stay
		// visible when the list is hidden.
		mEmptyView.addView(ResourceUtil.getLayout("hsp_social_list_sns_header", mEmptyView, false), 0);
		((ImageView)mEmptyView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(me2LogoDrawable);
		mMe2dayEmptyTextView = (TextView)mEmptyView.findViewWithTag("hso.social.list.sns.header.nickname");
		mMe2dayEmptyTextView.setText(ResourceUtil.getString("hsp.social.follow.sns.me2day.nickname"));
		((TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata")).setText(ResourceUtil.getString("hsp.social.follow.sns.me2day.nodata"));

		// The friend request's offset is mMe2dayList.size(), so each tap loads the page after the
		// entries already shown.
		mMoreButton.findViewWithTag("hsp.common.list.footer.button.more").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMe2dayFriend();
			}
		});
	}

	@Override
	protected void onCreate() {
		// The progress dialog is closed in both the success and the login branch.
		DialogManager.showProgressDialog();

		HSPMe2day.verifyAuthentication( new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {

			@Override
			public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
				if( result.isSuccess() ) {
					if(myData != null){
						// On success myData is expected to carry a "nickname" entry.
						mMe2dayTextView.setText(myData.get("nickname").toString());
						mMe2dayEmptyTextView.setText(myData.get("nickname").toString());
					}else{
						Log.d(TAG,"data null !!");
					}
					DialogManager.closeProgressDialog();
					getMe2dayFriend();
				} else {
					// Without a valid session, this view's URI gets _history set to false and
					// login starts; the list is not loaded on this path.
					getUiUri().setParameter("_history","false");
					HSPMe2day.login(false, new HSPMe2day.HSPMe2dayLoginCB() {
						@Override
						public void onLogin(HSPResult result) {
							DialogManager.closeProgressDialog();
							Log.d(TAG, "Me2day Login!! :: " + result);
						}
					});
				}
			}
		});

	}

	@Override
	protected void onTopBarPressed() {
		// Scrolls back to the top of the list, which starts with the header.
		mListView.setSelection(0);
	}

	private void getMe2dayFriend() {

		DialogManager.showProgressDialog();
		// Offset 0 and count 500, so at most 500 followed members are considered on each load.
		HSPSocial.queryFollowingMembers(
				0,
				500,
				new HSPSocial.HSPQueryFollowingMembersCB() {
					public void onMembersReceive(List<Long> memberNos, final HSPResult result) {
						Log.d(TAG, "Follow Member No : " + memberNos);
						if (result.isSuccess()) {

							if (memberNos.size() > 0){

								HSPProfile.queryCurrentGameNos(memberNos,
										new HSPProfile.HSPQueryCurrentGameNosCB() {

											@Override
											public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
												// Game numbers are merged only from a successful,
												// non-empty reply. Profiles load either way, so a
												// failure here just leaves friends offline.
												if(result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0)
													mOnlineMap.putAll(gameNoMap);

												HSPProfile.loadProfiles(
														memberNos,
														new HSPProfile.HSPLoadProfilesCB() {

															public void onProfilesLoad(
																	List<HSPProfile> profiles,
																	HSPResult result) {
																if (result.isSuccess()) {
																	DialogManager.closeProgressDialog();
																	// The progress dialog closes here, and setSnsList
																	// opens its own for the next request.
																	setSnsList(profiles);
																} else {
																	Log.w(TAG,"@@@@@> loadProfiles fail ::" + result);
																	HSPResultUtil.showErrorAlertDialog(result);
																}
															}

														});

												}
												});

										
										
											} else {

												// With no followed members, setSnsList still runs
												// with no profiles, so every me2day friend is listed
												// unmatched, with an invite button.
												Log.d(TAG,"@@@@>>> FollowingMembers Empty!!");
												DialogManager.closeProgressDialog();
												setSnsList(new ArrayList<HSPProfile>());
											}
										} else {

											Log.w(TAG,"@@@@@> queryFollowingMembers fail ::" + result);
											DialogManager.closeProgressDialog();
										}

									}
								});
					}

	/**
	 * Shows a fixed send-failure alert; the text does not depend on the result passed in.
	 */
	private void showMe2dayError(String result) {
		DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.sns.me2day.send.fail.alert"), null);
	}

	private void setSnsList(final List<HSPProfile> profiles) {
		DialogManager.showProgressDialog();
		// Returns parallel lists: index j pairs memberNos[j] with the me2day id idpIds[j].
		HSPSocial.queryFollowingMemberIDs(
				HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY,
				0,
				500,
				new HSPSocial.HSPQueryFollowingMemberIDsCB() {
					public void onMemberIDsReceive(List<Long> memberNos, final List<String> idpIds, HSPResult result) {
						if (result.isSuccess()) {
							List<Long> memberNoList = new ArrayList<Long>();
							final HashMap<String, HSPProfile> friendMap = new HashMap<String, HSPProfile>();

							// friendMap is keyed by me2day id. For each profile, the first index j
							// whose member number matches supplies idpIds[j], and null ids are
							// skipped. Example: memberNos [11, 22] and idpIds ["a", "b"] map
							// profile 22 under "b".
							for (int i = 0; i < profiles.size(); i++) {
								HSPProfile profile = profiles.get(i);
								memberNoList.add(profile.getMemberNo());

								for (int j = 0; j < memberNos.size(); j++) {
									if (memberNos.get(j) == profile.getMemberNo()) {
										String idpId = idpIds.get(j);
										Log.d(TAG, ">>>>Me2dayList" + idpId + "::"+ profile.getNickname());
										if (idpId != null) {
											friendMap.put(idpId, profile);
										}
										break;
									}
								}
							}

						       // one more than a page is requested to find out whether there is more data
						       HSPMe2day.requestFriendInfos(
									   mMe2dayList.size(),
									   26,
									   new HSPMe2day.HSPMe2dayRequestFriendInfosCB() {

										@Override
										public void onFriendInfosReceive(List<String> idArray,
												List<String> nameArray,
												List<String> imageUrlArray,
												HSPResult result) {
										if(result.isSuccess() ) {
											// Each returned me2day id becomes a FollowSns. A
											// friend whose id is in friendMap gets a member number
											// and a live online flag; any other friend is only
											// marked offline.
											if(idArray != null ) {
												List<Long> memberNoList = new ArrayList();
												for (int i = 0; i < idArray.size(); i++) {
													FollowSns friend = new FollowSns();
													HSPProfile profile = friendMap.get(idArray.get(i));
													if (profile != null) {
														memberNoList.add(profile.getMemberNo());

														Integer gameNo = mOnlineMap.get(profile.getMemberNo());
														// Online only when the member's current game number
														// is above 0 and the profile allows online exposure;
														// a missing or 0 game number means offline.
														if( gameNo != null && gameNo.intValue() > 0 && profile.isOnlineExposed() ) {
															friend.setOnline(true);
														} else {
															friend.setOnline(false);
														}

														friend.setMemberNo(profile.getMemberNo());
													} else {
														friend.setOnline(false);
													}

													// The name and image lists are read at the same
													// index i as idArray.
													if( nameArray != null )
														friend.setNickName(nameArray.get(i));

													if( idArray != null)
														friend.setSnsID(idArray.get(i));

													if( imageUrlArray!= null)
														friend.setImageUrl(imageUrlArray.get(i));

													mMe2dayList.add(friend);

													Log.d(TAG, "List ==>> " + friend.getSnsID() + " :: " + friend.getNickName() );
												}

												// The raw page size is passed so setListData can
												// spot the extra probe item.
												setListData(idArray.size());
												DialogManager.closeProgressDialog();
											} else {
												setListData(0);
												DialogManager.closeProgressDialog();
											}
										} else {
											if( result != null)
												Log.w(TAG,  result.toString() );
											// The failure alert text is fixed; the result only
											// reaches the log.
											showMe2dayError(result.toString());
										}
										}
									}
							);
						} else {
							Log.w(TAG,"@@@@@> queryFollowingMemberIDs fail ::" + result);
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
	}

	/**
	 * Example: 26 returned removes the last appended entry and sets mIsMoreData true; 25 or fewer
	 * sets it false and removes the "more" footer.
	 */
	private void setListData(int dataCount) {

		if( dataCount > 25 ) {
			// The dropped probe item comes back as the first entry of the next page, because the
			// next offset is the list size after this removal.
			mMe2dayList.remove(mMe2dayList.size() - 1);
			mIsMoreData = true;
		} else {
			mIsMoreData = false;
		}

		// An empty list hides the ListView and shows the empty view with its own header.
		if (mMe2dayList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		if (mIsMoreData== false) {
			mListView.removeFooterView(mMoreButton);
		}
		// The adapter shares mMe2dayList, so this refresh picks up the appended entries.
		mAdapter.notifyDataSetChanged();
	}
}
