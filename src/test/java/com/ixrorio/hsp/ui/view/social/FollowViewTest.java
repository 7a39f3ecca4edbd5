/*
 * Robolectric tests of the follow menu, reached from the following list through its follow tab.
 * Each menu entry must open its own screen, and going back must return to the menu. A member who
 * has not agreed to address-book use gets the agreement screen before the contacts screen. A
 * locale other than "korea" hides the contacts entry and one SNS entry but keeps the other.
 */
package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowViewTest {
	/**
	 * Session member 1 plays game 7. The only "true" in the text is the address-book flag, so the
	 * second test can turn it off with a plain string replace.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "useAddressBook": true}]}
			""";

	/**
	 * Must be called with the follow menu on top, because it ends by going back and expects
	 * "social.follow" again.
	 */
	private static void opens(String menuTag, String action) {
		click(menuTag);
		assertEquals(action, currentAction());
		// A new screen ends the wait of the menu that opened it.
		assertFalse(progressShowing());
		back();
		assertEquals("social.follow", currentAction());
	}

	@Test
	public void menuOpensEveryWayToFollow() {
		start(DATA, "social.followinglist");
		click("hsp.social.followinglist.tab.follow.button");
		opens("hsp.social.follow.nickname", "social.follow.nickname");
		opens("hsp.social.follow.follower", "social.follow.followers");
		opens("hsp.social.follow.recommend", "social.recommendlist");
		opens("hsp.social.follow.contacts", "social.follow.contacts");
		opens("hsp.social.follow.sns.me2day", "social.follow.sns.me2day");
		opens("hsp.social.follow.sns.twitter", "social.follow.sns.twitter");
	}

	@Test
	public void addressBookAgreementComesFirstAndLocaleHidesMenus() {
		// Replacing "true" with "false" touches only useAddressBook here.
		start(DATA.replace("true", "false"), "social.follow");
		opens("hsp.social.follow.contacts", "profile.myprofile.agreement.usecontacts");

		// A second start with locale "global" checks which entries stay visible.
		start(DATA.replace("korea", "global"), "social.follow");
		assertEquals(View.GONE, view("hsp.social.follow.contacts").getVisibility());
		assertEquals(View.GONE, view("hsp.social.follow.sns.me2day").getVisibility());
		assertEquals(View.VISIBLE, view("hsp.social.follow.sns.twitter").getVisibility());
	}
}
