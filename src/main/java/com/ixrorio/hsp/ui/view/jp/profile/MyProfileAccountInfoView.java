/*
 * Loads the current user's profile asynchronously behind a progress dialog and, once it arrives,
 * fills the account screen from that profile and the OAuth info held by HSPSilosService. A user
 * with a stored OAuth user id can unlink, which asks for confirmation, logs out and calls
 * closeAllView on success. A guest instead gets two buttons that set the guestMapping preference
 * and launch the auth.login.oauth view in mapping mode, one for the ixrorio provider and one for
 * email. Every widget is found by tag inside mMainView.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthInfo;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.ProfileUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.StringUtil;

/**
 * Shows the member number and the Ixrorio ID link state. A linked Ixrorio user gets an unlink
 * button; a guest gets link buttons for Ixrorio and email instead.
 */
public class MyProfileAccountInfoView extends ContentViewContainer {

	/**
	 * Root of the inflated layout; every widget below is located by tag inside it, so these tags
	 * must match the layout resource.
	 */
	private final ViewGroup mMainView;
	
	public MyProfileAccountInfoView(HSPUiUri uri) {
		super(uri);
		// The layout is set before showView starts the load, because the load callback looks up
		// widgets in mMainView.
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_jp_accountinfo");
		setView(mMainView);
		showView();
	}
	
	private void showView() {
		// 会員情報を取得する
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				// The progress dialog is closed first on both outcomes; on failure only the error
				// alert is shown and no fields are filled.
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					showMyAccountInfo(profile);
				} else {
					// エラーメッセージを表示
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	// 会員情報の表示
	private void showMyAccountInfo(HSPMyProfile myProfile) {
		// The shown number is the value returned by ProfileUtil.getDisplayMemberNo, not the raw
		// member number.
		long memberSno = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		OAuthInfo oAuthInfo = HSPSilosService.getOAuthInfo();
		HSPSilosService.getMemberIDPUserID();
		
		// Member Sno
		TextView memberNoTextView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.memberno.text");
		memberNoTextView.setText(Long.toString(memberSno));
		// The user counts as a Ixrorio member only when OAuth info exists and has a non-empty user
		// id; anything else falls into the guest branch.
		if (oAuthInfo != null &&
			!StringUtil.isEmpty(oAuthInfo.getUserId())) {
			// IxrorioID
			TextView ixrorioIdTextView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.text");
			ixrorioIdTextView.setText(oAuthInfo.getUserId());
			// IxrorioID 連携解除ボタン
			Button ixrorioIdReconnectButton = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
			ixrorioIdReconnectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.profile.myprofile.accountinfo.hangameid.reconnect.alert"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DialogManager.showProgressDialog();
							// Unlinking is done by logging out; only a successful logout closes
							// all views, otherwise the error is shown and this screen stays open.
							HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB() {
								@Override
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									if(result.isSuccess()) {
										MyProfileAccountInfoView.this.closeAllView();
									} else {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						}
					}, null);
				}
			});
			// The unlink button is made visible only in this branch, and the two connect buttons
			// only in the guest branch.
			ixrorioIdReconnectButton.setVisibility(View.VISIBLE);
		} else 
		{
			// IxrorioID
			TextView ixrorioIdTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.text");
			ixrorioIdTextView.setText("GUEST");
			// IxrorioID 連携ボタン
			final SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences("hsp.ixrorio.jp.pref", Context.MODE_PRIVATE);
			Button ixrorioIdConnectButton = (Button)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.connect");
			ixrorioIdConnectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // ゲストモードの引き継ぎ
                    pref.edit().putString("guestMapping", "true").commit();
                    //プロバイダーからパラメータの設定
					HSPUiUri uriWebview = HSPUiFactory.getUiUri("auth.login.oauth");
					// The guestMapping flag is committed synchronously before the login view
					// launches; the provider name and the mapping authType travel as URI
					// parameters.
					uriWebview.setParameter("oAuthProviderName", "ixrorio");
                    uriWebview.setParameter("authType", "mapping");
                    HSPUiLauncher.getInstance().launch(uriWebview);
				}
			});
			ixrorioIdConnectButton.setVisibility(View.VISIBLE);
			// EmailID 連携ボタン
			Button emailIdConnectButton = (Button)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.emailid.connect");
			emailIdConnectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    final SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences("hsp.ixrorio.jp.pref", Context.MODE_PRIVATE);
                    // ゲストモードの引き継ぎ
                    pref.edit().putString("guestMapping", "true").commit();
                    HSPUiUri uriWebview = HSPUiFactory.getUiUri("auth.login.oauth");
					// Same flow as the ixrorio button, differing only in the provider name.
					uriWebview.setParameter("oAuthProviderName", "email");
                    uriWebview.setParameter("authType", "mapping");
                    HSPUiLauncher.getInstance().launch(uriWebview);
				}
			});
			emailIdConnectButton.setVisibility(View.VISIBLE);
		}
	}
}
