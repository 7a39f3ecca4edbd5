/*
 * Checks the Account screen opened from More: the member number it shows, the reset notice, and
 * the two rows leading to account info and to account reset.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.more.MoreViewTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileAccountViewTest {
	@Test
	public void showsDisplayNumberAndOpensAccountInfoAndReset() {
		openMore("""
				{"locale": "korea", "session": {"memberNo": 1234567890123, "gameNo": 7},
				 "members": [{"memberNo": 1234567890123, "nickname": "Kim", "ixrorioId": "kim_id"}],
				 "games": [{"gameNo": 7, "name": "Pirate Seas"}]}
				""");
		tapItem("Account");
		assertEquals("settings.account", currentAction());
		// Only the last nine digits of the 13-digit memberNo appear.
		assertEquals("567890123", text("hsp.profile.myprofile.detail.memberno.text"));
		assertEquals(View.VISIBLE, view("hsp.profile.myprofile.detail.reset.notice").getVisibility());

		click("hsp.profile.myprofile.detail.memberno");
		assertEquals("profile.myprofile.accountinfo", currentAction());
		// The member's linked ID travels to the account-info view as its ixrorioId parameter.
		assertEquals("kim_id", HSPUiLauncher.getInstance().getCurrentView().getParameter("ixrorioId"));
		// Returning to the Account screen is needed before the reset row can be clicked.
		back();
		click("hsp.profile.myprofile.detail.reset");
		assertEquals("profile.myprofile.accountinfo.reset", currentAction());
	}
}
