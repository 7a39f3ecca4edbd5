/*
 * Binds each FollowSns entry to a list row: it shows the nickname and an online or offline mark,
 * and it loads the avatar on a thread pool. Entries with a zero member number get an invite button
 * instead of a status. Tapping it runs a chain of callbacks: a confirm dialog, loading the current
 * game's info, checking the me2day session, then posting a feed message with the game link. Rows
 * are recycled through a holder kept in each row's tag. The avatar view's tag holds the row
 * position, so a download that finishes late only lands on a row that still shows that position.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.sns.HSPMe2day;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.ImageDownloadUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mItemList is the same list reference given to the superclass, so the owner can append to it and
 * call notifyDataSetChanged to refresh the rows.
 */
public class FollowSnsMe2dayAdapter extends ArrayAdapter<FollowSns> {
	private static final String TAG = "HSP FollowSnsMe2dayAdapter";
	private List<FollowSns> mItemList;
	private LayoutInflater mInflater;
	private int mLayout = 0;

	/**
	 * Caches a row's child views so a recycled row skips the tag lookups.
	 */
	private class FriendsViewHolder {
		ImageView userIcon;
		ImageView onMark;
		TextView nickname;
		Button inviteButton;
	}

	/**
	 * layout is the resource id inflated for each new row; the inflater comes from the given
	 * context.
	 */
	public FollowSnsMe2dayAdapter(Context context, int layout, List<FollowSns> itemList) {
		super(context, layout, itemList);
		this.mLayout = layout;
		this.mItemList = itemList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "Adapter.getView() : POSISION " + position);

		FriendsViewHolder holder = null;

		// New row: inflate without attaching it (the ListView attaches it itself), find children
		// by their view tags, then store the holder in the row's own tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);

			holder = new FriendsViewHolder();

			((RelativeLayout)convertView.findViewWithTag("hsp.social.list.row")).setBackgroundColor(ResourceUtil.getColor("hsp.common.listbackground"));
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.inviteButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");

