/*
 * These tests check the blocking list, reached from the following list's footer. Unblocking
 * removes the row and the server relation. When the list runs out, it is replaced by an empty view
 * whose own footer button opens the block screen.
 */
package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.view.View;

import com.ixrorio.hsp.core.HSPServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockingListViewTest {
	private static final String LIST = "hsp.social.blockinglist.list";
	/**
	 * Member 1 blocks Alice, who is in the session's game 7 and so shows as online, and Bob, who
	 * is not. Carol is only followed.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "following": [4], "blocking": [2, 3]},
			   {"memberNo": 2, "nickname": "Alice", "currentGameNo": 7},
			   {"memberNo": 3, "nickname": "Bob"}, {"memberNo": 4, "nickname": "Carol"}]}
			""";

	@Test
	public void unblockingRemovesRowAndRelationUntilEmpty() {
		start(DATA, "social.followinglist");
		click("hsp.social.list.footer.button");
		assertEquals("social.blockinglist", currentAction());
		assertEquals(List.of("Alice", "Bob"), nicknames(LIST));
		assertTrue(online(row(LIST, "Alice")));
		assertFalse(online(row(LIST, "Bob")));

		clickButton(row(LIST, "Alice"));
		// Unblocking Alice removes her row and leaves only 3 in the blocking list.
		assertEquals(List.of("Bob"), nicknames(LIST));
		assertEquals(List.of(3L), HSPServer.blocking(1));
		clickButton(row(LIST, "Bob"));
		assertTrue(HSPServer.blocking(1).isEmpty());
		// After the last unblock the list is hidden and the empty view shows instead.
		assertEquals(View.GONE, view(LIST).getVisibility());
		View empty = view("hsp.social.blockinglist.empty");
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The empty view carries its own footer button, which also opens the block screen.
		empty.findViewWithTag("hsp.social.list.footer.button").performClick();
		idle();
		assertEquals("social.block", currentAction());
	}

	@Test
	public void footerOpensBlockScreen() {
		start(DATA, "social.blockinglist");
		click("hsp.social.list.footer.button");
		assertEquals("social.block", currentAction());
	}
}
