/*
 * Shows the device's contacts and marks which of them are followed members, with keyword search
 * over contacts. The constructor builds the view and starts a chain of asynchronous calls. The
 * chain fetches followed member numbers, fills mOnlineMap with their current game numbers, loads
 * their profiles, loads all contacts and maps contact phone numbers to member numbers, then fills
 * mFriendMap with matching profiles. The adapter is created at the end of that chain, sharing both
 * maps by reference. A search then replaces the adapter's contents with the contacts that match
 * the keyword.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.contact.Contact;
import com.ixrorio.hsp.util.contact.ContactProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowContactsView extends ContentViewContainer {
    private static final String TAG = "HSP FollowContactsView";

    /**
     * Null until the loading chain finishes, because setAdapter is called only from
     * setFollowingList.
     */
    protected ArrayAdapter<Contact> mAdapter;
    /**
     * The loaded contacts, which the adapter is built on.
     */
    protected ArrayList<Contact> mAddressList;
    /**
     * Phone number to profile, filled only for contacts whose number maps to a followed member.
     */
    protected HashMap<String,HSPProfile> mFriendMap;
    /**
     * Member number to current game number, filled from the game-number query.
     */
    protected Map<Long, Integer> mOnlineMap;

    protected ListView mFollowContactsListView;
    private View mMainView;
    private LinearLayout mAddressBookEmptyView;
    private EditText mSearchEditText;
    private Button mSearchButton;

    public FollowContactsView( HSPUiUri intentUri ) {
        super(intentUri);
        Log.d(TAG, "FollowContactsView 생성자 호출!!!");
        mFriendMap = new HashMap<String, HSPProfile>();
        mOnlineMap = new HashMap<Long, Integer>();

        mMainView = (LinearLayout) ResourceUtil.getLayout("hsp_social_list_layout");
        setView(mMainView);
        mFollowContactsListView = (ListView) mMainView.findViewWithTag("hsp.social.list.layout.list");
        mAddressBookEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");

        // The search bar becomes list header position 0, so the first contact sits at position 1.
        mFollowContactsListView.addHeaderView(ResourceUtil.getLayout("hsp_social_list_search", mFollowContactsListView, false));
        mFollowContactsListView.setTextFilterEnabled(true);

        // The search field and button are found through the list because they live inside the
        // header just added.
        mSearchEditText = (EditText) mFollowContactsListView.findViewWithTag("hsp.social.list.search.text");
        mSearchEditText.setHint(ResourceUtil.getString("hsp.social.follow.contacts.search.hint"));
        mSearchButton = (Button) mFollowContactsListView.findViewWithTag("hsp.social.list.search.button");

        // Listeners are registered before the text reset below so that reset reaches the text
        // watcher.
        setClickListener();

        // 친구 목록 가져오기
        loadFollowing();

        // Setting the text runs the watcher with empty text, which starts the search button in its
        // disabled style.
        mSearchEditText.setText("");
    }

    /**
     * Must run after mAddressList is assigned, since the adapter is built on that list and on the
     * two shared maps.
     */
    protected void setAdapter() {
        int layoutId = ResourceUtil.getResourceId("hsp_social_list_row", "layout");
        mAdapter = new FollowContactsAdapter(ResourceUtil.getContext(), layoutId, mAddressList, mFriendMap, mOnlineMap);
    }

    private void setClickListener() {
    	mSearchEditText.addTextChangedListener( new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The button is disabled, with matching colour and background, whenever the field
				// is empty, and enabled once it holds any character.
				if ( mSearchEditText.getText().length() == 0 ) { 
					mSearchButton.setEnabled( false );
                    mSearchButton.setTextColor( ResourceUtil.getColor("hsp.common.searchbutton.text.disable") );
                    mSearchButton.setBackgroundDrawable( ResourceUtil.getDrawable("hsp_common_btn_search_disable") );

                } else {
					mSearchButton.setEnabled( true );
                    mSearchButton.setTextColor( ResourceUtil.getColor("hsp.common.searchbutton.text" ));
                    mSearchButton.setBackgroundDrawable( ResourceUtil.getDrawable("hsp_common_btn_search") );
				}
			}
    	});
    	
		mSearchEditText.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				// The Done action or a hardware Enter key submits.
				// Returning false leaves the event to default handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitSearch();
				}
				return false;
			}} );
		
		mSearchButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});
    }
    
    /**
     * Validates the keyword by byte length, not character count: 0 shows the empty-keyword alert
     * and anything above 50 shows the long-keyword alert. A keyword of 50 bytes is searched, and
     * one of 51 is rejected.
     */
    private void submitSearch() {
    	
    	String searchString = mSearchEditText.getText().toString();
    	Log.d(TAG, "Search Name : " + searchString);

		int inputTextLength = StringUtil.getTextByteLength(searchString);
		if(inputTextLength == 0){
			// AlertDialog Message Empty keyword.
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.view.search.empty.keyword.message"), null );
			
		} else if (inputTextLength > 50) {
			// AlertDialog Message Long keyword.
			DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString("hsp.friend.alert.longkeyword.message"), null );
		} else {
	        // Loads only the contacts matching the keyword. On success with results, the adapter's
	        // contents are replaced; ArrayAdapter changes the list it was built on, so
	        // mAddressList changes too.
	        ContactProvider.loadContacts(searchString, new ContactProvider.LoadContactsCB() {
	            @Override
	            public void onLoadContacts(final List<Contact> contacts, HSPResult result) {
	                if (result.isSuccess()) {
	                	// An empty result keeps the current list, shows a not-found alert and
	                	// hides the keyboard.
	                	if ( contacts.isEmpty() ) {
	                		DialogManager.showAlertDialogWithOkButton( ResourceUtil.getString("hsp.view.search.notfound.message"), null );
	                		DeviceController.hideKeyboard();
	                	} else {
		                    // The adapter is changed through UiThreadUtil so the list is updated
		                    // on the UI thread, whatever thread the callback arrives on.
		                    UiThreadUtil.runOnUiThread( new Runnable() { public void run() {
                                mAdapter.clear();
                                for ( Contact contact : contacts ) {
                                    mAdapter.add( contact );
                                }
                                mAdapter.notifyDataSetChanged();
                            } } );
	                	}
	                } else {
	                    // 에러 처리
	                	HSPResultUtil.showErrorAlertDialog(result);
	                }
	            }
	        } );
		}
        // Runs right after the search starts, not after it completes, so the next typing replaces
        // the whole keyword.
        mSearchEditText.selectAll();
        
    }

    /**
     * 팔로잉 리스트 받아오기 
     */
    private void loadFollowing() {
        DialogManager.showProgressDialog();
        // Requests followed member numbers from offset 0, asking for at most 500.
        HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                Log.d(TAG, "Follow Member No : " + memberNos);
                if (result.isSuccess()) {
                    // Only a non-empty member list goes on to the game-number and profile queries.
                    if (memberNos.size() > 0) {

                        HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
                                // The game-number result is used only on success with a non-empty
                                // map. Otherwise the chain still goes on with mOnlineMap
                                // unchanged.
                                if (result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0) {
                                    mOnlineMap.putAll(gameNoMap);
                                }

                                // Profiles are loaded whether or not the game-number query
                                // succeeded.
                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                    @Override
                                    public void onProfilesLoad(final List<HSPProfile> profiles, HSPResult result) {
                                        if (result.isSuccess()) {
                                            // The dialog is closed here, then setFollowingList
                                            // opens its own.
                                            DialogManager.closeProgressDialog();
                                            // 리스트 뿌려줌.
                                            setFollowingList(profiles);
                                        } else {
                                            Log.w(TAG, "@@@@@> loadProfiles fail ::"  + result);
                                            HSPResultUtil.showErrorAlertDialog(result);
                                        }
                                    }
                                } );
                            }
                        });
                    } else {
                        // With no followed members, contacts are still listed, using an empty
                        // profile list, so every row offers an invite.
                        Log.w(TAG, "@@@@@> queryFollowingMembers fail ::"  + result);
                        DialogManager.closeProgressDialog();
                        // 리스트 뿌려줌.
                        setFollowingList(new ArrayList<HSPProfile>());
                    }
                } else {
                    Log.w(TAG, "@@@@@> queryFollowingMembers fail ::"  + result);
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        } );
    }
    
    /**
     * 어댑터 생성해서 설정하고 리스트에 붙여주는 작업.
     */
    private void setFollowingList(final List<HSPProfile> profiles) {
        // Shown again because this step runs another asynchronous load.
        DialogManager.showProgressDialog();
    	ContactProvider.loadAllContacts( new ContactProvider.LoadContactsCB() {
    		   @Override
    		   public void onLoadContacts(final List<Contact> contacts, HSPResult result) {
    		       if (result.isSuccess()) {
    		    	   // The cast requires loadAllContacts to deliver an ArrayList.
    		    	   mAddressList = (ArrayList<Contact>)contacts;
    		    	   // 전화번호 목록.
                       final List<String> phoneNos = new ArrayList<String>();
                       for ( Contact contact : mAddressList ) {
                           phoneNos.add( contact.getPhoneNum() );
                       }
                       
                       final List<Long> memberNos = new ArrayList<Long>();
                       for ( HSPProfile profile : profiles ) {
                           memberNos.add( profile.getMemberNo() );
                       }
                       
                       // Sends every contact phone number with the followed member numbers. The
                       // callback gives a phone-number to member-number map for the numbers it
                       // matched.
                       HSPSocial.queryMembersWithPhoneNo( phoneNos, memberNos, new HSPSocial.HSPQueryMembersWithPhoneNoCB() {
                           public void onMembersReceive( final Map<String,Long> memberNoMap, HSPResult result ) {
                               if ( result.isSuccess() ) {
                                  // For each contact whose number maps to a member, the loop scans
                                  // the followed profiles for that member number and records the
                                  // first match. If a contact's number maps to member 7 and a
                                  // profile has member number 7, that profile goes in under the
                                  // contact's number.
                                  for ( Contact contact : mAddressList ) {
                                      Long memberNo = memberNoMap.get( contact.getPhoneNum() );
                                      if ( memberNo != null ) {
                                          // Profile을 찾는다.
                                          for ( HSPProfile profile : profiles ) {
                                              if ( memberNo == profile.getMemberNo() ) {
                                                  mFriendMap.put( contact.getPhoneNum(), profile );
                                                  break;
                                              }
                                          }
                                      }
                                  }
                                  
                                  Log.d(TAG, "Adapter Friend List loadProfiles !!! ");
                                  // The adapter is built only after mFriendMap is filled, so the
                                  // first draw already shows the invite buttons and online marks
                                  // correctly.
                                  setAdapter();
                                  mFollowContactsListView.setAdapter(mAdapter);

                                  // With no contacts, the list is hidden and the empty view shows
                                  // the no-data message.
                                  if (mAddressList.size() == 0) {
                                      mFollowContactsListView.setVisibility(View.GONE);
                                      mAddressBookEmptyView.setVisibility(View.VISIBLE);
                                      TextView emptyText = (TextView) mAddressBookEmptyView.findViewWithTag("hsp.social.list.nodata");
                                      emptyText.setText(ResourceUtil.getString("hsp.social.follow.contacts.nodata"));
                                  }  else {
                                      mFollowContactsListView.setVisibility(View.VISIBLE);
                                      // Position 1 puts the first contact at the top, scrolling
                                      // the search header out of view.
                                      mFollowContactsListView.setSelection(1);
                                      mAddressBookEmptyView.setVisibility(View.GONE);
                                  }

                                  DialogManager.closeProgressDialog();
                                  
                               } else {
                                   // On failure the adapter is not created, and the list keeps no
                                   // adapter.
                                   Log.w(TAG, "@@@@@> queryMembersWithPhoneNo fail ::"  + result);
                                   HSPResultUtil.showErrorAlertDialog(result);
                               }
                           }
                       } );
    		   } else {
                   // A failed contact load shows the error dialog and leaves the adapter
                   // uncreated.
                   HSPResultUtil.showErrorAlertDialog(result);
               }
    		}
    		});
    }
}