			convertView.setTag(holder);
		} else {
			Log.d(TAG, "Adapter.getView() : convertView is not null");
			// Recycled row: the holder was stored in the tag when the row was first inflated.
			holder = (FriendsViewHolder) convertView.getTag();
		}

		final FollowSns me2Friend = mItemList.get(position);

		// Key for this binding, for example position 3 gives "3".
		final String hashImageKey = String.valueOf(position);

		// Clearing first keeps a recycled row from showing the previous friend's picture while the
		// new one downloads. The tag records which position now owns this icon.
		holder.userIcon.setImageDrawable(null);
		holder.userIcon.setTag(hashImageKey);

		if (me2Friend != null) {

			try {

				String me2Face = me2Friend.getImageUrl();
				if (me2Face != null) {
					Log.d(TAG, "me2Face ::" + me2Face.toString());
					final ImageView userIcon = holder.userIcon;
					final String faceUrl = me2Face;
					// The download runs off the UI thread, and the drawable is handed back through
					// the activity's UI thread.
					HSPThreadPoolManager.execute(new Runnable() {
						public void run() {
							final Drawable image = ImageDownloadUtil.downloadImage(faceUrl, true);
							if (image != null) {
								ResourceUtil.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// If the row was rebound meanwhile (tag now "7" instead of
										// "3"), the stale image is dropped.
										if (hashImageKey.equals(userIcon.getTag())) {
											userIcon.setImageDrawable(image);
										}
									}
								});
							}
						}
					});
				}
			}catch(Exception e){
				// An exception while starting the download is only logged, so the row still gets
				// its nickname and buttons.
				Log.w(TAG,"***************" + e.getLocalizedMessage());

			}

			holder.nickname.setText(me2Friend.getNickName());
			// A nonzero member number is set by the view only for me2day friends matched to a
			// followed profile. These rows show live online state and hide the invite button.
			if (me2Friend.getMemberNo() != 0) {
				if( me2Friend.isOnline() ) {
					holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
				} else {
					holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
				}

				holder.inviteButton.setVisibility(View.GONE);
			} else {
				// A zero member number always shows the offline mark and the invite button.
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
				holder.inviteButton.setText(ResourceUtil.getString("hsp.social.button.invite"));
				holder.inviteButton.setVisibility(View.VISIBLE);
				// The nickname goes in the button tag and is read back in the click handler as the
				// invite's recipient. Tag and listener are reset on every bind because the row may
				// be recycled.
				holder.inviteButton.setTag(me2Friend.getNickName());
				holder.inviteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						Log.d(TAG, "미투데이 친구 초대!!! " + v.getTag() + "::" + HSPCore.getInstance().getGameNo());
						// Only OK starts the chain; the null Cancel listener does nothing.
						DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.social.follow.sns.me2day.send.alert"),
																		 new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which) {

																			// loadGames takes a list, so this is a one-element
																			// list holding the running game's number.
																			List<Integer> currentGameNo = new ArrayList<Integer>();
																			currentGameNo.add(new Integer(HSPCore.getInstance().getGameNo()));
																			DialogManager.showProgressDialog();

																			HSPGame.loadGames(currentGameNo,
																					new HSPGame.HSPLoadGamesCB() {
																						public void onGamesLoad(
																								List<HSPGame> games,
																								HSPResult result) {
																							if (result.isSuccess()) {
																								// If no game comes back, nothing is posted, no
																								// message is shown and the wait ends.
																								if (games.size() > 0) {
																									Log.d(TAG,
																											"게임 정보 "
																													+ games.size()
																													+ "::"
																													+ games.get(0)
																															.getGameNo() + "::"
																													+ games.get(0).getGameName());

																									// The post only goes ahead if the me2day session
																									// verifies; otherwise the raw result string is
																									// shown.
																									HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
																										@Override
																										public void onAuthenticationVerify(
																												Map<String, Object> myData,
																												HSPResult result) {
																											if(result.isSuccess() ) {
																												// Link text is the quoted game name, a colon, the
																												// redirection URL and a trailing space, for example
																												// game Foo with URL U gives "Foo":U followed by a
																												// space.
																												String gameLink = "\"" + games.get(0).getGameName() + "\":" + games.get(0).getRedirectionURL() + " ";
																												// The message template takes two arguments: the
																												// invited nickname from the button tag, and the game
																												// link.
																												String msg = ResourceUtil.getString("hsp.social.follow.sns.me2day.invite.message", v.getTag().toString(), gameLink);
																												Log.d(TAG,"Me2day Post Body :" + msg.toString());
																												HSPMe2day.feed(true,
																														msg,
																														new HSPMe2day.HSPMe2dayFeedCB(){
																															@Override
																															public void onFeed(HSPResult result)
																															{
																																// Success shows a confirmation; code 1007 offers a
																																// login again; any other code shows the result's
																																// detail text.
																																if(result.isSuccess()) {

																																	DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.sns.me2day.send.ok.alert"), null);
																																} else if ( result.getCode() == 1007 ) {
																																		// authentication failed: offer to log in to me2day again
																																		DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.social.follow.sns.me2day.auth.fail.alert"),
																																				new DialogInterface.OnClickListener(){
																																					@Override
																																					public void onClick(DialogInterface dialog, int which) {

																																						// Login starts only from OK. Its callback closes the
																																						// progress dialog and shows an error alert on
																																						// failure, except for code 16389.
																																						HSPMe2day.login(true,
																																								new HSPMe2day.HSPMe2dayLoginCB() {
																																									@Override
																																									public void onLogin(HSPResult result) {
																																										DialogManager.closeProgressDialog();
																																										if(result.isSuccess() == false && result.getCode() != 16389) {
																																											HSPResultUtil.showErrorAlertDialog(result);
																																										}
																																									 }
																																								}
																																						);
																																					}
																																				}
																																			,null);
																																	} else {

																																		DialogManager.showAlertDialogWithOkButton(result.getDetail(), null);
																																	}
																																}
																															} );
																											} else {
																												Log.d(TAG,"Me2day verifyAuthentication fail :" + result);
																												DialogManager.showAlertDialogWithOkButton(result.toString(), null);
																											}
																										}
																									});
																								} else {
																									DialogManager.closeProgressDialog();
																								}
																							} else {
																								// A failed game load shows the standard error alert
																								// for the result.
																								Log.w(TAG,"@@@@@> loadGames fail ::" + result);
																								HSPResultUtil.showErrorAlertDialog(result);
																							}
																						}
																					});
																		   }
																	}, null);
					}
				});
			}
		}

		return convertView;
	}
}
