/*
 * Builds the rows of the contact list shown after phone-book matching, with a header wherever a
 * row's sort id differs from the previous row's. Each contact is looked up in mFriendMap by phone
 * number, and the result decides the online mark and whether the invite button shows. Pressing
 * invite opens a confirmation and then a chooser over the contact's email addresses. The chosen
 * address goes to HSPSocial.sendRecommendingEmail, whose result picks the closing alert. Row views
 * are cached in a holder stored as the row's tag and reused when the list recycles rows.
 */
package com.ixrorio.hsp.ui.view.jp.social.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.contact.Contact;

import java.util.List;
import java.util.Map;

/**
 * 電話帳マッチング後に表示されるアドレス帳リストを管理するAdapterクラス。<BR>
 */
class FollowContactsEmailAdapter extends ArrayAdapter<Contact>{
	/**
	 * Fixed sender value passed with every recommendation email sent from this list.
	 */
	private final static String SEND_EMAIL = "sender@mail.example";
	/**
	 * Keyed by the contact's phone number; a missing key means the contact is not a matched
	 * member.
	 */
	private final Map<String, HSPProfile> mFriendMap;
	private final LayoutInflater mInflater;
	private final int mLayout;
	private final static String TAG = "HSP FollowEmailContactsAdapter";
	private final Map<Long, Integer> mOnlineMap;

	/**
	 * コンストラクタ<BR>
	 * @param context コンテキスト
	 * @param layout リスト行のレイアウトID
	 * @param itemList アドレス帳のリスト
	 * @param friendMap 電話番号とプロフィールのマップ<BR>
	 * @param onlineMap メンバー番号とオンライン状態のマップ
	 */
	FollowContactsEmailAdapter(Context context, int layout, List<Contact> itemList, Map<String, HSPProfile> friendMap, Map<Long, Integer> onlineMap){
		super(context, layout, itemList);
		mLayout = layout;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mFriendMap = friendMap;
		this.mOnlineMap = onlineMap;
	}

    /**
     * Caches a row's child views, found by tag once at inflation, so rebinding a recycled row
     * skips the tag lookups.
     */
    private class FollowContactsEmailViewHolder {
    	ImageView userIcon;
    	TextView nickname;
    	TextView email;
    	ImageView onMark;
		Button inviteButton;
    }
	
