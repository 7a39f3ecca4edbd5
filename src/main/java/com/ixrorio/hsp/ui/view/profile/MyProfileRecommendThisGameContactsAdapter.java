/*
 * Lists address-book contacts so the user can recommend a game to one of them. Rows are grouped
 * under headers made from the initial sound of each name (or the sort id in the Japan locale). A
 * header is shown only on the first row and wherever the key changes from the previous row, so the
 * contact list must already be sorted by that key for each group to appear once. Tapping a row
 * sends a recommendation email in the Japan locale, and a recommendation SMS otherwise.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.HangulUtils;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.contact.Contact;

import java.util.ArrayList;
import java.util.List;

class MyProfileRecommendThisGameContactsAdapter extends ArrayAdapter<Contact> {
    private static final String TAG = "MyProfileRecommendThisGameContactsAdapter";
    
    private static final String IXRORIO_EMAIL = "sender@mail.example";

    /**
     * Sender number for recommendation SMS, plus the game name put into the confirmation text.
     */
    private final String mPhoneNo;
    private final String mGameName;

    public MyProfileRecommendThisGameContactsAdapter(Context context, int resource,
            ArrayList<Contact> contacts, final String phoneNo, final String gameName) {
        super(context, resource, contacts);
        Log.v(TAG, "MyProfileRecommendThisGameContactsAdapter() : " + contacts.size());

        mPhoneNo = phoneNo;
        mGameName = gameName;
    }

    /**
     * Rows may be recycled through convertView, so both branches below set the header's visibility
     * explicitly rather than relying on the layout default. A null item is returned without any
     * change.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v(TAG, "getView() : " + position);

        View groupView = null;
        if (convertView == null) {
            groupView = ResourceUtil.getLayout("hsp_profile_myprofile_recommendthisgame_contactslist");
        } else {
            groupView = convertView;
        }

        final Contact contact = getItem(position);
        if (contact != null) {
            Log.d(TAG, "Name : " + contact.getName());
            Log.d(TAG, "PhoneNum : " + contact.getPhoneNum());
            Log.d(TAG, "Email : " + contact.getEmail());
            
            String sound = getSound(contact);
            // The header key is compared with the previous row's key. For example, keys A, A, B
            // give headers on rows 0 and 2, and row 1 hides its header.
            if (position == 0) {
                setGroupText(groupView, sound);
            } else {
                String beforeSound = getSound(getItem(position - 1));
                if (!beforeSound.equals(sound)) {
                    setGroupText(groupView, sound);
                } else {
                    View groups = groupView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext");
                    groups.setVisibility(View.GONE);
                }
            }
                                   
            TextView name = (TextView)groupView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.item.name");
            name.setText(contact.getName());
            
            View contactsItemView = groupView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.item");
            contactsItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HSPLocaleUtil.isJapan()) {
                        sendEmail(contact);
                    } else {
                        sendSMS(contact);
                    }
                }
            });
        }
        
        return groupView;
    }

    private void setGroupText(View groupView, String sound) {
        Log.v(TAG, "setGroupText(): " + sound);

        TextView title = (TextView)groupView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext.title");
        title.setText(sound);
        View groups = groupView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext");
        groups.setVisibility(View.VISIBLE);
    }
    
    /**
     * Gives the grouping key: the contact's sort id in the Japan locale, otherwise the first
     * character of the Hangul initial-sound form of the name.
     */
    private String getSound(Contact contact) {
        if (HSPLocaleUtil.isJapan()) {
            return contact.getSortId();
        } else {
            return HangulUtils.getHangulInitialSound(contact.getName()).substring(0, 1);
        }
    }
    
    /**
     * A contact with no phone number gets an alert, and no confirmation is shown. After
     * confirming, the SMS goes from mPhoneNo to the contact. Two specific result codes map to
     * their own messages, and any other failure gets the generic error dialog.
     */
    private void sendSMS(final Contact contact) {
        if (contact.getPhoneNum() == null) {
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.nophonenumber"), null);
            return;
        }

        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.send.sms", contact.getName(), mGameName), 
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        DialogManager.showProgressDialog();
                        HSPSocial.sendRecommendingSMS(mPhoneNo, contact.getPhoneNum(), contact.getName(), new HSPSocial.HSPSendRecommendingSMSCB() {
                            @Override
                            public void onSMSSend(HSPResult result) {
                                if (result.isSuccess()) {
                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.sended.sms"), null);
                                } else if (result.getCode() == 196612) {
                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.exceeded.sms"), null);
                                } else if (result.getCode() == 61444) {
                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.common.error.msg.sendsmsfail"), null);
                               } else {
                                    HSPResultUtil.showErrorAlertDialog(result);
                                }
                            }                
                        });
                    }
                },  
                null);                        
    }
    
    /**
     * Shows a chooser listing the contact's addresses. The tapped position is used as an index
     * into emailList, which the adapter also displays, and that address is passed to the String
     * overload.
     */
    private void sendEmail(final Contact contact) {
        final List<String> emailList = contact.getEmailList();
        
        String message = ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.send.email", contact.getName(), mGameName);
        AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
        builder.setCancelable(true);
        builder.setTitle(message);
        ListAdapter emailListAdapter = new EmailArrayAdapter(contact.getEmailList());
        builder.setAdapter(emailListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendEmail(emailList.get(which));
            }
        });
        builder.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        DialogManager.showAlertDialog(builder);
    }
    
    /**
     * Shows a progress dialog and sends the recommendation from the fixed sender constant to the
     * chosen address. Success and one specific result code get their own messages, and other
     * failures get the generic error dialog.
     */
    private void sendEmail(String email) {
        DialogManager.showProgressDialog();
        // Every recommendation email uses the fixed sender address IXRORIO_EMAIL.
        HSPSocial.sendRecommendingEmail(IXRORIO_EMAIL, email, new HSPSocial.HSPSendRecommendingEmailCB() {
            @Override
            public void onEmailSend(HSPResult result) {
                if (result.isSuccess()) {
                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.sended.email"), null);
                } else if (result.getCode() == 196612) {
                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.exceeded.email"), null);
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }                
        });
    }

    
    /**
     * Resource id 0 is passed because getView always supplies its own layout. The root of that
     * layout must itself be a TextView, since it is cast directly.
     */
    private class EmailArrayAdapter extends ArrayAdapter<String> {

        public EmailArrayAdapter(List<String> objects) {
            super(ResourceUtil.getContext(), 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View emailView = convertView;
            
            if (emailView == null) {
                emailView = ResourceUtil.getLayout("hsp_profile_myprofile_recommendthisgame_emaillist");
            }

            String email = getItem(position);
            ((TextView)emailView).setText(email);
            
            return emailView;
            
        }
        
    }

    
}
