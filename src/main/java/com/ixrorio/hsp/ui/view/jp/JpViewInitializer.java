/*
 * Binds UI URI keys to the class names of the views in this package through
 * HSPUiFactory.registerUiUri, so later lookups of those keys resolve to these views; the profile
 * views below look up the detail, phone number and age/gender keys registered here.
 */
package com.ixrorio.hsp.ui.view.jp;

import android.content.Context;

import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.view.jp.profile.MyProfileAccountInfoView;
import com.ixrorio.hsp.ui.view.jp.profile.MyProfileDetailView;
import com.ixrorio.hsp.ui.view.jp.profile.MyProfileSettingAgeGenderView;
import com.ixrorio.hsp.ui.view.jp.profile.MyProfileSettingAuPhoneNumberView;
import com.ixrorio.hsp.ui.view.jp.settings.SettingsAccount;
import com.ixrorio.hsp.ui.view.jp.social.follow.FollowContactsEmailView;

public final class JpViewInitializer {

	private static final String PROFILE_MYPROFILE_AUTH_OPENID_SELECT = "profile.myprofile.openid.select";
	
	/**
	 * Each call binds one key to a fully qualified class name taken from the class literal, so
	 * renaming a view class keeps its registration in step.
	 */
	public static void initialize(Context context) {
		HSPUiFactory.registerUiUri("profile.myprofile.detail",				MyProfileDetailView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.phonenumber", MyProfileSettingAuPhoneNumberView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.gender",		MyProfileSettingAgeGenderView.class.getName());
		HSPUiFactory.registerUiUri(PROFILE_MYPROFILE_AUTH_OPENID_SELECT,	SettingsAccount.class.getName());
		HSPUiFactory.registerUiUri("settings.account",						MyProfileAccountInfoView.class.getName());
		
		HSPUiFactory.registerUiUri("social.follow.contacts", FollowContactsEmailView.class.getName());
	}
}