	/**
	 * 指定されたpositionのリスト行を返す。<BR>
	 * アドレス帳から取得した画像を設定し、プロフィールの有無でオンライン表示と招待ボタンを切り替える。<BR>
	 * @param position 表示する位置
	 * @param convertView 再利用するView
	 * @param parent 親View<BR>
	 * @return 特定のpositionに設定されたView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowContactsEmailViewHolder holder;
		
        // Only a new row is inflated and gets its holder built; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            // View传入为空
            convertView = mInflater.inflate(mLayout, parent, false);
            holder = new FollowContactsEmailViewHolder();
			RelativeLayout rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row");
			// The background and the visible email field are set only on inflation, since they are
			// the same for every row this adapter builds.
			rowLayout.setBackgroundColor(ResourceUtil.getColor("hsp.common.listbackground"));
			
//			addressﾘｽﾄ表示TextView
			TextView emailTextView = (TextView)convertView.findViewWithTag("hsp.social.list.row.email");
			emailTextView.setVisibility(View.VISIBLE);	
			
			// holdへ設定
			holder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.email = (TextView)convertView.findViewWithTag("hsp.social.list.row.email");
			holder.onMark= (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.inviteButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");

            convertView.setTag(holder);
        }else {
            holder = (FollowContactsEmailViewHolder)convertView.getTag();
        }
		Contact contact = getItem(position);
		// Cleared first so a recycled row does not keep the previous contact's photo when this
		// contact has none.
		holder.userIcon.setImageDrawable(null);
		if (contact != null){
	        Log.d(TAG, "mFriendMap.size : "+mFriendMap.size());
	        Log.d(TAG, "PhoneNum : "+contact.getPhoneNum());
	        Log.d(TAG, "Email : "+contact.getEmail());
			String nick = contact.getName();
			String email = contact.getEmail();
			String sortid = contact.getSortId();
			
			// 最初のリストに見出し表示
			if(position == 0){
				TextView grouptext = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
				grouptext.setText(sortid);
				RelativeLayout grouptext_rl = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row.grouptext");
				grouptext_rl.setVisibility(View.VISIBLE);
	        // 子供の場合は前の文字列と比較
			}else{
				// 本見出しと、その前のリスト文字列が違う場合のみ処理
				String sortid_current = contact.getSortId();
				String sortid_before = getItem(position-1).getSortId();
				
				// The explicit hide in the else branch matters because a recycled row may still
				// show the header from the row it last displayed.
				if(!sortid_before.equals(sortid_current)){
					// 見出し表示
					TextView grouptext = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
					grouptext.setText(sortid_current);
					convertView.findViewWithTag("hsp.social.list.row.grouptext").setVisibility(View.VISIBLE);
				}else{
					// 見出しを表示しない用処理
					convertView.findViewWithTag("hsp.social.list.row.grouptext").setVisibility(View.GONE);
				}
			}
			// 写真出力
			
			if(contact.getUserIcon() != null){
				holder.userIcon.setImageDrawable(BitmapUtil.getRoundPicture(contact.getUserIcon()));
			}
			
			holder.nickname.setText(nick);
			holder.email.setText(email);
			// Contacts are matched to members by phone number. No match shows the offline mark and
			// the invite button. A match hides the button, and it shows online only when
			// mOnlineMap holds a positive value for the member and the profile exposes online
			// status; a member missing from mOnlineMap shows offline.
			HSPProfile profile = this.mFriendMap.get(contact.getPhoneNum());
            if(profile == null){
            	holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
            	holder.inviteButton.setVisibility(View.VISIBLE);
            }else{
            	Integer gameNo = this.mOnlineMap.get(profile.getMemberNo());
            	if(gameNo != null && gameNo > 0 && profile.isOnlineExposed()){
            		holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
            	}else{
            		holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
            	}
            	holder.inviteButton.setVisibility(View.GONE);
            }
			// invite button tag付きに処理
            holder.inviteButton.setTag(position);

			// invite button bind Listener処理
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
               	public void onClick(final View v) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final AlertDialog.Builder confirm = new AlertDialog.Builder(ResourceUtil.getActivity());
							// ボタンのtagからpositionを取得
							final List<String> receiveEmailList = getItem((Integer)v.getTag()).getEmailList();
							confirm.setTitle(ResourceUtil.getString("hsp.common.alert.title"));
							// setItems takes an array, and the index picked in the dialog maps
							// back to the same entry in receiveEmailList.
							CharSequence[] charSequences = receiveEmailList.toArray(new CharSequence[receiveEmailList.size()]);
							confirm.setItems(charSequences, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// アドレス表示ダイアログを終了
									if(dialog != null){
										dialog.dismiss();
									}
									final String receiverEmail = receiveEmailList.get(which);
									Log.d(TAG, "receiverEmail : "+receiverEmail);
										// The fixed sender and the chosen address go to the server
										// call, and its callback picks one of three alerts.
										HSPSocial.sendRecommendingEmail(SEND_EMAIL, receiverEmail, new HSPSocial.HSPSendRecommendingEmailCB() {

										public void onEmailSend(HSPResult result) {
											// Success shows the sent alert, one specific result
											// code gets its own alert, and any other failure goes
											// to the generic error dialog.
											if(result.isSuccess()){
												// 送信完了時
												DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.contacts.sendsms.ok"), null);
											}
											// 送信上限超過時
											else if(result.getCode() == 196612){
												// 送信失敗時
												DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.exceeded.email"), null);
											}
											else{
												// エラー詳細
												HSPResultUtil.showErrorAlertDialog(result);
											}
										}
									});
								}
							});
							// The negative button closes the chooser without sending anything.
							confirm.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), null);
							DialogManager.showAlertDialog(confirm);												
                        }
                    };
                    // First step of the invite flow: OK opens the address chooser, while cancel
                    // has no listener and sends nothing.
                    DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.social.follow.contacts.sendsms"), listener, null);
                }
            });
		}
		return convertView;
	}
}
