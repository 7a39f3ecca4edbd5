/*
 * Lists the device's contacts so the user can recommend the current game to them, with a name
 * search box as the list header. Construction shows a progress dialog and chains three async loads
 * (all contacts, own profile, current game), each started from the previous one's success
 * callback; only when all succeed does showContactsList build the list, and any failure shows an
 * error alert. A search replaces the adapter contents with the matches, and an empty result
 * restores the full list from the mAllContacts snapshot taken at load time.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.util.GameDataUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.contact.Contact;
import com.ixrorio.hsp.util.contact.ContactProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 친구 추천하기 클래스.
 */
public class MyProfileRecommendThisGameView extends ContentViewContainer {
	private static final String TAG = "MyProfileRecommendThisGameView";

	private static final String SEARCH_NOT_FOUND_MESSAGE = "hsp.view.search.notfound.message";

	/**
	 * Snapshot of the full contact list from the first load, used to refill the adapter when a
	 * search finds nothing.
	 */
	private List<Contact> mAllContacts;

	/**
	 * Stays null until the first successful load, so onClose and the first-time branch of
	 * showContactsList both check for null.
	 */
	private ArrayAdapter<Contact> mContactAdapter;

	private final ViewGroup mMainView = (ViewGroup) ResourceUtil
			.getLayout("hsp_profile_myprofile_recommendthisgame");

	private final ListView mContactsListView = (ListView) mMainView
			.findViewWithTag("hsp.profile.myprofile.recommendthisgame.list");

	/**
	 * Inflated with the list view as parent but not attached, so it gets list layout params and
	 * can later be added as a header.
	 */
	private final ViewGroup mSearchView = (ViewGroup) ResourceUtil.getLayout(
			"hsp_profile_myprofile_recommendthisgame_search",
			mContactsListView, false);

	private final EditText mSearchInputView = (EditText) mSearchView
			.findViewWithTag("hsp.profile.myprofile.recommendthisgame.searchcontacts.text");

	private final Drawable mSearchButtonBackground = ResourceUtil
			.getDrawable("hsp_common_btn_search_off");

	private final Drawable mSearchButtonDisableBackground = ResourceUtil
			.getDrawable("hsp_common_btn_search_disable");

	private final int mSearchButtonTextColor = ResourceUtil
			.getColor("hsp.common.searchbutton.text");

	private final int mSearchButtonDisableTextColor = ResourceUtil
			.getColor("hsp.common.searchbutton.text.disable");

	public MyProfileRecommendThisGameView(HSPUiUri uri) {
		super(uri);
		
		setView(mMainView);
		
		showView();
	}

