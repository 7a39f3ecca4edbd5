/*
 * Shows the signed-in user's account details (member number, nickname and linked Ixrorio ID) and
 * offers account linking and re-login. The constructor installs the layout and at once starts an
 * asynchronous profile load behind a progress dialog. The load callback hands a successful profile
 * to showMyAccountInfo, which fills text views found by tag and wires the buttons; a failed load
 * shows an error alert instead. The link buttons send account-mapping requests through HSPCore.
 * The reconnect button asks for confirmation, logs out and, on success, closes every view.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.ProfileUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

public class MyProfileAccountInfoView extends ContentViewContainer {

	/**
	 * Inflated once per instance from the named layout resource; every widget below is found in it
	 * by tag string, so these tags must match the layout.
	 */
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_accountinfo");

	public MyProfileAccountInfoView(final HSPUiUri uiUri) {
		super(uiUri);
		setView(mMainView);
		// Loading starts from the constructor, so each instance fetches the profile once; nothing
		// here reloads it later.
		showView();
	}

	private void showView() {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {

			@Override
			public void onMyProfileLoad(HSPMyProfile myprofile, HSPResult result) {
				if (result.isSuccess()) {
					showMyAccountInfo(myprofile);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void showMyAccountInfo(final HSPMyProfile myProfile) {
		// The raw member number goes through ProfileUtil.getDisplayMemberNo first, so the text
		// shows that derived value rather than getMemberNo() itself.
		final long memberNo = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		final String nickname = myProfile.getNickname();
		final String ixrorioId = myProfile.getIxrorioID();

		// 회원번호
		((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.memberno.text")).setText(Long.toString(memberNo));
		
		// 닉네임
		((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.nickname.text")).setText(nickname);

		// A null or empty Ixrorio ID counts as not linked. Only then are the Ixrorio and email
		// connect buttons wired up and made visible. Otherwise the ID text is filled in.
		if (ixrorioId == null || ixrorioId.length()<=0) {
			// 한게임 아이디 연동
			final Button ixrorioConnect = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.connect");
			ixrorioConnect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {
						
						@Override
						public void onIdpIDMap(HSPResult result) {
							// The mapping result is not inspected: success and failure both just
							// close the progress dialog, and the ID text is not refreshed here.
							DialogManager.closeProgressDialog();
						}
					});
				}
			});
			ixrorioConnect.setVisibility(View.VISIBLE);
			final Button emailConnect = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.emailid.connect");
			emailConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					// This is the same mapping request as the Ixrorio button, but with the EMAIL
					// mapping type.
					HSPCore.getInstance().requestMappingToAccount(HSPMappingType.EMAIL, new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult result) {
							DialogManager.closeProgressDialog();
						}
					});
				}
			});
			emailConnect.setVisibility(View.VISIBLE);
		} else {
			((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.text")).setText(ixrorioId);
		}

		// 한게임 아이디로 재접속
		final Button reconnect = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Logout runs only after the user confirms in this dialog; no listener is passed
				// for the cancel button.
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.profile.myprofile.accountinfo.hangameid.reconnect.alert"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DialogManager.showProgressDialog();
								HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB() {
									@Override
									public void onLogout(HSPResult result) {
										DialogManager.closeProgressDialog();
										if (result.isSuccess()) {
											// A successful logout closes the whole view stack, not
											// only this view.
											closeAllView();
										} else {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
						}, null);
			}
		});
		reconnect.setVisibility(View.VISIBLE);
		// Closes the progress dialog opened in showView, once every widget has been filled and
		// wired.
		DialogManager.closeProgressDialog();
	}
}
