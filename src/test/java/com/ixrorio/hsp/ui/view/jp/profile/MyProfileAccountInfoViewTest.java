/*
 * Tests the account info part of the Japanese settings account screen for a guest and for a member
 * with a linked ID. DATA has one %s inside the member object: an empty string makes a guest, and
 * an ixrorioId field makes a linked member. link() taps a connect button, captures the URI that
 * opens, then goes back so the next link starts from the account screen.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.view.jp.settings.SettingsAccountTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileAccountInfoViewTest {
	/**
	 * The 13-digit memberNo is beyond int range, and the screen is expected to show only its last
	 * nine digits, 567890123.
	 */
	static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1234567890123, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "members": [{"memberNo": 1234567890123, "nickname": "Taro"%s}]}
			""";

	/** Taps the link button with tag and returns the login screen's uri that it opens. */
	static HSPUiUri link(String tag) {
		click(tag);
		// The URI is captured before back() so that it belongs to the screen the tap opened.
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
		back();
		return uri;
	}

	@Test
	public void guestGetsLinkButtonsToTheOAuthLogin() {
		start(String.format(DATA, ""), "settings.account");
		// This maps the OAuth login action to HostScreen's empty view, so the connect taps can
		// open a screen; it is registered after start().
		HSPUiFactory.registerUiUri("auth.login.oauth", SettingsAccountTest.HostScreen.class.getName());
		assertEquals("567890123", text("hsp.profile.myprofile.accountinfo.memberno.text"));
		assertEquals("GUEST", text("hsp.profile.myprofile.accountinfo.hangameid.text"));
		assertEquals(View.GONE, view("hsp.profile.myprofile.accountinfo.hangameid.reconnect").getVisibility());

		HSPUiUri uri = link("hsp.profile.myprofile.accountinfo.hangameid.connect");
		assertEquals("auth.login.oauth", uri.getAction());
		assertEquals("ixrorio", uri.getParameter("oAuthProviderName"));
		assertEquals("mapping", uri.getParameter("authType"));
		// Tapping connect as a guest is expected to store "true" under guestMapping in that
		// preferences file.
		assertEquals("true", activity().getSharedPreferences("hsp.ixrorio.jp.pref", Context.MODE_PRIVATE).getString("guestMapping", null));
		uri = link("hsp.profile.myprofile.accountinfo.emailid.connect");
		assertEquals("email", uri.getParameter("oAuthProviderName"));
		assertEquals("mapping", uri.getParameter("authType"));
	}

	@Test
	public void linkedMemberUnlinksByLoggingOutAndClosingEveryScreen() {
		start(String.format(DATA, ", \"ixrorioId\": \"taro.i\""), "settings.account");
		assertEquals("taro.i", text("hsp.profile.myprofile.accountinfo.hangameid.text"));
		assertEquals(View.GONE, view("hsp.profile.myprofile.accountinfo.hangameid.connect").getVisibility());
		click("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
		// Confirming the unlink should log out and close every screen, which leaves no current
		// action.
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		assertNull(currentAction());
	}
}
