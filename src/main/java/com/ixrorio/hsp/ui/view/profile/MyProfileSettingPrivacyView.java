/*
 * Builds the privacy screen by inflating its layout and hiding the age and gender rows in the
 * global locale and the push row when push is off. It then loads the member's profile to set the
 * checkboxes. Online and push come from that profile, and outside the global locale a second,
 * detailed load fills age and gender. Only a filled checkbox gets a listener, and each click goes
 * through report to the matching call on mMyProfile and ends in onReported.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

/**
 * The signed-in member's privacy settings: online state, age and gender exposure, and push
 * notices where the game uses push. Each checkbox reports its new state at once; a failed report
 * puts the checkbox back.
 */
public class MyProfileSettingPrivacyView extends ContentViewContainer {

	private static final String TAG = "MyProfileSettingPrivacyView";

	private final ViewGroup mMainView;
	private final CheckBox mOnlineCheckBox;
	private final CheckBox mAgeCheckBox;
	private final CheckBox mGenderCheckBox;
	private final CheckBox mPushCheckBox;

	private final boolean mIsUsePush;

	private HSPMyProfile mMyProfile;

	public MyProfileSettingPrivacyView(HSPUiUri uri) {
		super(uri);

		// The four checkboxes are found by tag inside this layout, so the layout must define every
		// tag, even for rows that get hidden.
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_profile_myprofile_setting_privacy");
		mOnlineCheckBox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.online.checkbox");
		mAgeCheckBox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.age.checkbox");
		mGenderCheckBox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.gender.checkbox");
		mPushCheckBox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.push.checkbox");

		// Age and gender are not shown in the global locale, as in UserProfileDetailView.
		if (HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.age").setVisibility(View.GONE);
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.gender").setVisibility(View.GONE);
		}
		// Read once here and used again in showView, so the push row and its listener follow the
		// configuration at construction.
		mIsUsePush = HSPCore.getInstance().getConfiguration().isUsePush();
		if (!mIsUsePush) {
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.push").setVisibility(View.GONE);
		}

		setView(mMainView);
		// Runs while HSPUiLauncher is still building this screen, so loading starts before the
		// screen is shown.
		showView();
	}

	/**
	 * The checkboxes get their listeners only after the profile has loaded, so a click never
	 * reports before the current state is known.
	 */
	private void showView() {
		// A single progress dialog covers both loads; it is closed after the profile load in the
		// global locale and after the detailed load elsewhere.
		DialogManager.showProgressDialog();

		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {

			@Override
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
				if (result.isSuccess()) {
					// Kept for report, which makes every report call on this profile object.
					mMyProfile = myProfile;
					mOnlineCheckBox.setChecked(myProfile.isOnlineExposed());
					setReportListener(mOnlineCheckBox);
					if (mIsUsePush) {
						mPushCheckBox.setChecked(myProfile.isPushEnabled());
						setReportListener(mPushCheckBox);
					}

					if (HSPLocaleUtil.isGlobal()) {
						DialogManager.closeProgressDialog();
					} else {
						// Age and gender exposure live in the detailed profile, so those two
						// checkboxes wait for this second load.
						myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {

							@Override
							public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
								if (result.isSuccess()) {
									mAgeCheckBox.setChecked(detailedProfile.isAgeExposed());
									mGenderCheckBox.setChecked(detailedProfile.isGenderExposed());
									setReportListener(mAgeCheckBox);
									setReportListener(mGenderCheckBox);
									DialogManager.closeProgressDialog();
								} else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void setReportListener(final CheckBox checkBox) {
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the checkbox, so its state is the one to report.
				report(checkBox, checkBox.isChecked());
			}
		});
	}

	private void report(final CheckBox checkBox, final boolean checked) {
		// Each report opens its own count on the progress dialog, and onReported closes it
		// whatever the result.
		DialogManager.showProgressDialog();

		// Chooses the report call by comparing the checkbox with each field by identity; a
		// checkbox matching none sends nothing.
		if (checkBox == mOnlineCheckBox) {
			mMyProfile.reportOnlineExposed(checked, new HSPMyProfile.HSPReportOnlineExposedCB() {
				@Override
				public void onReport(HSPResult result) {
					onReported(checkBox, checked, result);
				}
			});
		} else if (checkBox == mAgeCheckBox) {
			mMyProfile.reportAgeExposed(checked, new HSPMyProfile.HSPReportAgeExposedCB() {
				@Override
				public void onReport(HSPResult result) {
					onReported(checkBox, checked, result);
				}
			});
		} else if (checkBox == mGenderCheckBox) {
			mMyProfile.reportGenderExposed(checked, new HSPMyProfile.HSPReportGenderExposedCB() {
				@Override
				public void onReport(HSPResult result) {
					onReported(checkBox, checked, result);
				}
			});
		} else if (checkBox == mPushCheckBox) {
			mMyProfile.reportPushEnabled(checked, new HSPMyProfile.HSPReportPushEnabledCB() {
				@Override
				public void onReport(HSPResult result) {
					onReported(checkBox, checked, result);
				}
			});
		}
	}

	/**
	 * Shared end of all four reports, so every kind of report undoes a failure the same way.
	 */
	private void onReported(CheckBox checkBox, boolean checked, HSPResult result) {
		DialogManager.closeProgressDialog();
		if (!result.isSuccess()) {
			Log.w(TAG, "@@@@@> report fail ::" + result);
			// Puts back the state from before the click; setChecked does not run the click
			// listener, so undoing it sends no second report.
			checkBox.setChecked(!checked);
			HSPResultUtil.showErrorAlertDialog(result);
		}
	}
}
