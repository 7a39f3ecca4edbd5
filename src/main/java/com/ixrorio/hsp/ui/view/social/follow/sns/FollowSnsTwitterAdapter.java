/*
 * Binds each Twitter friend to a list row and lets the user invite friends who have no member
 * number by posting a tweet. getView inflates or reuses a row and caches its widgets in a holder.
 * It downloads the icon on a pool thread and applies it on the UI thread only if the row still
 * shows the same position, then sets the online mark or the invite button. Tapping invite asks for
 * confirmation, then chains three asynchronous calls: loading the current game, verifying the
 * Twitter session for the sender's screen name, and posting the invite text with the game's
 * redirection link.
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
import com.ixrorio.hsp.sns.HSPTwitter;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.ImageDownloadUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowSnsTwitterAdapter extends ArrayAdapter<FollowSns> {
	private static final String TAG = "HSP FollowSnsTwitterAdapter";
	
	/**
	 * Layout resource id inflated for each new row; the same id is passed to the superclass.
	 */
	private int mLayout = 0;
	/**
	 * Reference to the caller's list; getView reads rows from it directly rather than through
	 * getItem.
	 */
	private List<FollowSns> mItemList;
	private LayoutInflater mInflater;

	public FollowSnsTwitterAdapter(final Context context, final int layout, final List<FollowSns> itemList) {
		super(context, layout, itemList);

		mLayout = layout;
		mItemList = itemList;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		FriendsViewHolder holder;
		
		// No recycled row: inflate one without attaching it to parent, look up its widgets by view
		// tag once, and keep the holder in the row's tag so later reuse skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			holder = new FriendsViewHolder();

			RelativeLayout rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row");
			rowLayout.setBackgroundColor(ResourceUtil.getColor("hsp.common.listbackground"));

			holder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.inviteButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
			
			convertView.setTag(holder);
		} else {
			Log.d(TAG, "Adapter.getView() : convertView is not null");
			// Recycled row: its widgets keep whatever state the previously shown item left until
			// overwritten below.
			holder = (FriendsViewHolder)convertView.getTag();
		}
		
		final FollowSns twitterFriend = mItemList.get(position);
		
		// Clear the old picture first so a recycled row does not show the previous item's icon
		// while the new one downloads.
		holder.userIcon.setImageDrawable(null);
		// The key is the row position as text, e.g. "7"; a download started for position 7 is
		// dropped if the view has since been rebound to another position.
		final String hashImageKey = "" + position;
		// 뷰를 재활용하므로, Holder 에 유저의 key 를 저장해 둬서, 안맞으면 이미지를 세팅하지 않도록 한다.
		holder.userIcon.setTag(hashImageKey);
		
		if(null != twitterFriend){
			try{
				final String twitterFace = twitterFriend.getImageUrl();
				if(null != twitterFace){
					// Final copy so the anonymous Runnable can reach the holder.
					final FriendsViewHolder capturedHolder = holder;
					HSPThreadPoolManager.execute(new Runnable() {
						@Override
						public void run() {
							// The download blocks on the pool thread; the drawable is then handed
							// to the UI thread because views may only be changed there.
							final Drawable image = ImageDownloadUtil.downloadImage(twitterFace, true);
							if(null != image){
								ResourceUtil.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(hashImageKey.equals(capturedHolder.userIcon.getTag())){
											capturedHolder.userIcon.setImageDrawable(image);
										}
									}
								});
							}
						}
					});
				}
			}catch(Exception e){
				// Catches exceptions raised while reading the URL or scheduling the task; failures
				// inside the Runnable are not caught here.
				Log.w(TAG, "***************"+e.getLocalizedMessage());
			}
			
			holder.nickname.setText(twitterFriend.getNickName());
			
			// HSPMemberNo 가 있는 경우
			if(twitterFriend.getMemberNo() != 0){
				if(twitterFriend.isOnline()){
					holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
				}else{
					// 오프라인이거나 online 노출이 꺼져 있을 경우
					holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
				}
				// Friends with a member number are not offered an invite.
				holder.inviteButton.setVisibility(View.GONE);
			}else{
				// Non-members always show the off mark.
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
				// 닉네임을 가지고 있을때만 초대
				if(holder.nickname.getText().length()>0){
					holder.inviteButton.setText( ResourceUtil.getString("hsp.social.button.invite") );
					holder.inviteButton.setVisibility(View.VISIBLE);
					holder.inviteButton.setEnabled(true);
					// The nickname travels in the button tag and is read back as v.getTag() when
					// the invite message is built.
					holder.inviteButton.setTag(twitterFriend.getNickName());
					holder.inviteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Log.d(TAG, "트위터 친구 초대!!! "+v.getTag()+"::"+HSPCore.getInstance().getGameNo());
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.social.follow.sns.twitter.send.alert")
									, new DialogInterface.OnClickListener(){
											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												// loadGames takes a list; here it holds only the
												// current game number, so games.get(0) below is that
												// game.
												List<Integer> currentGameNo = new ArrayList<Integer>();
												currentGameNo.add( new Integer(HSPCore.getInstance().getGameNo()));
												
												DialogManager.showProgressDialog();
												// Game Data Load
												HSPGame.loadGames(currentGameNo, new HSPGame.HSPLoadGamesCB() {
													@Override
													public void onGamesLoad(final List<HSPGame> games, final HSPResult result) {
														if (result.isSuccess()) {
															// With an empty game list nothing further happens.
															if (games.size() > 0) {
																Log.d(TAG, "게임 정보 " + games.size()+"::"+games.get(0).getGameNo()+"::"+games.get(0).getGameName());
																// Twitter 인증 유저 정보
																HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
																	@Override
																	public void onAuthenticationVerify(final Map<String, Object> data, final HSPResult result) {
																		if (result.isSuccess()) {
																			String twitterScreenName = null;
																			if(null != data){
																				// screen_name stays null when the callback gives no
																				// data, and is passed to the format as is.
																				twitterScreenName = (String)data.get("screen_name");
																			}
																			// Format arguments in order: invited nickname,
																			// sender's screen name, game name; the redirection
																			// URL is then appended after a space.
																			String msg = ResourceUtil.getString("hsp.social.follow.sns.twitter.invite.message"
																												, v.getTag().toString(), twitterScreenName, games.get(0).getGameName());
																			
																			msg += (" "+games.get(0).getRedirectionURL());
																			Log.d(TAG, "Twitter Post Body :"+msg.toString());
																			
																			HSPTwitter.feed(true, msg, new HSPTwitter.HSPTwitterFeedCB() {
																				@Override
																				public void onFeed(HSPResult result) {
																					if(result.isSuccess()){
																						DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.sns.twitter.send.ok.alert")
																								, null);
																					}else{
																						Log.d(TAG, "Twitter feed fail :"+result);
																						// The numeric result code is turned into text so
																						// showTwitterError can match its prefix.
																						showTwitterError( String.valueOf(result.getCode()) );
																					}
																				}
																			});
																		} else {
																			Log.d(TAG, "Twitter verifyAuthentication fail :" + result);
																			showTwitterError( String.valueOf(result.getCode()) );
																		}
																	}
																});
															}
														} else {
															Log.w(TAG, "@@@@@> loadGames fail ::" + result);
															HSPResultUtil.showErrorAlertDialog(result);
														}
													}
												});
											}
										}
										, null);
						}
					});
				}else{
					// No nickname: the button keeps its earlier visibility and text but cannot be
					// pressed.
					holder.inviteButton.setEnabled(false);
				}
			}
		}

		return convertView;
	}

	/**
	 * Widget references cached per row so recycled rows skip findViewWithTag.
	 */
	private class FriendsViewHolder {
		TextView nickname;
		ImageView userIcon;
		Button inviteButton;
		ImageView onMark;
	}

	
	/**
	 * Picks an alert text by the code's leading digits: e.g. 401 shows the auth-failure message,
	 * and so would 4011; anything not starting with 400, 401 or 403 gets the generic send-failure
	 * text.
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
}
