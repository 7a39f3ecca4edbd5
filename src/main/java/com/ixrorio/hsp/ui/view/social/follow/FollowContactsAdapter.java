/*
 * Renders one list row per address-book contact, grouped under a header whenever the contact's
 * first initial sound differs from the previous row's. Two maps supplied by the caller drive each
 * row: the phone-number map yields a followed member's profile, and that profile's member number
 * keys the second map for a current game number. A contact with no profile gets an invite button.
 * Tapping it asks for confirmation, loads the user's own profile and sends a recommending SMS from
 * the user's phone number to the contact's number and name, which are read back from tags on the
 * button.
 */
package com.ixrorio.hsp.ui.view.social.follow;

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

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.HangulUtils;
import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.contact.Contact;

import java.util.List;
import java.util.Map;

/**
 * 팔로잉 추천 리스트 어댑터
 */
public class FollowContactsAdapter extends ArrayAdapter<Contact> {
    private static final String TAG = "HSP FollowContactsAdapter";
    /**
     * Layout resource id inflated for every new row; it is the same id passed to the ArrayAdapter
     * superclass.
     */
    private int mLayout = 0;
    private LayoutInflater mInflater;
	/**
	 * Phone number to followed member's profile; a contact counts as followed only when its number
	 * is a key here.
	 */
	private Map<String, HSPProfile> mFriendMap;
	/**
	 * Member number to current game number; the row is marked online only when this value is above
	 * zero.
	 */
	private Map<Long, Integer> mOnlineMap;

    public FollowContactsAdapter(Context context, int resource, List<Contact> objects, Map<String, HSPProfile> friendMap, Map<Long, Integer> onlineMap) {
    	super(context, resource, objects);
    	mLayout = resource;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mFriendMap = friendMap;
    	mOnlineMap = onlineMap;
    }
    
