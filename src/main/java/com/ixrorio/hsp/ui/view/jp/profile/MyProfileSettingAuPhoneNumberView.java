/*
 * Shows the phone number settings screen and picks one of two layouts from the simOperatorAu URI
 * parameter. When that parameter is "true" in any letter case, initView inflates the email-entry
 * layout, and showView fills in the device's line number and wires the input, submit and link
 * handlers. Otherwise both methods defer to the superclass screen. initView has to run before
 * showView, because it sets the flag and mInputView that showView reads. Submitting appends the
 * fixed domain to the typed name and asks for confirmation. It then loads the current profile and
 * requests a certification number before opening the certification screen.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.profile.MyProfileSettingPhoneNumberView;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

public class MyProfileSettingAuPhoneNumberView extends MyProfileSettingPhoneNumberView{
	
	private static final String TAG = "MyProfileSettingAuPhoneNumberView";
	/**
	 * Set in initView and read by showView to decide which layout and handlers are used.
	 */
	private boolean mIsSimOperatorAu;
	/**
	 * Device line number that is shown on screen and sent with the certification request; it is
	 * empty when the device reports none or the lookup fails.
	 */
	private String mDevicePhoneNo;
	private static final String AU_EMAIL_DOMAIN = "@ezweb.ne.jp";

	public MyProfileSettingAuPhoneNumberView(HSPUiUri uri) {
		super(uri);
	}

	@Override
	protected void initView(HSPUiUri uri) {
		// Any value other than "true" in any letter case, including a missing parameter, falls
		// through to the superclass screen.
		mIsSimOperatorAu = "true".equalsIgnoreCase(uri.getParameter("simOperatorAu"));
		if (mIsSimOperatorAu){
			mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_profile_myprofile_setting_phonenumber_au");
			// Points the inherited mInputView at the local-part email field, so submitInput reads
			// from it.
			mInputView = (EditText)mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.au.email.text");
		}
		else{
			super.initView(uri);
		}
	}

	@Override
	protected void showView() {
		if (mIsSimOperatorAu){
			//ドメイン名を設定
			TextView emailDomainView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.au.email.domain");
			emailDomainView.setText(AU_EMAIL_DOMAIN);
			// getPhoneNumber returns null when the lookup fails, so the null check keeps null out
			// of setText and out of the later request.
			mDevicePhoneNo = getPhoneNumber();
			if (mDevicePhoneNo == null){
				mDevicePhoneNo = "";
			}
			showAuView();
		}
		else{
			super.showView();
		}
	}
	
	private void showAuView() {
		TextView phoneNumberView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.au.phonenumber");
		phoneNumberView.setText(mDevicePhoneNo);
		//入力クリアAll
		final Drawable offlineDrawable = ResourceUtil.getContext().getResources().getDrawable(android.R.drawable.presence_offline);
		// Bounds must be set first, because setCompoundDrawables draws nothing for a drawable
		// without bounds.
		offlineDrawable.setBounds(0, 0, offlineDrawable.getIntrinsicWidth(), offlineDrawable.getIntrinsicHeight());
		// The clear icon goes in the right-hand slot only if the field already holds text when the
		// view is shown.
		mInputView.setCompoundDrawables(null, null, StringUtil.isEmpty(mInputView.getText().toString()) ? null : offlineDrawable, null);
		mInputView.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable, so a tap clears the field only while the
				// icon is present.
				if (mInputView.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Hit test for the icon area at the right edge. With width 400, right
						// padding 10 and a 30-pixel icon, only a release at x above 360 clears the
						// field.
						if (event.getX() > mInputView.getWidth() - mInputView.getPaddingRight() - offlineDrawable.getIntrinsicWidth()) {
							mInputView.setText("");
							mInputView.setCompoundDrawables(null, null, null, null);
						}
					}
				}
				// Returning false leaves the touch to the EditText's own handling, so the cursor
				// and keyboard still respond.
				return false;
			}
		});
		mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE ||
				    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					submitInput();
	            }
	            // Returning false lets the IME's default action for the key still run after the
	            // submit.
	            return false;
			}
		});
		
		//送信ボタン
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.au.email.submit").setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				submitInput();
			}
		});
		//FAQリンク
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.faq.link").setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.faq"));
			}
		});
		//受信確認リンク
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.received.link").setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the certification screen in email mode without a phone number or address,
				// unlike the launch after a successful request.
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.smscertification");
				uri.setParameter("certificationType", "email");
				HSPUiLauncher.getInstance().launch(uri);
			}
		});
		
	}
	
	private void submitInput(){
		// Whitespace is trimmed first, so input made only of spaces counts as empty and shows the
		// no-input alert.
		String emailInput = mInputView.getText().toString().trim();
		if (emailInput.length() == 0){
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.setting.phonenumber.au.email.noinput"), null);
		}
		else{
			// Only the local part is typed, so for input " abc " the request gets "abc" followed
			// by the fixed domain.
			final String email = emailInput + AU_EMAIL_DOMAIN;
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
    				requestCertificationNo(mDevicePhoneNo, email);
                }
            };
            // The request runs only from the OK button; cancel has no listener and leaves the
            // typed input in place.
            DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.profile.myprofile.setting.phonenumber.au.input.checkalert.agree"), positiveListener, null);
		}
	}
	
	private void requestCertificationNo(final String devicePhoneNo, final String email){
		// The progress dialog stays up across both asynchronous calls and is closed in the
		// certification callback.
		DialogManager.showProgressDialog();
		// The profile is loaded first because the certification request is made on the returned
		// profile object.
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
            	if (result.isSuccess()){
            		myProfile.requestCertificationNo(devicePhoneNo, email, new HSPMyProfile.HSPRequestCertificationNoCB() {
						
						public void onReport(HSPResult result) {
							DialogManager.closeProgressDialog();
	                		if (result.isSuccess()){
	                			// On success the certification screen gets the phone number, the
	                			// full address and email mode, so it can continue from this
	                			// request.
	                			HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.smscertification");
	                			uri.setParameter("phoneNo", devicePhoneNo);
	                			uri.setParameter("email", email);
	                			uri.setParameter("certificationType", "email");
								HSPUiLauncher.getInstance().launch(uri);
	                		}
	                		else{
	                			HSPResultUtil.showErrorAlertDialog(result);
	                		}
						}
					});
            	}
            	else{
            		HSPResultUtil.showErrorAlertDialog(result);
            	}
			}
		});
	}

	private static String getPhoneNumber() {
		String phoneNumber = null;
		try {
			// Any exception here, such as a missing permission, is logged and turned into a null
			// result.
			TelephonyManager telManager = (TelephonyManager)ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telManager.getLine1Number();
		} catch (Exception e) {
			Log.e(TAG, "getPhoneNumber Error ", e);
			phoneNumber = null;
		}
		return phoneNumber;
	}

}
