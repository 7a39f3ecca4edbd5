/*
 * Lets the user type a four-digit certification code that was sent by SMS or email and submit it
 * to the profile service, and lets them tap the underlined description text to request a new code.
 * The constructor reads the phone number, email and certification type from the URI parameters,
 * inflates the layout and wires every listener through showView. Typed text is saved in onPause
 * and put back in onResume. Submitting runs getCertificationNo to validate the input, then
 * sendCertificationNo, which chains profile loading, code reporting and address-book confirmation
 * before closing the view.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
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
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

public class MyProfileSmsCertificationView extends ContentViewContainer {

	private static final String TAG = "MyProfileSmsCertificationView";

	private final String mPhoneNo;
	private final String mEmail;
	/**
	 * True only when the certificationType parameter is exactly "sms". A missing or different
	 * value selects the email path, and calling equals on the literal keeps a null parameter from
	 * throwing.
	 */
	private final boolean mIsSMSCertification;

	/**
	 * Keeps the typed text while the view is paused. It starts empty, so the first onResume shows
	 * an empty field and showView hides the clear icon at first.
	 */
	private String mInputText = "";

	/**
	 * Main view
	 */
	private final ViewGroup mMainView;

	private final EditText mInputView;

	public MyProfileSmsCertificationView(HSPUiUri uri) {
		super(uri);

		mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_profile_myprofile_smscertification");
		mInputView = (EditText)mMainView.findViewWithTag("hsp.profile.myprofile.smscertification.input.text");

		mPhoneNo = uri.getParameter("phoneNo");
		mEmail = uri.getParameter("email");
		mIsSMSCertification = "sms".equals(uri.getParameter("certificationType"));

		setView(mMainView);
		showView();
	}

	@Override
	protected void onResume() {
		// Restores the saved text, places the cursor after its last character, and focuses the
		// field so the keyboard opens ready for typing.
		mInputView.setText(mInputText);
		mInputView.setSelection(mInputText.length());
		mInputView.requestFocus();
		DeviceController.showKeyboard(mInputView);
	}

	@Override
	protected void onPause() {
		mInputText = mInputView.getText().toString();
	}

	private void showView() {
		final Drawable clearIcon = ResourceUtil.getContext().getResources().getDrawable(android.R.drawable.presence_offline);
		// setCompoundDrawables draws a drawable only within its bounds, so without this the clear
		// icon would have zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		mInputView.setCompoundDrawables(null, null, StringUtil.isEmpty(mInputText) ? null : clearIcon, null);
		mInputView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable. A touch clears the field only when the icon
				// is showing, the finger is lifted, and x falls within the icon's width from the
				// right padding edge. For example, with width 600, right padding 20 and icon width
				// 40, x must exceed 540. Returning false lets the EditText still handle the touch
				// normally.
				if (  mInputView.getCompoundDrawables()[2] != null
						&& event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > mInputView.getWidth() - mInputView.getPaddingRight() - clearIcon.getIntrinsicWidth() ) {
					mInputView.setText("");
					mInputView.setCompoundDrawables(null, null, null, null);
				}
				return false;
			}
		});

		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the clear icon shows only while the field holds text.
				mInputView.setCompoundDrawables(null, null, StringUtil.isEmpty(mInputView.getText().toString()) ? null : clearIcon, null);
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});

		mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard's Done action or on a hardware Enter key. Returning
				// false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitInput();
				}
				return false;
			}
		});

		mMainView.findViewWithTag("hsp.profile.myprofile.smscertification.input.submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitInput();
			}
		});

		final TextView descTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.smscertification.description");
		// The cast requires the layout's description text to be styled. It is copied into a
		// builder so that new spans can be added to it.
		final Spannable descString = (Spannable)(descTextView.getText());
		final SpannableStringBuilder strBuilder = new SpannableStringBuilder(descString);
		final UnderlineSpan[] underlines = strBuilder.getSpans(0, strBuilder.length(), UnderlineSpan.class);
		// Each underlined range becomes clickable, reusing the underline's start, end and flags so
		// the visible styling is unchanged.
		for (UnderlineSpan span : underlines) {
			final int start = strBuilder.getSpanStart(span);
			final int end = strBuilder.getSpanEnd(span);
			final int flags = strBuilder.getSpanFlags(span);
			final ClickableSpan linkClickableSpan = new ClickableSpan(){
				@Override
				public void onClick(View view) {
					// The certification type decides which contact must be present. If it is
					// missing, an alert is shown whose OK button closes this view instead of
					// requesting a code.
					if (mIsSMSCertification) {
						if (TextUtils.isEmpty(mPhoneNo)) {
						DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.phonenumber.input.noinput"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								closeView();
							}
						});
						}
						else {
							requestCertificationNo();
						}
					}
					else {
						if (TextUtils.isEmpty(mEmail)) {
							DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.phonenumber.au.email.noinput"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									closeView();
								}
							});
						}
						else {
							requestCertificationNo();
						}
					}
				}
			};
			Log.v(TAG, "set ClickableSpan: " + start + "~" + end);
			strBuilder.setSpan(linkClickableSpan, start, end, flags);
		}
		descTextView.setText(strBuilder);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		descTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 전화번호 인증번호 입력.
	 */
	private void submitInput() {
		// -1 means validation failed, and getCertificationNo has already shown the matching alert.
		final int certificationNo = getCertificationNo();
		if (certificationNo != -1) {
			sendCertificationNo(certificationNo);
		}
	}
	private void sendCertificationNo(final int certificationNo) {
		Log.d(TAG, "sendCertificationNo() PhoneNo: " + mPhoneNo + ", CertNo: " + certificationNo);
		DialogManager.showProgressDialog();
		// The steps nest in callbacks: load the profile, then reportPhoneNo with the code, then
		// confirmToUseAddressbook(true). Each step starts only after the previous one succeeds.
		final HSPMyProfile.HSPLoadMyProfileCB cb = new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {

				if (result.isSuccess()) {
					myProfile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
						@Override
						public void onReport(HSPResult result) {
							if (result.isSuccess()) {
								myProfile.confirmToUseAddressbook(true, new HSPMyProfile.HSPConfirmToUseAddressbookCB() {
									@Override
									public void onConfirm(HSPResult result) {
										DialogManager.closeProgressDialog();
										if (result.isSuccess()) {
											// Sets "_history" to "false" on the previous view
											// before this view closes.
											getPreviousView().setParameter("_history", "false");
											closeView();
										}
										else {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
							else {
								// A failed report is shown as the code-mismatch alert, not as the
								// result's own error.
								DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.notmatch"), null);
							}
						}
					});
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		};

		HSPMyProfile.loadMyProfile(cb);
	}
	private void requestCertificationNo() {
		Log.d(TAG, "requestCertificationNo() PhoneNo: " + mPhoneNo + ", Email: " + mEmail);
		DialogManager.showProgressDialog();
		final HSPMyProfile.HSPLoadMyProfileCB cb = new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
				if (result.isSuccess()) {
					if (mIsSMSCertification) {
						// The SMS path passes only the phone number. The email path below passes
						// both the phone number and the email.
						myProfile.requestCertificationNo(mPhoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
							@Override
							public void onReport(HSPResult result) {
								DialogManager.closeProgressDialog();
								if (result.isSuccess()) {
									// On success the progress dialog is closed and the "resend"
									// alert confirms that a new code was requested.
									DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.resend"), null);
								}
								else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
					else {
						myProfile.requestCertificationNo(mPhoneNo, mEmail, new HSPMyProfile.HSPRequestCertificationNoCB() {
							@Override
							public void onReport(HSPResult result) {
								DialogManager.closeProgressDialog();
								if (result.isSuccess()) {
									DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.resend"), null);
								}
								else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		};
		HSPMyProfile.loadMyProfile(cb);
	}


	/**
	 * Returns the parsed code, or -1 after showing an alert. An empty field gives the empty alert.
	 * A trimmed length other than 4 gives the mismatch alert. " 0123 " trims to "0123" and parses
	 * to 123, so leading zeros are lost. "12a4" has length 4, but parseInt throws, and the catch
	 * shows the mismatch alert and returns -1.
	 */
	private int getCertificationNo() {
		int certificationNo = -1;
		try {
			String certificationNoStr = mInputView.getText().toString().trim();
			final int certificationNoStrLength = certificationNoStr.length();
			if (certificationNoStrLength == 0) {
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.empty"), null);
			}
			else if (certificationNoStrLength == 4) {
				certificationNo = Integer.parseInt(certificationNoStr);
			}
			else {
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.notmatch"), null);
			}
		}
		catch (Exception e) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.smscertification.alert.notmatch"), null);
		}
		return certificationNo;
	}
}