	/**
	 * Called once from the constructor; the progress dialog it opens is closed by showContactsList
	 * after all three loads succeed.
	 */
	private void showView() {
		DialogManager.showProgressDialog();

		ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {
			@Override
			public void onLoadContacts(final List<Contact> contacts,
					HSPResult result) {
				if (result.isSuccess()) {
					HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
						@Override
						public void onMyProfileLoad(
								final HSPMyProfile myProfile, HSPResult result) {
							if (result.isSuccess()) {
								GameDataUtil
										.getGame(
												HSPCore.getInstance()
														.getGameNo(),
												new GameDataUtil.GetGameCallback() {
													@Override
													public void onLoadGame(
															final HSPGame game,
															HSPResult result) {
														if (result.isSuccess()) {
															// 검색 후 전체 목록 복원용 사본
															mAllContacts = new ArrayList<Contact>(
																	contacts);
															showContactsList(
																	contacts,
																	myProfile.getPhoneNo(),
																	game.getGameName());
														} else {
															HSPResultUtil
																	.showErrorAlertDialog(result);
														}
													}
												});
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

	@Override
	protected void onClose() {
		// The adapter is null if the loads never succeeded, and then there is nothing to clear.
		if (mContactAdapter != null)
			mContactAdapter.clear();
	}

	/**
	 * Either shows the empty-state view or fills the list, then closes the progress dialog in both
	 * cases.
	 */
	private void showContactsList(List<Contact> contacts, String phoneNo, String gameName) {
		if (contacts == null || contacts.size() == 0) {
			mContactsListView.setVisibility(View.GONE);
			mMainView.findViewWithTag(
					"hsp.profile.myprofile.recommendthisgame.empty")
					.setVisibility(View.VISIBLE);
		} else {
			Log.v(TAG, "contacts list size = " + contacts.size());
			// The adapter and header are created only on the first call, and the header is added
			// before setAdapter as ListView requires. Later calls append to the existing adapter
			// instead of replacing it.
			if (mContactAdapter == null) {
				mContactAdapter = new MyProfileRecommendThisGameContactsAdapter(
						ResourceUtil.getContext(),
						ResourceUtil
								.getResourceId(
										"hsp.profile.myprofile.recommendthisgame.contactslist",
										"layout"),
						(ArrayList<Contact>) contacts, phoneNo, gameName);
				
				mContactsListView.addHeaderView(getHeaderView());
				mContactsListView.setAdapter(mContactAdapter);
			} else {
				for (Contact contact : contacts) {
					mContactAdapter.add(contact);
				}
				mContactAdapter.notifyDataSetChanged();
			}
			// Position 0 is the search header, so selecting 1 scrolls the first contact to the top
			// and the search box starts scrolled off screen.
			mContactsListView.setSelection(1);
			mContactsListView.setTextFilterEnabled(true);
		}

		DialogManager.closeProgressDialog();
	}

	/**
	 * Called only when the adapter is first created, so the search listeners exist only while
	 * mContactAdapter is non-null.
	 */
	private View getHeaderView() {
		mSearchInputView.setHint(ResourceUtil
				.getString("hsp.profile.myprofile.recommendthisgame.searchcontacts.hint"));
		final Button searchButton = (Button) mSearchView
				.findViewWithTag("hsp.profile.myprofile.recommendthisgame.searchcontacts.button");
		mSearchInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the search button's clickability and look in step with the field: it is
				// disabled whenever the text is empty.
				if (StringUtil.isEmpty(mSearchInputView.getText().toString())) {
					searchButton.setClickable(false);
					searchButton
							.setBackgroundDrawable(mSearchButtonDisableBackground);
					searchButton.setTextColor(mSearchButtonDisableTextColor);
				} else {
					searchButton.setClickable(true);
					searchButton.setBackgroundDrawable(mSearchButtonBackground);
					searchButton.setTextColor(mSearchButtonTextColor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					submitSearchInput();
				}
				// Returning false leaves the action unconsumed, so the default handling for the
				// key still runs after the search starts.
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearchInput();
			}
		});

		return mSearchView;
	}

	private void submitSearchInput() {
		final String searchName = mSearchInputView.getText().toString();
		Log.d(TAG, "Search Name : " + searchName);
		// Whitespace-only text is not empty, so it still starts a search.
		if (searchName != null && searchName.length() != 0) {
			DialogManager.showProgressDialog();
			ContactProvider.loadContacts(searchName,
					new ContactProvider.LoadContactsCB() {
						@Override
						public void onLoadContacts(final List<Contact> contacts,
								HSPResult result) {
							// Closed before branching, so the dialog goes away on success, on an
							// empty result and on failure alike.
							DialogManager.closeProgressDialog();

							if (result.isSuccess()) {
								// A search with no matches puts the full list back instead of
								// leaving the list empty, then tells the user nothing was found.
								if (contacts.isEmpty()) {
									UiThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The adapter is non-null here because the search box
											// only exists after showContactsList has created it.
											mContactAdapter.clear();
											for (Contact contact : mAllContacts) {
												mContactAdapter.add(contact);
											}
											mContactAdapter.notifyDataSetChanged();
											DialogManager
													.showAlertDialogWithOkButton(
															ResourceUtil
																	.getString(SEARCH_NOT_FOUND_MESSAGE),
															null);
										}
									});
								} else {
									// Adapter changes are posted to the UI thread because this
									// callback is run from the contact loader.
									UiThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mContactAdapter.clear();
											for (Contact contact : contacts) {
												mContactAdapter.add(contact);
											}
											mContactAdapter.notifyDataSetChanged();
										}
									});
								}
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
			// Runs right after the search starts, not when it finishes, so typing a new query
			// replaces the old one.
			mSearchInputView.selectAll();
		}
	}
}
