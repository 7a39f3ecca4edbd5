package com.ixrorio.hsp.ui.view;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnbViewTest {
	static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim"}], "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "unread": {"messages": MESSAGES, "notices": NOTICES}}
			""";

	private static void start(int messages, int notices) {
		com.ixrorio.hsp.ui.UiTestSupport.start(DATA.replace("MESSAGES", "" + messages).replace("NOTICES", "" + notices), null);
	}

	/** The badge of the navigation bar's more tab (the more screen has badges of its own). */
	private static TextView badge() {
		return (TextView) view("hsp.gnb.more").findViewWithTag("hsp.gnb.more.badge.text");
	}

	@Test
	public void moreBadgeShowsUnreadAndClearsOnTapWhileCurrent() {
		start(2, 0);
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertEquals("N", badge().getText().toString());
		click("hsp.gnb.more");
		assertEquals("more", currentAction());
		assertEquals(View.VISIBLE, badge().getVisibility());
		view("hsp.gnb.more").performClick();
		assertEquals(View.GONE, badge().getVisibility());
	}

	/** Notices count when there are no unread messages; a message arriving shows the badge. */
	@Test
	public void badgeFollowsNoticesAndArrivingMessages() {
		start(0, 1);
		assertEquals(View.VISIBLE, badge().getVisibility());
		start(0, 0);
		assertEquals(View.GONE, badge().getVisibility());
		HSPServer.receiveMessage();
		idle();
		assertEquals(View.VISIBLE, badge().getVisibility());
	}

	/** A bar that closed with the UI no longer listens for messages. */
	@Test
	public void closedBarStopsListening() {
		start(0, 0);
		back();
		assertTrue(HSPServer.messageListeners.isEmpty());
	}

	/** The tab shown as selected (its text in the selected colour); fails when more than one is. */
	private static String selectedTab() {
		String selected = null;
		for (String tab : new String[] {"gameplus", "social", "profile", "more"}) {
			if (((TextView) view("hsp.gnb." + tab + ".text")).getCurrentTextColor() == ResourceUtil.getColor("hsp.gnb.text.selected")) {
				assertNull("two tabs selected", selected);
				selected = tab;
			}
		}
		return selected;
	}

	@Test
	public void tabsReplaceTheStackAndMarkThemselves() {
		start(0, 0);
		assertEquals("profile.myprofile", currentAction());
		assertEquals("profile", selectedTab());

		String[][] tabs = {{"social", "social.followinglist"}, {"profile", "profile.myprofile"}, {"more", "more"}};
		for (String[] tab : tabs) {
			launch("profile.userprofile.detail", "memberNo", "1001");
			click("hsp.gnb." + tab[0]);
			assertEquals(tab[1], currentAction());
			assertEquals(tab[0], selectedTab());
			// The stack was replaced: one back closes the only screen.
			assertTrue(HSPUiLauncher.getInstance().onBackPressed());
			assertNull(currentAction());
			launch("profile.myprofile");
		}

		// The bar is built again after the UI closed: it marks the screen then opened.
		click("hsp.gnb.more");
		back();
		launch("profile.myprofile");
		assertEquals("profile", selectedTab());

		// The game plus screen is the larger program's: the tab marks itself and nothing opens.
		click("hsp.gnb.gameplus");
		assertEquals("gameplus", selectedTab());
		assertEquals("profile.myprofile", currentAction());
	}
}
