/*
 * A Robolectric test of the followers screen. It builds members who follow member 1 and checks
 * that they load 25 to a page, with a "more" footer that disappears once all are loaded.
 * Already-followed rows are marked as added, and following back from a row updates the server and
 * hides its button. With no followers, the empty view shows its no-data text.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.ixrorio.hsp.core.HSPServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowFollowersViewTest {
	private static final String LIST = "hsp.social.list.layout.list";

	/**
	 * data(n) adds members 10 to 9+n, named Fan plus the number, each following member 1. Member 1
	 * follows back only member 10, and only when n > 0; for example data(30) gives Fan10 to Fan39.
	 */
	private static String data(int followers) {
		StringBuilder members = new StringBuilder("{\"memberNo\": 1, \"nickname\": \"Me\", \"following\": [" + (followers > 0 ? "10" : "") + "]}");
		for (int i = 10; i < 10 + followers; i++) {
			members.append(", {\"memberNo\": ").append(i).append(", \"nickname\": \"Fan").append(i).append("\", \"following\": [1]}");
		}
		return "{\"locale\": \"korea\", \"session\": {\"memberNo\": 1, \"gameNo\": 7}, \"members\": [" + members + "]}";
	}

	@Test
	public void followersComeTwentyFiveAPageAndAreFollowedBack() {
		start(data(30), "social.follow");
		click("hsp.social.follow.follower");
		List<String> page = nicknames(LIST);
		assertEquals(25, page.size());
		// The 25th row of an ascending page starting at Fan10 is Fan34.
		assertEquals("Fan34", page.get(24));
		assertTrue(shown(row(LIST, "Fan10"), "hsp.social.list.row.added"));
		// "More" loads the last 5, and the footer is removed once nothing is left to load.
		click("hsp.common.list.footer.button.more");
		assertEquals(30, nicknames(LIST).size());
		assertEquals(0, ((ListView) view(LIST)).getFooterViewsCount());

		clickButton(row(LIST, "Fan39"));
		// The new follow is appended after member 10.
		assertEquals(List.of(10L, 39L), HSPServer.following(1));
		assertEquals(View.GONE, button(row(LIST, "Fan39")).getVisibility());
	}

	@Test
	public void noFollowersShowEmptyView() {
		// data(0) yields no followers, so the empty view replaces the list.
		start(data(0), "social.follow.followers");
		assertEquals(View.VISIBLE, view("hsp.social.list.layout.empty").getVisibility());
		assertEquals(string("hsp.social.follow.follower.nodata"), text("hsp.social.list.nodata"));
	}
}
