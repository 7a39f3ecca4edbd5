package com.ixrorio.hsp.ui.view.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.PhotoCacheData;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists following members with their recent game. A row click follows the action the adapter was
 * built for: from ranking.vs.select or achievement.vs.select it opens the comparison with that
 * member, otherwise the member's profile. The rows shown can be filtered by nickname.
 */
public class FollowingListAdapter extends ArrayAdapter<HSPProfile> {

	private static final String TAG = "HSP FollowingListAdapter";

	private int mLayout = 0;

	private LayoutInflater mInflater;

	private String mAction;

	private List<HSPGame> mGameList;
	private Map<Long, Integer> mOnlineMap;

	/** Filter source; a copy, so filtering the adapter's own list never empties it. */
	private List<HSPProfile> mAllItemList;
	private Filter mFilter;

	private PhotoCacheData mPhotoCacheData;
	private boolean mIsScroll = false;

	/**
	 * itemList, gameList and onlineMap are kept by reference; the caller fills them and calls
	 * notifyDataSetChanged.
	 */
	public FollowingListAdapter(Context context, int layout, String action, List<HSPProfile> itemList,
			List<HSPGame> gameList, Map<Long, Integer> onlineMap) {
		super(context, layout, itemList);
		mLayout = layout;
		mAction = action;
		mGameList = gameList;
		mOnlineMap = onlineMap;
		mAllItemList = new ArrayList<HSPProfile>(itemList);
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
		FollowingViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			holder = new FollowingViewHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.gameName = (TextView) convertView.findViewWithTag("hsp.social.list.row.gamename");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			// Following rows have nothing to add, so the row button is never shown.
			convertView.findViewWithTag("hsp.social.list.row.button").setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (FollowingViewHolder) convertView.getTag();
		}

		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = getItem(position);
		if (profile != null) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			final FollowingViewHolder viewHolder = holder;
			// Tagged with the member number so a download finishing after the row is recycled
			// is not painted here.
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

			// The recent game's name, when it is among the loaded games.
			HSPGame recentGame = null;
			for (HSPGame game : mGameList) {
				if (game.getGameNo() == profile.getRecentPlayedGameNo()) {
					recentGame = game;
					break;
				}
			}
			if (recentGame != null) {
				viewHolder.gameName.setText(recentGame.getGameName());
				viewHolder.gameName.setVisibility(View.VISIBLE);
			} else {
				viewHolder.gameName.setVisibility(View.GONE);
			}

			// Online needs a positive current game number and online exposure allowed.
			Integer gameNo = mOnlineMap.get(profile.getMemberNo());
			if (gameNo != null && gameNo > 0 && profile.isOnlineExposed()) {
				viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
			} else {
				viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
			}

			viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());
					HSPUiUri uri;
					if ("ranking.vs.select".equals(mAction) || "achievement.vs.select".equals(mAction)) {
						// The signed-in member is compared with the chosen one in the running game.
						uri = HSPUiFactory.getUiUri("ranking.vs.select".equals(mAction) ? "ranking.vs" : "achievement.vs");
						uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
						uri.setParameter("ownermemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
						uri.setParameter("opponentmemberNo", Long.toString(profile.getMemberNo()));
					} else {
						uri = HSPUiFactory.getUiUri("profile.userprofile");
						uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					}
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
		}
		return convertView;
	}

	/**
	 * Only the filter source is replaced. The rows on screen change on the next filter run.
	 */
	public void setAllItemList(List<HSPProfile> allItemList) {
		mAllItemList.clear();
		mAllItemList.addAll(allItemList);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new NicknameFilter();
		}
		return mFilter;
	}

	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	private class FollowingViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		TextView gameName;
		ImageView onMark;
	}

	/**
	 * Keeps the members whose nickname contains the constraint, ignoring case. An empty constraint
	 * restores the full list.
	 */
	private class NicknameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String keyword = constraint.toString().toLowerCase();
			List<HSPProfile> items;
			// The filter runs on a worker thread, so it works on a copy.
			synchronized (this) {
				items = new ArrayList<HSPProfile>(mAllItemList);
			}
			List<HSPProfile> filtered = new ArrayList<HSPProfile>();
			for (HSPProfile profile : items) {
				if (keyword.length() == 0 || profile.getNickname().toLowerCase().contains(keyword)) {
					filtered.add(profile);
				}
			}
			FilterResults result = new FilterResults();
			result.values = filtered;
			result.count = filtered.size();
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			setNotifyOnChange(false);
			clear();
			addAll((List<HSPProfile>) results.values);
			notifyDataSetChanged();
		}
	}
}
