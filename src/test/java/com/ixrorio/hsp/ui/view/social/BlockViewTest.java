/*
 * These tests check the block screen, which lists the members the session member follows so that
 * each can be blocked. Blocking moves the member from following to blocking on HSPServer, hides
 * the row's button and labels the row as blocked; the label survives later searches. Other tests
 * cover the 500-member blocking limit, the empty view when nothing is followed, and
 * BlockAdapter.setAllItemList when a search has brought the full list back. search waits with
 * await until the shown nicknames equal the expected list.
 */
package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.core.HSPServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockViewTest {
	/**
	 * Tag of the list on the block screen.
	 */
	private static final String LIST = "hsp.social.list.layout.list";
	/**
	 * Member 1 follows Alice and Bob and blocks no one. Bob is in game 7, the session's game, and
	 * shows as online.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "following": [2, 3], "blocking": []},
			   {"memberNo": 2, "nickname": "Alice"}, {"memberNo": 3, "nickname": "Bob", "currentGameNo": 7}]}
			""";

	@Test
	public void blockingFollowedMemberMovesItToBlockingList() {
		// The block screen is reached from the blocking list's footer button.
		start(DATA, "social.blockinglist");
		click("hsp.social.list.footer.button");
		assertEquals("social.block", currentAction());
		assertEquals(List.of("Alice", "Bob"), nicknames(LIST));
		assertTrue(online(row(LIST, "Bob")));
		search("ali", List.of("Alice"));

		// Blocking Alice removes 2 from following and adds it to blocking.
		clickButton(row(LIST, "Alice"));
		assertEquals(List.of(3L), HSPServer.following(1));
		assertEquals(List.of(2L), HSPServer.blocking(1));
		assertEquals(View.GONE, button(row(LIST, "Alice")).getVisibility());
		assertBlockedLabel(row(LIST, "Alice"));
		// Filtering to Bob and back to Alice must keep the blocked label, so the label comes from
		// state kept outside the row views.
		search("bob", List.of("Bob"));
		search("ali", List.of("Alice"));
		assertBlockedLabel(row(LIST, "Alice"));
		back();
		assertEquals("social.blockinglist", currentAction());
	}

	/** A new filter source after a search that brought the full list back leaves the rows shown. */
	@Test
	public void newFilterSourceAfterRestoredListKeepsRows() {
		start(DATA, "social.block");
		search("ali", List.of("Alice"));
		// "zzz" matches no one, and the full list comes back rather than an empty one.
		search("zzz", List.of("Alice", "Bob"));
		((BlockAdapter) ((HeaderViewListAdapter) ((ListView) view(LIST)).getAdapter()).getWrappedAdapter())
				.setAllItemList(new ArrayList<HSPProfile>());
		assertEquals(List.of("Alice", "Bob"), nicknames(LIST));
	}

	/**
	 * Sets the keyword, presses the search button and waits until exactly the expected nicknames
	 * are shown.
	 */
	private static void search(String keyword, List<String> found) {
		((EditText) view("hsp.social.list.search.text")).setText(keyword);
		click("hsp.social.list.search.button");
		await(() -> nicknames(LIST).equals(found));
	}

	private static void assertBlockedLabel(View row) {
		assertTrue(shown(row, "hsp.social.list.row.added"));
		assertEquals(string("hsp.social.list.blocked"), text(row, "hsp.social.list.row.added"));
	}

	@Test
	public void blockingStopsAt500AndNoFollowingShowsEmptyView() {
		// Builds member numbers 1000..1499, 500 in all, so the blocking list starts at the limit.
		StringBuilder blocked = new StringBuilder("1000");
		for (int i = 1001; i < 1500; i++) {
			blocked.append(", ").append(i);
		}
		start(DATA.replace("\"blocking\": []", "\"blocking\": [" + blocked + "]"), "social.block");
		clickButton(row(LIST, "Alice"));
		assertEquals(string("hsp.social.block.max.error.alert"), alertMessage());
		// At the limit nothing changes: Alice stays followed and blocking stays at 500.
		assertEquals(List.of(2L, 3L), HSPServer.following(1));
		assertEquals(500, HSPServer.blocking(1).size());

		// With an empty following list there is nothing to block, so the empty view shows.
		start(DATA.replace("[2, 3]", "[]"), "social.block");
		assertEquals(View.VISIBLE, view("hsp.social.list.layout.empty").getVisibility());
		assertEquals(string("hsp.social.block.nodata"), text("hsp.social.list.nodata"));
	}
}
