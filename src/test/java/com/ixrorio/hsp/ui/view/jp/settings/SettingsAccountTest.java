/*
 * Tests that the Japanese account settings rows open account mapping and account reset. HostScreen
 * is an empty ContentViewContainer that tests register for actions of screens the larger program
 * provides, so launching those actions has something to show. MyProfileAccountInfoViewTest uses it
 * for the OAuth login.
 */
package com.ixrorio.hsp.ui.view.jp.settings;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {
	/** A screen of the larger program (its login and account mapping), which registers it itself. */
	public static class HostScreen extends ContentViewContainer {
		/**
		 * HostScreen passes the URI to ContentViewContainer and sets an empty View built on the
		 * test activity as its content.
		 */
		public HostScreen(HSPUiUri uri) {
			super(uri);
			setView(new View(activity()));
		}
	}

	@Test
	public void rowsOpenAccountMappingAndAccountReset() {
		// Starting on the openid select action brings up the screen that holds the settings
		// account rows.
		start("""
				{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
				 "members": [{"memberNo": 1001, "nickname": "Taro"}]}
				""", "profile.myprofile.openid.select");
		// Registering the mapping action after start() lets the mapping row open HostScreen.
		HSPUiFactory.registerUiUri("auth.mapping", HostScreen.class.getName());
		click("hsp.settings.account.mapping");
		assertEquals("auth.mapping", currentAction());
		back();
		// The reset row opens a screen of this program, so nothing is registered for it.
		click("hsp.settings.account.reset");
		assertEquals("profile.myprofile.accountinfo.reset", currentAction());
	}
}