    @Override
	public View getView(final int position, View convertView, android.view.ViewGroup parent) {
    	// A new view is inflated and its child views are looked up by tag once, then cached in a
    	// holder stored as the view's tag; a recycled view reuses that holder.
    	FollowContactsViewHolder holder = null;
    	if(convertView == null){
    		convertView = mInflater.inflate(mLayout, parent, false);

    		holder = new FollowContactsViewHolder();
            RelativeLayout rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row");
            rowLayout.setBackgroundColor(ResourceUtil.getColor("hsp.common.listbackground"));
    		holder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
    		holder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
    		holder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
    		holder.inviteButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
    		// The invite label is set only at inflation, because recycled rows keep it.
    		holder.inviteButton.setText(ResourceUtil.getString("hsp.social.button.invite"));
    		convertView.setTag(holder);
    	}else{
    		// 리스트 아이템을 보여주고 있을 때.
    		holder = (FollowContactsViewHolder)convertView.getTag();
    	}
    	Contact contact = getItem(position);
		// The icon is cleared before binding so a recycled row never keeps the previous contact's
		// picture when this contact has no icon.
		holder.userIcon.setImageDrawable(null);
    	if(contact != null){
            Log.d(TAG, "mFriendMap.size : " + mFriendMap.size());
            Log.d(TAG, "PhoneNum : " + contact.getPhoneNum());
        	String name = contact.getName();
        	// getHangulInitialSound must return at least one character for each name, since
        	// substring(0, 1) needs it.
        	String sound = HangulUtils.getHangulInitialSound(name).substring(0, 1);
        	// 처음 아이템이면 문자를 넣어줌.
        	if(position == 0){
                TextView text = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
        		text.setText(sound);
                convertView.findViewWithTag("hsp.social.list.row.grouptext").setVisibility(View.VISIBLE);
                convertView.findViewWithTag("hsp.social.list.row.line").setVisibility(View.GONE);
        	}else{
        		String currentSound = HangulUtils.getHangulInitialSound(name).substring(0, 1);
        		// The previous item's first initial is compared with this one's. If the previous
        		// row starts with A and this one with B, the header shows B and the divider line
        		// is hidden. If both start with A, the header is hidden and the line shown.
        		String beforeSound = HangulUtils.getHangulInitialSound(getItem(position - 1).getName()).substring(0, 1);
        		// 앞 사람과 다를경우 -> 앞 사람은 한라인
        		if(!beforeSound.equals(currentSound)){
                    TextView text = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
        			text.setText(currentSound);
                    convertView.findViewWithTag("hsp.social.list.row.grouptext").setVisibility(View.VISIBLE);
                    convertView.findViewWithTag("hsp.social.list.row.line").setVisibility(View.GONE);
        		}else {
                    convertView.findViewWithTag("hsp.social.list.row.grouptext").setVisibility(View.GONE);
                    convertView.findViewWithTag("hsp.social.list.row.line").setVisibility(View.VISIBLE);
        		}
        	}
        	
        	// 이미지 설정
            if (contact.getUserIcon() != null) {
                holder.userIcon.setImageDrawable(BitmapUtil.getRoundPicture(contact.getUserIcon()));
            }
            // 이름설정
        	holder.nickname.setText(name);
        	// A missing profile means the contact's number is not a followed member, so the row
        	// gets the offline mark and a visible invite button.
        	HSPProfile profile = mFriendMap.get(contact.getPhoneNum());
        	if (profile == null) {
                // 초대하기 버튼을 보여준다.
        		holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
                holder.inviteButton.setVisibility(View.VISIBLE);
        	} else {
        		boolean isOnline = false;
        		// Online needs both a game number above zero and the profile allowing online
        		// exposure. A game number of 0, or of 3 with exposure off, both show offline.
        		Integer gameNo = mOnlineMap.get(profile.getMemberNo());
        		if (gameNo != null && gameNo > 0) {
        			if (profile.isOnlineExposed()) {
        				isOnline = true;
        			}
        		}
        		
    			if (isOnline) {
    				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_on"));
    			} else {
    				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_common_user_off"));
    			}
                // Followed members cannot be invited, so the button is hidden. Recycled rows
                // depend on this explicit GONE.
                holder.inviteButton.setVisibility(View.GONE);
        	}
            // The phone number and name are stored on the button for the click handler to read.
            // setTag with a key requires an application resource id as the key, hence the string
            // resource ids.
            holder.inviteButton.setTag( ResourceUtil.getResourceId("hsp.social.follow.contacts.phoneno.tag", "string"), contact.getPhoneNum());
            holder.inviteButton.setTag( ResourceUtil.getResourceId("hsp.social.follow.contacts.name.tag", "string"), contact.getName());
            // A new listener is set on every bind and replaces any earlier one, so a recycled
            // button acts for the contact now shown.
            holder.inviteButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog opens only after the user confirms, before the
                            // user's own profile is loaded.
                            DialogManager.showProgressDialog();
                            HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
                                public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
                                    if (result.isSuccess()) {
                                        // The receiver's number and name come from the tags of the
                                        // clicked view v, not from the contact variable.
                                        String receivePhoneNo = (String)v.getTag( ResourceUtil.getResourceId("hsp.social.follow.contacts.phoneno.tag", "string"));
                                        String receiveName = (String)v.getTag( ResourceUtil.getResourceId("hsp.social.follow.contacts.name.tag", "string"));
                                        Log.d(TAG, "친구 초대!!!!! TO " + myProfile.getPhoneNo());
                                        Log.d(TAG, "친구 초대!!!!! RE " + receivePhoneNo + "::" + receiveName);
                                        // The sender number is the user's own phone number from
                                        // the loaded profile.
                                        HSPSocial.sendRecommendingSMS(myProfile.getPhoneNo(), receivePhoneNo, receiveName, new HSPSocial.HSPSendRecommendingSMSCB() {
                                            @Override
                                            public void onSMSSend(HSPResult result) {
                                                if (result.isSuccess()) {
                                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.contacts.sendsms.ok"), null );
                                                } else {
                                                    Log.w(TAG, "@@@@@> sendRecommendingSMS fail ::" + result);
                                                    // Two specific result codes get their own alert
                                                    // messages. Any other failure goes to the generic
                                                    // error dialog.
                                                    if (result.getCode() == 61444) {
                                                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.social.follow.contacts.invalid.phonenumber"), null);
                                                    } else if (result.getCode() == 196612) {
                                                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.exceeded.sms"),  null );
                                                    } else {
                                                        HSPResultUtil.showErrorAlertDialog(result);
                                                    }
                                                }
                                            }
                                        } );
                                    } else {
                                        Log.w(TAG, "@@@@@> loadMyProfile fail ::" + result);
                                        HSPResultUtil.showErrorAlertDialog(result);
                                    }
                                }
                            } );
                        }
                    };
                    // Confirmation dialog. Only OK runs the listener above, and Cancel has no
                    // handler.
                    DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.social.follow.contacts.sendsms"), listener, null );
                }
            } );
    	} else {
    		// A null item is only logged, and the inflated or recycled view is returned unbound.
    		Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" + position + "::" + contact);
    	}
    	return convertView;
    }

    /**
     * Caches one row's child views so getView does not repeat the tag lookups on recycled rows.
     */
    private class FollowContactsViewHolder{
    	ImageView userIcon;
    	TextView nickname;
    	Button inviteButton;
    	ImageView onMark;
    }
}
