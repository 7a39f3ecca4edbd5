/*
 * Shows the member-number section of the user's profile and routes taps to the account-info and
 * reset screens. The constructor takes its layout from the overridable getViewLayout, installs it
 * and calls showView. showView loads the profile behind a progress dialog and, on success, fills
 * the member number and attaches click listeners. Both listeners capture the loaded profile and
 * open a screen by URI through HSPUiLauncher, forwarding the Ixrorio ID when it is not null.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.ProfileUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;

public class MyProfileAccountView extends ContentViewContainer {

	protected final ViewGroup	mMainView;

	public MyProfileAccountView(final HSPUiUri uiUri) {
		super(uiUri);
		// getViewLayout is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised and must not rely on them.
		mMainView = getViewLayout();
		setView(mMainView);
		showView();
	}
	
	protected ViewGroup getViewLayout() {
		return (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_account");
	}

	protected void showView() {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile myprofile, HSPResult result) {
				if (result.isSuccess()) {
					showAccountInfo(myprofile);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void showAccountInfo(final HSPMyProfile myProfile) {

		final long memberNo = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		// 회원번호
		((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.memberno.text")).setText(Long.toString(memberNo));

		// Only in the Korea or global locales does tapping the member number open the account-info
		// screen and the reset notice become visible; elsewhere the row gets no listener and the
		// notice keeps its layout visibility.
		if (HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.memberno").setOnClickListener(getMemberNoOnClickListener(myProfile));
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset.notice").setVisibility(View.VISIBLE);

		}

		
		// 초기화
		mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset").setOnClickListener(getResetOnClickListener(myProfile));

		DialogManager.closeProgressDialog();
	}
	
	protected View.OnClickListener getMemberNoOnClickListener(final HSPMyProfile myProfile) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uiUri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo");
				final String ixrorioId = myProfile.getIxrorioID();
				// A null ID leaves the ixrorioId parameter unset. An empty string is still passed.
				if (ixrorioId != null) {
					uiUri.setParameter("ixrorioId", ixrorioId);
				}
				HSPUiLauncher.getInstance().launch(uiUri);
			}
		};
	}
	
	private View.OnClickListener getResetOnClickListener(final HSPMyProfile myProfile) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the member-number listener: the ID is read at tap time from the
				// profile captured when it was loaded, and it is added only if not null.
				HSPUiUri uiUri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo.reset");
				final String ixrorioId = myProfile.getIxrorioID();
				if (ixrorioId != null) {
					uiUri.setParameter("ixrorioId", ixrorioId);
				}
				HSPUiLauncher.getInstance().launch(uiUri);
			}
		};
	}
}
