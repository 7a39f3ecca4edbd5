/*
 * Renders one row per found member and handles following from the row. Each new row is inflated
 * once, its children found by tag and kept in a holder on the row; every bind then clears and
 * refills photo, nickname, online mark and follow state. Photos come from this adapter's own cache
 * or a download that only starts while not scrolling. A follow tap first queries the following
 * count, then sends followMembers, and on success appends the member to the shared friend list and
 * redraws, which turns that row's button into the added label.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.PhotoCacheData;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists found members (nickname search, followers), each with a follow button. Members in the
 * user's following list show as added instead of the button.
 */
public class FollowAddAdapter extends ArrayAdapter<HSPProfile> {

	private static final String TAG = "HSP FollowAddAdapter";

	private int mLayout = 0;

	private LayoutInflater mInflater;

	/**
	 * Read by isFollowing on every bind; the same list object the caller holds, so members it adds
	 * or removes change the rows on the next redraw.
	 */
	private List<HSPProfile> mFriendList;
	/**
	 * Member number to current game number; a missing entry or a value of 0 or less shows the
	 * member offline.
	 */
	private Map<Long, Integer> mOnlineMap;

	/**
	 * Keyed by member number as a decimal string and emptied only by clearCache.
	 */
	private PhotoCacheData mPhotoCacheData;
	/**
	 * While true, getView leaves the icon empty and starts no download; those rows get a photo
	 * only when bound again after it is false.
	 */
	private boolean mIsScroll = false;

	/**
	 * itemList, friendList and onlineMap are kept by reference. friendList is the user's
	 * following list; members followed here are added to it.
	 */
	public FollowAddAdapter(Context context, int layout, List<HSPProfile> itemList, List<HSPProfile> friendList,
			Map<Long, Integer> onlineMap) {
		super(context, layout, itemList);
		mLayout = layout;
		mFriendList = friendList;
		mOnlineMap = onlineMap;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPhotoCacheData = new PhotoCacheData();
	}

	public void clearCache() {
		if (mPhotoCacheData != null) {
			mPhotoCacheData.clearCache();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowAddViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			holder = new FollowAddViewHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.followButton = (Button) convertView.findViewWithTag("hsp.social.list.row.button");
			// The button and added texts are the same for every row, so they are set once here and
			// not on each bind.
			holder.followButton.setText(ResourceUtil.getString("hsp.social.button.addfollowing"));
			holder.added = (TextView) convertView.findViewWithTag("hsp.social.list.row.added");
			holder.added.setText(ResourceUtil.getString("hsp.social.list.following"));
			convertView.setTag(holder);
		} else {
			holder = (FollowAddViewHolder) convertView.getTag();
		}

		// Cleared first so a recycled row never shows the previous member's photo while the new
		// one loads.
		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = getItem(position);
		if (profile != null) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			final FollowAddViewHolder viewHolder = holder;
			// Guards late downloads: a row bound for member 42 and then reused for 77 has tag
			// "77", so the answer for "42" fails the check and is neither painted nor cached.
			viewHolder.userIcon.setTag(hashImageKey);

			if (!mIsScroll) {
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if (drawableImage == null) {
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image, HSPResult result) {
							if (result.isSuccess()) {
								if (hashImageKey.equals(viewHolder.userIcon.getTag())) {
									Drawable drawableImage = BitmapUtil.getRoundPicture(image);
									viewHolder.userIcon.setImageDrawable(drawableImage);
									mPhotoCacheData.addImageToCache(hashImageKey, drawableImage);
								}
							} else {
								Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
							}
						}
					});
				} else {
					viewHolder.userIcon.setImageDrawable(drawableImage);
				}
			}
			viewHolder.nickname.setText(profile.getNickname());

			Integer gameNo = mOnlineMap.get(profile.getMemberNo());
			if (gameNo != null && gameNo > 0 && profile.isOnlineExposed()) {
				viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
			} else {
				viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
			}

			// Set on every bind so a recycled row opens the profile of the member it shows now.
			viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
					uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					HSPUiLauncher.getInstance().launch(uri);
				}
			});

			// Both views are set in each branch because a recycled row may hold the other state.
			if (isFollowing(profile.getMemberNo())) {
				viewHolder.followButton.setVisibility(View.GONE);
				viewHolder.added.setVisibility(View.VISIBLE);
			} else {
				viewHolder.followButton.setVisibility(View.VISIBLE);
				viewHolder.added.setVisibility(View.GONE);
			}

			viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following is limited to 500 members, counted afresh on every click.
					HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
						@Override
						public void onMemberCountReceive(int followingCount, HSPResult result) {
							if (result.isSuccess()) {
								// With 499 followed the follow goes ahead; with 500 or more only
								// the alert shows and no request is sent.
								if (followingCount >= 500) {
									DialogManager.showAlertDialogWithOkButton(
											ResourceUtil.getString("hsp.social.following.max.error.alert"), null);
								} else {
									followMember(profile);
								}
							} else {
								Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
								// A failed count query shows the error and does not follow.
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			});
		}
		return convertView;
	}

	/**
	 * Sends a one-member list and shows a progress dialog until the answer comes.
	 */
	private void followMember(final HSPProfile profile) {
		List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(profile.getMemberNo());
		DialogManager.showProgressDialog();
		HSPSocial.followMembers(memberNos, new HSPSocial.HSPFollowMembersCB() {
			@Override
			public void onMembersFollow(List<Long> memberList, HSPResult result) {
				if (result.isSuccess()) {
					// Once the member is in mFriendList, isFollowing returns true for it and the
					// redraw shows the added label instead of the button.
					mFriendList.add(profile);
					notifyDataSetChanged();
					DialogManager.closeProgressDialog();
				} else {
					// On failure mFriendList is unchanged, so the row keeps its follow button.
					Log.w(TAG, "@@@@@> followMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Read only by later getView calls; rows already drawn are not changed.
	 */
	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	/**
	 * Linear scan by member number; an empty list gives false and duplicates do no harm.
	 */
	private boolean isFollowing(long memberNo) {
		for (HSPProfile friend : mFriendList) {
			if (friend.getMemberNo() == memberNo) {
				return true;
			}
		}
		return false;
	}

	private class FollowAddViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		Button followButton;
		TextView added;
	}
}
