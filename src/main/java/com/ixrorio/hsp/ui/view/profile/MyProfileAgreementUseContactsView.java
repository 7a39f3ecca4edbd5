/*
 * Asks the user to agree to contact use before phone-number registration, and routes onward once
 * SMS certification returns. Every resume re-runs showView, which branches on the view this one
 * returned from. Coming back from SMS certification, it launches the next screen, chosen by the
 * previous view's action, or else closes. Otherwise it resets the checkbox and wires the OK
 * button. With the box checked, OK opens the phone-number setting screen, querying the SIM
 * operator first in Japan. With it unchecked, OK shows a confirm dialog whose text depends on
 * whether the user came from follow.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.TelephonyUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.Log;

public class MyProfileAgreementUseContactsView extends ContentViewContainer {
	private static final String TAG = "MyProfileAgreementUseContactsView";
	
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_agreement_usecontacts");
	
	public MyProfileAgreementUseContactsView(final HSPUiUri uiUri) {
		super(uiUri);
		setView(mMainView);
	}

	@Override
	protected void onResume() {
		// Runs on every resume rather than in the constructor, so each return from another screen
		// re-evaluates the routing below and re-wires the OK listener.
		showView();
	}
	
	private void showView() {
		// SMS 인증에서 되돌아온 경우.
		if ("profile.myprofile.smscertification".equalsIgnoreCase(getReturnViewAction())) {
			
			final String previousViewAction = getPreviousView().getAction();
			if ("profile.myprofile".equalsIgnoreCase(previousViewAction)) {
				// Both routing branches set _history to false on this view's own URI before
				// launching the follow-up screen; any other previous action just closes this view.
				getUiUri().setParameter("_history", "false");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.recommendthisgame"));
			}
			else if ("social.follow".equalsIgnoreCase(previousViewAction)) {
				getUiUri().setParameter("_history", "false");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.contacts"));
			}
			else {
				closeView();
			}
		}
		// SMS 인증으로 진입하는 경우
		else {
			
			final CheckBox agreement = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.agreement.usecontacts.check");
			// Cleared on each entry so that an earlier tick never carries over and the user must
			// agree again.
			agreement.setChecked(false);
			
			final String previousViewAction = getPreviousView().getAction();
			Log.v(TAG, "previousViewAction=" + previousViewAction);
			
			if ("profile.myprofile.detail".equalsIgnoreCase(previousViewAction)) {
				// Only entries from the profile detail screen get this extra notice, and it has no
				// listener attached.
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.myprofile"), null);
			}
			
			Button ok = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.agreement.usecontacts.ok");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v(TAG, "OnClick: " + agreement.isChecked());
					if (agreement.isChecked()) {
						
						final HSPUiUri uiUri = HSPUiFactory.getUiUri("profile.myprofile.setting.phonenumber");
						
						// 일본: SIM 사업자가 au인지 확인
						if (HSPLocaleUtil.isJapan()) {
							DialogManager.showProgressDialog();
							// Only the boolean is used: simOperatorAu is added only when it is
							// true, and the screen launches either way, whatever the result
							// reports.
							TelephonyUtil.checkSimOperatorIsAu(new TelephonyUtil.CheckSimOperatorIsAuCB() {
								@Override
								public void onCheck(final boolean isSimOperatorAu, final HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (isSimOperatorAu) {										
										uiUri.setParameter("simOperatorAu", "true");
									}
									HSPUiLauncher.getInstance().launch(uiUri);
								}
							});
							
						} else {
							HSPUiLauncher.getInstance().launch(uiUri);
						}
					}
					else {
						if ("social.follow".equalsIgnoreCase(previousViewAction)) {
							// In both unchecked dialogs only the first button closes this view;
							// the re-agree button has a null listener, so the user stays here and
							// can tick the box.
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.unchecked.follow"), 
									ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.unchecked.follow.back"), 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											closeView();
										}
									}, 
									ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.unchecked.reagree"), 
									null);
						}
						else {
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.unchecked.myprofile"), 
									ResourceUtil.getString("hsp.common.alert.positive.button"), 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											closeView();
										}
									}, 
									ResourceUtil.getString("hsp.profile.myprofile.agreement.usecontacts.alert.unchecked.reagree"), 
									null);
						}
					}
				}
			});
		}
	}
}
