/*
 * Drives the account-info screen reached through More, then the Account item, then the member
 * number row, and checks what it shows with and without a linked ID. It also checks how its link
 * and reconnect buttons act. DATA is a JSON template with one %s slot spliced into the member
 * object: an empty string leaves the member unlinked, and an "ixrorioId" fragment links it. Each
 * test enters through openAccountInfo, which asserts the action before any field is read.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.more.MoreViewTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.core.HSPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileAccountInfoViewTest {
	private static final String PREFIX = "hsp.profile.myprofile.accountinfo.";
	/**
	 * The %s sits right after the nickname pair, so any filled-in fragment must begin with a comma
	 * to keep the JSON valid.
	 */
	static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1234567890123, "gameNo": 7},
			 "members": [{"memberNo": 1234567890123, "nickname": "Kim" %s}], "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "mappingAccounts": {"ixrorio": "kim_id", "email": "kim@mail.example"}}
			""";

	/**
	 * The final assertion stops a test here if navigation lands elsewhere, instead of letting it
	 * fail later on a missing view.
	 */
	private static void openAccountInfo(String json) {
		openMore(json);
		tapItem("Account");
		click("hsp.profile.myprofile.detail.memberno");
		assertEquals("profile.myprofile.accountinfo", currentAction());
	}

	@Test
	public void withoutLinkedIdShowsLinkButtonsThatLinkAccounts() {
		openAccountInfo(String.format(DATA, ""));
		// The shown value is the last nine digits of the 13-digit memberNo in DATA.
		assertEquals("567890123", text(PREFIX + "memberno.text"));
		assertEquals("Kim", text(PREFIX + "nickname.text"));
		assertEquals("", text(PREFIX + "hangameid.text"));
		assertEquals(View.VISIBLE, view(PREFIX + "emailid.connect").getVisibility());

		assertEquals(View.VISIBLE, view(PREFIX + "hangameid.connect").getVisibility());
		// Each connect button writes the matching mappingAccounts entry into the member's
		// ixrorioId. The email button is clicked second, so it overwrites the value the first
		// click stored.
		click(PREFIX + "hangameid.connect");
		assertEquals("kim_id", HSPServer.me().get("ixrorioId"));
		click(PREFIX + "emailid.connect");
		assertEquals("kim@mail.example", HSPServer.me().get("ixrorioId"));
	}

	@Test
	public void linkedIdShowsAndReconnectLogsOutAfterAsking() {
		openAccountInfo(String.format(DATA, ", \"ixrorioId\": \"kim_id\""));
		assertEquals("kim_id", text(PREFIX + "hangameid.text"));
		assertEquals(View.GONE, view(PREFIX + "hangameid.connect").getVisibility());
		assertEquals(View.GONE, view(PREFIX + "emailid.connect").getVisibility());

		click(PREFIX + "hangameid.reconnect");
		assertEquals("Sign out and sign in again with another ID?", alertMessage());
		// The negative button leaves the session online and the screen current. Only the positive
		// button signs out, after which no view is current.
		clickAlert(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		assertEquals("profile.myprofile.accountinfo", currentAction());

		click(PREFIX + "hangameid.reconnect");
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		assertNull(currentAction());
	}
}
