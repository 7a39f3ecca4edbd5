/*
 * Japanese variant of the profile detail screen: ages are shown with a 歳 suffix, and the age and
 * gender rows both open the age/gender setting view. Each row passes the other field's current
 * value, so that field arrives fixed there and only the clicked one stays editable. The phone row
 * first checks the SIM operator and then opens the phone number setting view.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import android.view.View;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.util.TelephonyUtil;

public class MyProfileDetailView extends com.ixrorio.hsp.ui.view.profile.MyProfileDetailView {

	public MyProfileDetailView(HSPUiUri uri) {
		super(uri);
	}
	
	@Override
	protected String getAgeString(int age) {
		// For example 25 gives "25歳"; the gender listener strips the suffix again before passing
		// the age on.
		return Integer.toString(age) + "歳";
	}
	
	@Override
	protected View.OnClickListener getAgeOnClickListener() {
		// Requesting the listener also makes the change arrow visible.
		final View viewAgeArrow = mMainView.findViewWithTag("hsp.profile.myprofile.detail.age.change");
		viewAgeArrow.setVisibility(View.VISIBLE);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.gender");
				if (mGender != null) {
					uri.setParameter("gender", mGender);
				}
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}
	
	@Override
	protected View.OnClickListener getGenderOnClickListener() {
		final View viewGenderArrow = mMainView.findViewWithTag("hsp.profile.myprofile.detail.gender.change");
		viewGenderArrow.setVisibility(View.VISIBLE);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.gender");
				if (mAge != null) {
					// "25歳" becomes "25", which the setting view reads with Integer.parseInt.
					uri.setParameter("age", mAge.replace("歳", ""));
				}
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}
	
	@Override
	protected View.OnClickListener getPhoneNumberOnClickListener(final String phoneNo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.showProgressDialog();
				TelephonyUtil.checkSimOperatorIsAu(new TelephonyUtil.CheckSimOperatorIsAuCB() {
					@Override
					public void onCheck(boolean isSimOperatorAu, HSPResult result) {
						DialogManager.closeProgressDialog();
						HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.phonenumber");
						uri.setParameter("phoneNo", phoneNo);
						// The view launches after every check; simOperatorAu is set only for a
						// true result.
						if (isSimOperatorAu) {
							uri.setParameter("simOperatorAu", "true");
						}
						HSPUiLauncher.getInstance().launch(uri);
					}
				});
			}
		};
	}
}
