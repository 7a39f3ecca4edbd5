/*
 * Lists the games a member recently played under a header with that member's nickname and picture,
 * followed by recommended games when the member is the one signed in. The constructor picks the
 * member from the "memberNo" URI parameter. showView then chains three loads: the member's current
 * game number into mOnlineMap, then the profile, then the game lists in showGameList. Because the
 * chain is strictly ordered, mOnlineMap is already filled, or left empty, before any row renders.
 * GameListAdapter draws each row and uses mOnlineMap with the profile to choose between the
 * "playing" text and the last played date.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.DateStringUtil;
import com.ixrorio.hsp.ui.util.GameData;
import com.ixrorio.hsp.ui.util.GameDataUtil;
import com.ixrorio.hsp.ui.util.GameSelectUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPlayedGameListView extends ContentViewContainer {

	private static final String TAG = "RecentPlayedGameListView";
	/**
	 * At most 200 recent games and 5 recommended games are put into the list.
	 */
	private static final int RECENT_PLAYED_GAME_LIST_COUNT = 200;
	private static final int RECOMMEND_GAME_LIST_COUNT = 5;

	private final ViewGroup mMainView;
	private final ListView mRecentPlayedGameListView;

	/**
	 * The member whose games are listed. It falls back to the signed-in member when the parameter
	 * is missing or is not a number.
	 */
	private long mMemberNo;
	/**
	 * Controls whether recommendations are appended and which game number the adapter treats as
	 * being played.
	 */
	private boolean mIsMyProfile;

	private ArrayAdapter<GameData> mRecentPlayedGameListAdapter;

	/**
	 * Maps a member number to that member's current game number. It stays empty when the query
	 * fails or returns nothing.
	 */
	private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();

	public RecentPlayedGameListView(HSPUiUri uri) {
		super(uri);
		String memberNoStr = uri.getParameter("memberNo");

		// The flag starts true and is cleared only when a parsed number differs from the signed-in
		// member. A missing or unparsable parameter therefore shows the member's own list.
		mIsMyProfile = true;
		if (memberNoStr != null) {
			try {
				mMemberNo = Long.parseLong(memberNoStr);
				if (mMemberNo != HSPCore.getInstance().getMemberNo()) {
					mIsMyProfile = false;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		} else {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		}

		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_recentplayedgame");
		mRecentPlayedGameListView = 
				(ListView) mMainView.findViewWithTag("hsp.profile.recentplayedgame.recentplayedgame.list");

		setView(mMainView);
		showView();
	}

	/**
	 * Clearing the adapter on close also empties the list it shares with GameListAdapter.
	 */
	@Override
	protected void onClose() {
		super.onPause();
		if (mRecentPlayedGameListAdapter != null) {
			mRecentPlayedGameListAdapter.clear();
		}
	}

	/**
	 * Adapter position 0 in the ListView is the header, so this scrolls back to the very top.
	 */
	protected void onTopBarPressed() {
		mRecentPlayedGameListView.setSelection(0);
	}

	private void showView() {
		DialogManager.showProgressDialog();
		// A one-element list is built because both profile APIs take lists. profiles.get(0) later
		// relies on one profile coming back for this one member.
		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);

		HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {

			@Override
			public void onCurrentGameNosReceive(Map<Long, Integer> gameNos, HSPResult result) {
				// A failed current-game query is not reported. Its only effect is that no row
				// shows the "playing" text.
				if (result.isSuccess() && gameNos != null && gameNos.size() > 0) {
					mOnlineMap.putAll(gameNos);
				}

				HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
					@Override
					public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
						if (result.isSuccess()) {
							showGameList(profiles.get(0), mIsMyProfile);
						} else {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	private void showGameList(final HSPProfile profile, final boolean isMyProfile) {
		final View headerView = ResourceUtil.getLayout("hsp_profile_recentplayedgame_header");
		String nickname = profile.getNickname();

		profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {

			@Override
			public void onProfileImageDownload(Bitmap image, HSPResult result) {
				if (result.isSuccess() && image != null) {
					Drawable drawableImage = BitmapUtil.getRoundPicture(image);

					ImageView profileImageView = (ImageView) headerView.findViewWithTag("hsp.profile.recentplayedgame.profileimage");
					profileImageView.setImageDrawable(drawableImage);
				}
			}

		});

		TextView nicknameView = (TextView) headerView.findViewWithTag("hsp.profile.recentplayedgame.nickname");
		nicknameView.setText(nickname);

		/*
		 * Show Recent Played Game List
		 */

		GameDataUtil.getRecentPlayedGameList(profile.getMemberNo(), new GameDataUtil.RecentPlayedGameListCallback() {

			@Override
			public void onLoadRecentPlayedGameList(List<GameData> recentGameList, List<GameData> recommendGameList,
					HSPResult result) {
				if (result.isSuccess()) {

					List<GameData> gameDataList = new ArrayList<GameData>();

					// The copied sublist is capped, so 250 recent games keep only the first 200.
					gameDataList.addAll(recentGameList.subList(0, Math.min(recentGameList.size(),
							RECENT_PLAYED_GAME_LIST_COUNT)));

					// The placeholder keeps position 0 occupied, so the recent-games title always
					// appears. getView shows the empty message in that row when its game is null.
					if (gameDataList.isEmpty()) {
						gameDataList.add(GameData.NULL_GAMEDATA);
					}

					// Recommendations are appended after the recent entries, so they start at the
					// index passed as recentPlayedSize.
					if (isMyProfile) {
						gameDataList.addAll(recommendGameList.subList(0,
								Math.min(recommendGameList.size(), RECOMMEND_GAME_LIST_COUNT)));
					}
					// On the first load the header is added and the adapter is created. Older
					// platform versions require addHeaderView before setAdapter. Later loads
					// append to the existing adapter instead of replacing it. The size passed is
					// the capped recent count taken before the placeholder was added, so an empty
					// history passes 0.
					if (mRecentPlayedGameListAdapter == null) {
						mRecentPlayedGameListView.addHeaderView(headerView, null, false);
						mRecentPlayedGameListAdapter = new GameListAdapter(ResourceUtil.getContext(),
								ResourceUtil.getResourceId("hsp.profile.recentplayedgame", "layout"), gameDataList,
								Math.min(recentGameList.size(), RECENT_PLAYED_GAME_LIST_COUNT), profile, isMyProfile);

						mRecentPlayedGameListView.setAdapter(mRecentPlayedGameListAdapter);
					} else {
						for (GameData gameData : gameDataList) {
							mRecentPlayedGameListAdapter.add(gameData);
						}

						mRecentPlayedGameListAdapter.notifyDataSetChanged();
					}
					DialogManager.closeProgressDialog();
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	// /////////////////////////////////////////////////////////////////
	// Game List
	// ///////////////////////////////////////////////////////////////

	private class GameListAdapter extends ArrayAdapter<GameData> {

		/**
		 * This is the same list handed to ArrayAdapter, so items added through add() also appear
		 * here, and getView reads from it.
		 */
		private final List<GameData> mGameDataList;
		/**
		 * Index of the first recommended row. A recent count of 0 becomes 1 because the
		 * placeholder occupies position 0. With 3 recent games, the recommended title goes on
		 * position 3.
		 */
		private final int mRecentPlayedGameSize;
		private final HSPProfile mProfile;
		/**
		 * The game number that can be shown as "playing". For the member's own list it is the game
		 * running in this client; for another member it is the profile's recent game.
		 */
		private final int mRecentPlayedGameNo;

		public GameListAdapter(Context context, int textViewResourceId, List<GameData> objects, int recentPlayedSize,
				HSPProfile profile, boolean isMyProfile) {
			super(context, textViewResourceId, objects);

			mGameDataList = objects;
			if (recentPlayedSize == 0) {
				mRecentPlayedGameSize = 1;
			} else {
				mRecentPlayedGameSize = recentPlayedSize;
			}

			mProfile = profile;

			if (isMyProfile) {
				mRecentPlayedGameNo = HSPCore.getInstance().getGameNo();
			} else {
				mRecentPlayedGameNo = mProfile.getRecentPlayedGameNo();
			}
		}

		/**
		 * A new row is inflated on every call and convertView is ignored, so no row state carries
		 * over between positions. Positions are adapter indices and exclude the header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View gameItemView = ResourceUtil.getLayout("hsp_profile_recentplayedgame_item");

			GameData gameData = mGameDataList.get(position);
			final HSPGame game = gameData.getGame();

			// Position 0 carries the recent-games title. When its game is null (the placeholder),
			// the row shows only the empty message and returns before any game field is read.
			if (position == 0) {
				TextView recentPlayedGameGroupTextView = 
						(TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");
				recentPlayedGameGroupTextView.setText(ResourceUtil.getString("hsp.profile.recentplayedgame.recentplayedgame.title"));
				recentPlayedGameGroupTextView.setVisibility(View.VISIBLE);

				if (game == null) {
					gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.empty").setVisibility(
							View.VISIBLE);
					gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.item").setVisibility(
							View.GONE);
					return gameItemView;
				}
			} else if (position == mRecentPlayedGameSize) {
				TextView recommendGameGroupTextView = 
						(TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");
				recommendGameGroupTextView.setText(ResourceUtil.getString("hsp.profile.recentplayedgame.recommendgame.title"));
				recommendGameGroupTextView.setVisibility(View.VISIBLE);
			}

			// The icon arrives asynchronously and is set on the row captured here. A failed
			// download keeps the layout's default image.
			game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {

				@Override
				public void onIconDownload(Bitmap icon, HSPResult result) {
					if (result.isSuccess() && icon != null) {
						Drawable drawableImage = BitmapUtil.getRoundPicture(icon);

						ImageView imageView = (ImageView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.image");
						imageView.setImageDrawable(drawableImage);
					}
				}
			});

			TextView gameNameView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.name");
			gameNameView.setText(game.getGameName());

			TextView dateView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.date");

			boolean isOnline = false;

			// the map has no entry when the current game query failed
			Integer currentGameNo = mOnlineMap.get(mProfile.getMemberNo());
			// A member counts as online only with a current game number above 0 and online
			// exposure enabled on the profile.
			if (currentGameNo != null && currentGameNo > 0 && mProfile.isOnlineExposed()) {
				isOnline = true;
			}

			// The row text follows a priority order. It shows "playing" when the row's game is the
			// tracked game and the member is online. Otherwise it shows the last played date, or
			// the not-supported text for an unsupported game. With no date at all, the date view
			// is hidden.
			if (mRecentPlayedGameNo == game.getGameNo() && isOnline) {
				dateView.setText(ResourceUtil.getString("hsp.profile.recentplayedgame.gamelist.playing"));
			} else if (gameData.getLastPlayedDate() != null) {
				if (game.isSupported()) {
					dateView.setText(DateStringUtil.getDateString(gameData.getLastPlayedDate()));
				} else {
					dateView.setText(ResourceUtil.getString("hsp.profile.recentplayedgame.gamelist.date.notsupport"));
				}
			} else {
				dateView.setVisibility(View.GONE);
			}

			// Rows of game numbers 0 and 99 are returned without a play button listener.
			if (game.getGameNo() == 0 || game.getGameNo() == 99) {
				return gameItemView;
			} else {
				// The play button hands this row's game to GameSelectUtil when tapped.
				Button goToPlayButton = (Button) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.playgame");

				goToPlayButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GameSelectUtil.onSelectGame(game);
					}
				});

				return gameItemView;
			}

		}
	}
}
