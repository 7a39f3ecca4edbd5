/*
 * Binds each ranking row to the HSPScore and the HSPProfile at the same index of two parallel
 * lists. Each row shows rank, score with unit, nickname and a round profile photo. Photos come
 * from a per-adapter PhotoCacheData; on a miss they are downloaded asynchronously and applied only
 * if the row still shows the same member, because ListView recycles rows. While setIsScroll(true)
 * is in effect, no photo lookup or download starts. The current member's row is highlighted and
 * disabled; other valid rows open the user profile on tap, and on long press load the detailed
 * profile and offer view, follow or block/unblock through HSPSocial, with a 500-member limit
 * check.
 */
package com.ixrorio.hsp.ui.view.ranking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.PhotoCacheData;
import com.ixrorio.hsp.ui.util.RankingUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter is given scoreList, so the row count comes from it; mProfileList must hold at least
 * as many entries, index for index, or the get in getView throws.
 */
public class RankingDetailAdapter extends ArrayAdapter<HSPScore> {
	/**
	 * Caches the views found by tag so a recycled row skips the findViewWithTag lookups.
	 */
	private class RankingDetailViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		ImageView arrow;
		TextView ranking;
		TextView nickname;
		TextView score;
	};
	private static final String TAG = "RankingDetailAdapter";

	private List<HSPScore> mScoreList = null;
	private List<HSPProfile> mProfileList;
	private int mLayout = 0;
	private LayoutInflater mInflater;
	private String mRankingUnit;
	/**
	 * While true, getView leaves the icon empty and neither reads the cache nor downloads.
	 */
	private boolean mIsScroll = false;
	
	/**
	 * Keyed by the member number as a string and holding the rounded drawables; entries live until
	 * clearCache.
	 */
	private PhotoCacheData mPhotoCacheData;
	
	public RankingDetailAdapter(Context context, int layout, List<HSPScore> scoreList, List<HSPProfile> profileList, String rankingUnit) {
		super(context, layout, scoreList);

		this.mLayout = layout;
		this.mScoreList = scoreList;
		this.mProfileList = profileList;
		this.mRankingUnit = rankingUnit;
		
		//Setting Photo Cache
		mPhotoCacheData = new PhotoCacheData();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * After this, rows bound later download their photos again.
	 */
	public void clearCache() {
		if (mPhotoCacheData != null) {
			mPhotoCacheData.clearCache();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RankingDetailViewHolder holder;
		// A fresh row is inflated and its holder stored as the view tag; a recycled row reuses
		// that holder.
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);

			holder = new RankingDetailViewHolder();
			holder.rowLayout = (RelativeLayout) view
					.findViewWithTag("hsp.ranking.detail.row");
			holder.userIcon = (ImageView) view
					.findViewWithTag("hsp.ranking.detail.row.photo");
			holder.ranking = (TextView) view
					.findViewWithTag("hsp.ranking.detail.row.text.ranking");
			holder.nickname = (TextView) view
					.findViewWithTag("hsp.ranking.detail.row.text.nickname");
			holder.score = (TextView) view
					.findViewWithTag("hsp.ranking.detail.row.text.score");
			holder.arrow = (ImageView) view
					.findViewWithTag("hsp.ranking.detail.row.button.arrow");
			
			view.setTag(holder);
		} else {
			holder = (RankingDetailViewHolder) view.getTag(); 
		}

		// Both lists are read at the same position, so they must stay aligned.
		final HSPScore score = mScoreList.get(position);
		final HSPProfile profile = mProfileList.get(position);
		final RankingDetailViewHolder rowHolder = holder;
		
		// Clearing first keeps a recycled row from showing the previous member's photo while a
		// download runs or while scrolling.
		holder.userIcon.setImageDrawable(null);
		if ((score != null) && (profile != null)) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			// The download callback compares against this tag. For example, the row starts a
			// download for member 42 and is then rebound to member 77; the tag becomes "77" and
			// the late bitmap for "42" is dropped.
			holder.userIcon.setTag(hashImageKey);
			Log.d(TAG, ">>>> position : " + position + "::" + score.getMemberNo() + "::" + score.getGrade() + "::" + score.getScore() + "::" + profile.getMemberNo() + "::" + profile.getNickname());
			// Rank text is the grade, the localized grade suffix, and a trailing space.
			holder.ranking.setText(score.getGrade() + ResourceUtil.getString("hsp.ranking.grade") + " ");
			holder.score.setText(RankingUtil.formatRankingScore(score.getScore()) + mRankingUnit);

			if(!mIsScroll) {
				//Setting Photo Cache
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if( drawableImage == null) {
					// On a cache miss, the image is cached only when it is still applied to its
					// row; a dropped bitmap is not stored.
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						
						@Override
						public void onProfileImageDownload(Bitmap bmp, HSPResult result) {
							if (result.isSuccess()) {
								if(hashImageKey.equals(rowHolder.userIcon.getTag())) {
									Drawable drawable = BitmapUtil.getRoundPicture(bmp);
									rowHolder.userIcon.setImageDrawable(drawable);
									mPhotoCacheData.addImageToCache(hashImageKey, drawable);
								} else {
									Log.d(TAG,"============ other Position!!");
								}
							} else {
								Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
							}
						}
					});
				} else {
					holder.userIcon.setImageDrawable(drawableImage);
				}
			}
				
			holder.nickname.setText(profile.getNickname());
			// Compares the score's member with the member number held by HSPCore to find the
			// player's own row.
			if (score.getMemberNo() == HSPCore.getInstance().getMemberNo()) {
				holder.rowLayout.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_ranking_bg_mylank"));
				holder.ranking.setTextColor(ResourceUtil.getColor("hsp.common.white"));
				holder.nickname.setTextColor(ResourceUtil.getColor("hsp.common.white"));
				holder.score.setTextColor(ResourceUtil.getColor("hsp.common.white"));
				holder.arrow.setVisibility(View.GONE);
				holder.rowLayout.setEnabled(false);
			} else {
				// Every other row resets colours, arrow and enabled state explicitly, since the
				// recycled view may last have shown the player's own row.
				holder.rowLayout.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_common_list_color_clickable"));
				holder.ranking.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				holder.nickname.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				holder.score.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				holder.arrow.setVisibility(View.VISIBLE);
				holder.rowLayout.setEnabled(true);
				
				if(profile.isValid()) {
					final HSPProfile selectedProfile = profile;
					holder.rowLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goUserProfile(Long.toString(selectedProfile.getMemberNo()));
							}
						});
					
					holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// The progress dialog covers the detailed-profile load and is closed
							// once the action menu is shown.
							DialogManager.showProgressDialog();

							// This single-member list is reused by the follow, block and unblock
							// calls below.
							final List<Long> addList = new ArrayList<Long>();
							addList.add(selectedProfile.getMemberNo());
							Log.d(TAG, "친구 추가!!!!! Sno " + selectedProfile.getMemberNo());
							//친구 정보!!
							selectedProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {

								@Override
								public void onDetailedProfileLoad(final HSPDetailedProfile detailedProfile,
										HSPResult result) {
									
									if (result.isSuccess()) {
										// Menu order is view profile, follow, then block or
										// unblock, depending on the relation loaded at long-press
										// time.
										String[] alertItems = new String[3];
										
										alertItems[0] = ResourceUtil.getString("hsp.ranking.detail.row.alert.user");
										alertItems[1] = ResourceUtil.getString("hsp.ranking.detail.row.alert.following");
										if(detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
											alertItems[2] = ResourceUtil.getString("hsp.ranking.detail.row.alert.unblocking");	
										} else {
											alertItems[2] = ResourceUtil.getString("hsp.ranking.detail.row.alert.blocking");
										}

										AlertDialog.Builder alertDialog = new AlertDialog.Builder(ResourceUtil.getActivity());
										alertDialog.setTitle(rowHolder.nickname.getText());
										alertDialog.setItems(alertItems, new DialogInterface.OnClickListener() {
							
											public void onClick(DialogInterface dialog, int item) {
												// The item index matches the order of alertItems.
												if(item == 0) {
													goUserProfile(Long.toString(selectedProfile.getMemberNo()));
												} else if(item == 1) {
													// 친구의 수가 500명이 넘는지 확인.
													DialogManager.showProgressDialog();
													HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
														
														@Override
														public void onMemberCountReceive(int memberCount, HSPResult result) {
															Log.d(TAG,"친구 숫자!!" + memberCount);
				
															if (result.isSuccess()) {
																// With 500 or more followed members, only an error
																// alert is shown. Otherwise, an already-followed
																// member gets a message, a blocked member needs
																// confirmation before following, and anyone else is
																// followed directly.
																if(memberCount >= 500) {
																	DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.following.max.error.alert"),null);
																} else if(detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {
																	DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.alert.follow.already.added.message",selectedProfile.getNickname()),null);
																} else if(detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
																	DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.social.alert.follow.already.blocked.message", selectedProfile.getNickname()),new DialogInterface.OnClickListener() {
																		
																		@Override
																		public void onClick(DialogInterface dialog,
																				int which) {
																			followFriend(addList, selectedProfile);
																		}
																	}, null);
																} else {
																	followFriend(addList, selectedProfile);
																}
															} else {
																Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
																HSPResultUtil.showErrorAlertDialog(result);
															}
														}
													});
												} else if(item == 2) {
													// Item 2 toggles the block state using the relation
													// captured when the menu was built.
													if(detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
														HSPSocial.unblockMembers(addList, new HSPSocial.HSPUnblockMembersCB() {
															
															@Override
															public void onMembersUnblock(HSPResult result) {
																if (result.isSuccess()) {
																	Log.d(TAG,"친구 해제 성공!!");
																} else {
																	Log.w(TAG, "@@@@@> unblockMembers fail ::" + result);
																	HSPResultUtil.showErrorAlertDialog(result);	
																}
															}
														});
													} else {
														//차단 인원 체크
														HSPSocial.queryBlockingMemberCount(new HSPSocial.HSPQueryBlockingMemberCountCB() {
															
															@Override
															public void onMemberCountReceive(int memberCount, HSPResult result) {
																if (result.isSuccess()) {
																	// The same 500-member limit applies to blocking; at
																	// the limit, blockMembers is not called.
																	if(memberCount >= 500) {
																		DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.block.max.error.alert"),null);
																	} else {
																		HSPSocial.blockMembers(addList, new HSPSocial.HSPBlockMembersCB() {
																			
																			@Override
																			public void onMembersBlock(
																					List<Long> memberList,
																					HSPResult result) {
																				if (result.isSuccess()) {
																					Log.d(TAG, "친구 차단 성공!!");
																				} else {
																					Log.w(TAG, "@@@@@> blockMembers fail ::" + result);
																					HSPResultUtil.showErrorAlertDialog(result);
																				}
																			}
																		});
																	}																
																} else {
																	Log.w(TAG, "@@@@@> queryBlockingMemberCount fail ::" + result);
																	HSPResultUtil.showErrorAlertDialog(result);
																}
															}
														});
													}
												}
											}
										});
										
										alertDialog.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), null);
										DialogManager.showAlertDialog(alertDialog);

										// Closed only after the menu dialog has been handed to
										// DialogManager, so the spinner stays up until the choices
										// appear.
										DialogManager.closeProgressDialog();
									} else {
										Log.w(TAG, "@@@@@> loadDetailedProfile fail ::" + result);
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
							
							// Consume the long press so the row's click does not also fire
							return true;
						}
					});
				} else {
					// An invalid profile keeps the row visible but shows placeholder text, hides
					// the arrow and disables the row.
					holder.arrow.setVisibility(View.GONE);
					holder.nickname.setText(ResourceUtil.getString("hsp.ranking.detail.invalid"));
					holder.rowLayout.setEnabled(false);
					holder.rowLayout.setBackgroundResource(ResourceUtil.getResourceId("hsp.common.background", "color"));
				}
			}
		} else {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" + position + "::" + score + "::" + profile);
		}
		return view;
	}

	/**
	 * Builds the "profile.userprofile" UI URI with the member number as its only parameter and
	 * launches it.
	 */
	private void goUserProfile(String memberNo) {
		Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + memberNo);
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
		uri.setParameter("memberNo", memberNo);
		HSPUiLauncher.getInstance().launch(uri);		
	}
	
	/**
	 * Follows the given members; on success it closes the progress dialog opened before the
	 * following-count query, and on failure it shows the error alert.
	 */
	private void followFriend(List<Long> followList, final HSPProfile selectedProfile) {
		HSPSocial.followMembers(followList, new HSPSocial.HSPFollowMembersCB() {
			
			@Override
			public void onMembersFollow(List<Long> memberList,
					HSPResult result) {
				if (result.isSuccess()) {
					DialogManager.closeProgressDialog();
				} else {
					Log.w(TAG, "@@@@@> followMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Rows bound while this is true keep an empty icon until getView runs for them again.
	 */
	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}
	
	public boolean isScroll() {
		return mIsScroll;
	}
}
