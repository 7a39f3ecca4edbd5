/*
 * Shows the account settings screen, where one tagged row opens the account mapping screen and
 * another opens the account reset screen, each launched through HSPUiLauncher by a fixed URI name.
 */
package com.ixrorio.hsp.ui.view.jp.settings;

import android.view.View;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * 계정 설정 화면
 *
 */
public class SettingsAccount extends ContentViewContainer {
	/**
	 * Inflated once in the constructor and kept as the container's content for the screen's
	 * lifetime.
	 */
	private final View mMainView;
	
	public SettingsAccount(HSPUiUri uri) {
		super(uri);
		mMainView = ResourceUtil.getLayout("hsp_settings_account");
//		store MainView findView
		View accountMappingView = mMainView.findViewWithTag("hsp.settings.account.mapping");
		View accountResetView = mMainView.findViewWithTag("hsp.settings.account.reset");
       	
		// The layout is registered as the container's content before listeners are attached; both
		// rows are looked up by tag in this same layout.
		setView(mMainView);
		// accountMappingView click listener
		accountMappingView.setOnClickListener(new View.OnClickListener(){
			
				public void onClick(View v) {		
				// create HSPUiUri
				HSPUiUri uri = HSPUiFactory.getUiUri("auth.mapping");
				HSPUiLauncher.getInstance().launch(uri);
			}
		});

		// accountResetView click listener
		accountResetView.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				//create HSPUiUri
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo.reset");
				HSPUiLauncher.getInstance().launch(uri);
			}
		});
	}
	
}
