/*
 * Lets the user enter a phone number and request an SMS certification number for it. The
 * constructor reads an optional "phoneNo" parameter and inflates the layout, and onCreate calls
 * showView, which seeds the input text and wires the clear icon, the submit actions and the two
 * links. onPause saves the typed text into mInputText and onResume writes it back, puts the cursor
 * at the end and opens the keyboard. Submitting checks the number, asks for confirmation with the
 * formatted number, then loads the profile and requests the code; on success it opens the SMS
 * certification screen with the number.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.PhoneNumberUtil;
import com.ixrorio.hsp.util.StringUtil;

/**
 * 전화번호 등록 클라스.
 */

public class MyProfileSettingPhoneNumberView extends ContentViewContainer {
	/**
	 * Holds the text across pause and resume; showView seeds it with the passed-in number.
	 */
	protected String mInputText = "";
	protected ViewGroup mMainView;
	protected EditText mInputView;
	/**
	 * Null when the caller passed no "phoneNo" parameter.
	 */
	private final String mPhoneNo;

	public MyProfileSettingPhoneNumberView(HSPUiUri uri) {
		super(uri);
		mPhoneNo = uri.getParameter("phoneNo");
		initView(uri);
		setView(mMainView);
	}

	@Override
	protected void onCreate() {
		showView();
	}

	@Override
	protected void onResume() {
		mInputView.setText(mInputText);
		mInputView.setSelection(mInputText.length());
		mInputView.requestFocus();
		DeviceController.showKeyboard(mInputView);
	}

	@Override
	protected void onPause() {
		mInputText = mInputView.getText().toString();
	}

	/**
	 * Protected so a subclass can supply a different layout, but it must set both mMainView and
	 * mInputView, which the rest of the class uses.
	 */
	protected void initView(HSPUiUri uri) {
		mMainView = (ViewGroup) ResourceUtil
				.getLayout("hsp_profile_myprofile_setting_phonenumber");
		mInputView = (EditText) mMainView
				.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.input.text");
	}

	protected void showView() {
		if (mPhoneNo != null) {
			mInputText = mPhoneNo;
		}
		final Drawable clearIcon = ResourceUtil.getContext().getResources()
				.getDrawable(android.R.drawable.presence_offline);

		// setCompoundDrawables draws a drawable using its own bounds, so without these bounds the
		// icon would draw at zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		// The clear icon is shown only when there is text, for example when a number was passed
		// in.
		mInputView
				.setCompoundDrawables(null, null, StringUtil
						.isEmpty(mInputText) ? null : clearIcon, null);

		// 오른쪽 지우기 아이콘을 누르면 입력 내용을 지운다
		mInputView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable; a null value means the field is empty and
				// there is nothing to clear.
				if (mInputView.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A touch counts as hitting the icon when it lands in the icon's width
						// just inside the right padding. For example, with a width of 400, right
						// padding of 10 and an icon 32 wide, only an x greater than 358 clears the
						// field.
						if (event.getX() > (mInputView.getWidth()
								- mInputView.getPaddingRight() - clearIcon
								.getIntrinsicWidth())) {
							mInputView.setText("");
							mInputView.setCompoundDrawables(null, null, null,
									null);
						}
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});

		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mInputView.setCompoundDrawables(null, null,
						StringUtil.isEmpty(mInputView.getText().toString()) ? null
								: clearIcon, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mInputView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							submitInput();
						}
						return false;
					}
				});

		mMainView
				.findViewWithTag(
						"hsp.profile.myprofile.setting.phonenumber.input.submit")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						submitInput();
					}

				});

		mMainView
				.findViewWithTag(
						"hsp.profile.myprofile.setting.phonenumber.faq.link")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HSPUiLauncher
								.getInstance()
								.launch(
										HSPUiFactory
												.getUiUri("supports.faq"));
					}
				});

		// Opens the certification screen without a phone number, for users who already received a
		// code.
		mMainView.findViewWithTag(
				"hsp.profile.myprofile.setting.phonenumber.received.link")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HSPUiUri certificationUri = HSPUiFactory
								.getUiUri("profile.myprofile.smscertification");
						certificationUri.setParameter(
								"certificationType",
								"sms");
						HSPUiLauncher.getInstance().launch(certificationUri);
					}
				});
	}

	private void submitInput() {
		final String phoneNo = mInputView.getText().toString();
		// The confirmation dialog appears only after both checks in checkPhoneNumber pass. Its
		// cancel button has no listener, so cancelling just closes the dialog.
		if (checkPhoneNumber(phoneNo)) {
			DialogManager.showAlertDialogWithOkCancelButton(
					ResourceUtil
							.getString(
									"hsp.profile.myprofile.setting.phonenumber.input.checkalert",
									PhoneNumberUtil
											.getFormattedPhoneNumber(phoneNo)),
					ResourceUtil
							.getString("hsp.profile.myprofile.setting.phonenumber.input.checkalert.agree"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestCertificationNo(phoneNo);
						}
					},
					ResourceUtil.getString("hsp.common.alert.negative.button"),
					null);
		}
	}

	/**
	 * Loads the profile first because the certification request is made through the profile
	 * object. The progress dialog is closed inside the request callback.
	 */
	private void requestCertificationNo(final String phoneNo) {
		DialogManager.showProgressDialog();

		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					profile.requestCertificationNo(phoneNo,
							new HSPMyProfile.HSPRequestCertificationNoCB() {
								@Override
								public void onReport(HSPResult result) {
									DialogManager.closeProgressDialog();
									// The number is passed on so the certification screen knows
									// which number the code was sent to.
									if (result.isSuccess()) {
										HSPUiUri certificationUri = HSPUiFactory
												.getUiUri("profile.myprofile.smscertification");
										certificationUri
												.setParameter(
														"phoneNo",
														phoneNo);
										certificationUri
												.setParameter(
														"certificationType",
														"sms");
										HSPUiLauncher.getInstance().launch(
												certificationUri);
									} else {
										// 61444: 잘못된 전화번호
										if (result.getCode() == 61444) {
											DialogManager
													.showAlertDialogWithOkButton(
															ResourceUtil
																	.getString("hsp.profile.myprofile.setting.phonenumber.input.wronginput"),
															null);
										} else {
											HSPResultUtil
													.showErrorAlertDialog(result);
										}
									}
								}
							});
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Returns true only for non-empty input that passes the length check. Each failure shows its
	 * own alert and returns false, so callers only need to act on true.
	 */
	protected boolean checkPhoneNumber(String inputText) {
		if (inputText.length() == 0) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil
					.getString("hsp.profile.myprofile.setting.phonenumber.input.noinput"), null);
			return false;
		} else {
			if (!PhoneNumberUtil.checkPhoneNumberLength(inputText)) {
				DialogManager.showAlertDialogWithOkButton(
						ResourceUtil
								.getString("hsp.profile.myprofile.setting.phonenumber.input.wronginput"),
						null);
				return false;
			} else {
				return true;
			}
		}
	}
}
