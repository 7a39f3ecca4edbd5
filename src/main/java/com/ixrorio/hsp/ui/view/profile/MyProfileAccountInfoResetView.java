package com.ixrorio.hsp.ui.view.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.DateStringUtil;
import com.ixrorio.hsp.ui.util.GameData;
import com.ixrorio.hsp.ui.util.GameDataUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

import java.util.List;

/**
 * Account reset screen. A header explains the account state, a list shows recently played games,
 * and a footer holds the connect and reset buttons.
 */
public class MyProfileAccountInfoResetView extends ContentViewContainer {
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_accountinfo_reset");
	private final ListView mGameList =
		(ListView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.recentplayedgamelist");

	public MyProfileAccountInfoResetView(HSPUiUri uiUri) {
		super(uiUri);

		setView(mMainView);
		showView();
	}

	@Override
	protected void onTopBarPressed() {
		// Tapping the top bar scrolls back to the first row, which is the header.
		mGameList.setSelection(0);
	}

	private void showView() {
		// On success this dialog is closed at the end of showMyAccountInfo.
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
				if (result.isSuccess()) {
					// The game list request waits for the profile because it needs the member
					// number.
					GameDataUtil.getRecentPlayedGameList(myProfile.getMemberNo(), new GameDataUtil.RecentPlayedGameListCallback() {
						@Override
						public void onLoadRecentPlayedGameList(List<GameData> recentGameDataList,
								List<GameData> recommendGameDataList, HSPResult result) {
							if (result.isSuccess()) {
								showMyAccountInfo(myProfile, recentGameDataList);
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

	private void showMyAccountInfo(final HSPMyProfile myProfile, List<GameData> recentGameDataList) {
		final View headerView = ResourceUtil.getLayout("hsp_profile_myprofile_accountinfo_reset_header");
		final View footerView = ResourceUtil.getLayout("hsp_profile_myprofile_accountinfo_reset_footer");

		// Nickname
		final String nickname = myProfile.getNickname();
		// 한게임 ID
		final String ixrorioId = myProfile.getIxrorioID();
		// A non-empty ixrorioId shows the id with its notice. Otherwise the description uses the
		// nickname, and the footer offers connecting an id; the connect button appears only for
		// the Korea locale.
		if (ixrorioId != null && ixrorioId.length() > 0) {
			final View notice = headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.notice");
			notice.setVisibility(View.VISIBLE);

			final View ixrorioIdView = headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid");
			ixrorioIdView.setVisibility(View.VISIBLE);

			final TextView ixrorioIdText =
				(TextView) headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.text");
			ixrorioIdText.setText(ixrorioId);

			final TextView description =
				(TextView) headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.description");
			description.setText(ResourceUtil.getString("hsp.profile.myprofile.accountinfo.reset.hangameid.description"));
		} else {
			final TextView description =
				(TextView) headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.description");
			description.setText(ResourceUtil.getString(
					"hsp.profile.myprofile.accountinfo.reset.nohangameid.description", nickname));

			final View connectDescription =
				footerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.connect.description");
			connectDescription.setVisibility(View.VISIBLE);

			if (HSPLocaleUtil.isKorea()) {
				final Button connect =
					(Button) footerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.connect");
				connect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.showProgressDialog();
						HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {

							@Override
							public void onIdpIDMap(HSPResult result) {
								// The mapping result is not inspected; only the progress dialog is
								// closed.
								DialogManager.closeProgressDialog();
							}
						});
					}
				});
				connect.setVisibility(View.VISIBLE);
			}
		}

		// Reset 버튼 설정
		final Button reset =
			(Button) footerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.reset");
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String alertMessage;
				// Uses the same non-empty ixrorioId test as the header, so the alert matches what
				// the header shows.
				if (ixrorioId != null && ixrorioId.length() > 0) {
					alertMessage = ResourceUtil.getString("hsp.profile.myprofile.accountinfo.reset.hangameid.reset.alert.hid");
				} else {
					alertMessage = ResourceUtil.getString("hsp.profile.myprofile.accountinfo.reset.hangameid.reset.alert.nohid");
				}
				DialogManager.showAlertDialogWithOkCancelButton(alertMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation is dismissed before the progress dialog appears.
						dialog.dismiss();

						DialogManager.showProgressDialog();
						HSPCore.getInstance().resetAccount(new HSPCore.HSPResetAccountCB() {
							@Override
							public void onAccountReset(HSPResult result) {
								DialogManager.closeProgressDialog();

								if (result.isSuccess()) {
									// After a successful reset, every view is closed.
									closeAllView();
								} else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
				}, null);
			}
		});
		reset.setVisibility(View.VISIBLE);

		// The header and footer are added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		mGameList.addHeaderView(headerView);
		mGameList.addFooterView(footerView);

		// resId only satisfies the ArrayAdapter constructor; getView inflates its own layout.
		int resId = ResourceUtil.getResourceId("hsp.profile.myprofile.accountinfo.reset.item", "layout");
		ListAdapter adapter =
			new GameListAdapter(ResourceUtil.getContext(), resId, recentGameDataList);
		mGameList.setAdapter(adapter);

		DialogManager.closeProgressDialog();
	}

	private class GameListAdapter extends ArrayAdapter<GameData> {

		private final List<GameData> mGameDataList;

		public GameListAdapter(Context context, int resource, List<GameData> data) {
			super(context, resource, data);
			mGameDataList = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View gameItemView;

			if (convertView == null) {
				gameItemView = ResourceUtil.getLayout("hsp_profile_myprofile_accountinfo_reset_item");
			} else {
				gameItemView = convertView;
			}

			final GameData data = mGameDataList.get(position);
			final HSPGame game = data.getGame();
			// A reused row shows the default icon until this game's icon arrives; the row remembers
			// its game so that an icon arriving after the row was reused is dropped.
			((ImageView) gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.image"))
					.setImageDrawable(ResourceUtil.getDrawable("hsp_profile_gameicon"));
			gameItemView.setTag(data);
			// The icon arrives asynchronously on each getView call.
			game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {
				@Override
				public void onIconDownload(Bitmap icon, HSPResult result) {
					// A failed download or a null icon leaves the image as it was.
					if (result.isSuccess() && icon != null && gameItemView.getTag() == data) {
						Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
						ImageView image = (ImageView) gameItemView
								.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.image");
						image.setImageDrawable(drawableImage);
					}
				}
			});

			TextView gameName =
				(TextView) gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.name");
			gameName.setText(game.getGameName());

			TextView lastplayedDate =
				(TextView) gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.date");
			// The last played date is formatted by DateStringUtil and placed into the date string
			// resource.
			lastplayedDate.setText(ResourceUtil.getString("hsp.profile.myprofile.accountinfo.reset.gamelist.date",
					DateStringUtil.getDateString(data.getLastPlayedDate())));

			return gameItemView;
		}
	}
}
