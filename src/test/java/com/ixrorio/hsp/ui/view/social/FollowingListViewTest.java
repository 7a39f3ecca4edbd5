/*
 * Robolectric tests of the social tab's following and recommend lists and of the opponent-picking
 * list. DATA makes member 1 follow five members spread over games 7 and 8 and block member 7. The
 * tests check row order, online marks, followed-row buttons, the search rules and what each row,
 * footer and tab opens. Rows reads the adapter's rows, and await idles the looper while a filter
 * result arrives from a worker thread.
 */
package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ixrorio.hsp.core.HSPServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowingListViewTest {
	private static final String LIST = "hsp.social.followinglist.followinglist";
	/**
	 * Members 6 and 7 have played game 7 but are not followed. Member 7 is blocked, so only member
	 * 6 (Eve) is left as a recommendation.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "following": [2, 3, 4, 5, 8], "blocking": [7]},
			   {"memberNo": 2, "nickname": "Alice", "recentGameNo": 8, "lastLogin": "2026-01-05"},
			   {"memberNo": 3, "nickname": "Bob", "recentGameNo": 7, "lastLogin": "2026-01-03"},
			   {"memberNo": 4, "nickname": "Carol", "recentGameNo": 7, "currentGameNo": 7, "lastLogin": "2026-01-01"},
			   {"memberNo": 5, "nickname": "Dave", "recentGameNo": 8, "currentGameNo": 8, "lastLogin": "2026-01-02"},
			   {"memberNo": 6, "nickname": "Eve", "gameLogs": [{"gameNo": 7}]},
			   {"memberNo": 7, "nickname": "Finn", "gameLogs": [{"gameNo": 7}]},
			   {"memberNo": 8, "nickname": "Gus", "recentGameNo": 8, "lastLogin": "2026-01-04"}],
			 "games": [{"gameNo": 7, "name": "Pirates"}, {"gameNo": 8, "name": "Ninjas"}]}
			""";

	/**
	 * Sends the editor's done action instead of clicking, because the search button starts
	 * disabled.
	 */
	private static void search(String text) {
		EditText field = view("hsp.social.list.search.text");
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	@Test
	public void socialTabListsFollowingGameFirstSearchesAndOpens() {
		start(DATA, "social.follow");
		click("hsp.gnb.social");
		assertEquals("social.followinglist", currentAction());
		// The expected order is the two whose recent game is the session's game 7 first, with
		// Carol (online) before Bob. Then comes Dave (online), then Alice before Gus because her
		// last login is later. Online status outranks an older last login.
		assertEquals(List.of("Carol", "Bob", "Dave", "Alice", "Gus"), nicknames(LIST));
		assertTrue(online(row(LIST, "Carol")));
		assertFalse(online(row(LIST, "Bob")));
		// Dave plays game 8, so his row names that game. He is already followed, so his row has no
		// button.
		assertEquals("Ninjas", text(row(LIST, "Dave"), "hsp.social.list.row.gamename"));
		assertEquals(View.GONE, button(row(LIST, "Dave")).getVisibility());

		assertFalse(view("hsp.social.list.search.button").isEnabled());
		search("");
		assertEquals(string("hsp.view.search.empty.keyword.message"), alertMessage());
		// 51 characters is rejected as too long.
		search("a".repeat(51));
		assertEquals(string("hsp.social.alert.longkeyword.message"), alertMessage());
		// Upper-case "BO" still finds Bob, so matching ignores case. The result comes from a
		// worker thread, hence await.
		search("BO");
		await(() -> nicknames(LIST).equals(List.of("Bob")));
		// With no match, the list returns to all five rows and the not-found alert shows.
		search("zed");
		await(() -> nicknames(LIST).size() == 5);
		assertEquals(string("hsp.view.search.notfound.message"), alertMessage());

		// A row opens that member's profile with memberNo passed as a parameter.
		clickRow(row(LIST, "Bob"));
		assertEquals("profile.userprofile", currentAction());
		assertEquals("3", param("memberNo"));
		back();
		click("hsp.social.list.footer.button");
		assertEquals("social.blockinglist", currentAction());
		back();
		click("hsp.social.followinglist.tab.follow.button");
		assertEquals("social.follow", currentAction());
	}

	@Test
	public void noFollowingShowsEmptyViewOpeningBlockingList() {
		// With nothing followed, the empty view replaces the list and carries its own footer
		// button.
		start(DATA.replace("[2, 3, 4, 5, 8]", "[]"), "social.followinglist");
		View empty = view("hsp.social.followinglist.following.empty");
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, view(LIST).getVisibility());
		// The footer button is looked up inside the empty view, since the list is gone.
		empty.findViewWithTag("hsp.social.list.footer.button").performClick();
		idle();
		assertEquals("social.blockinglist", currentAction());
	}

	@Test
	public void recommendTabFollowsRecommendedMemberUntilNoneLeft() {
		start(DATA, "social.recommendlist");
		String list = "hsp.social.followinglist.recommendlist";
		assertEquals(List.of("Eve"), nicknames(list));
		assertTrue(((ToggleButton) view("hsp.social.followinglist.tab.recommend")).isChecked());
		// Following from the recommend row updates the server and marks the row as added without
		// the button.
		clickButton(row(list, "Eve"));
		assertTrue(HSPServer.following(1).contains(6L));
		assertTrue(shown(row(list, "Eve"), "hsp.social.list.row.added"));
		assertEquals(View.GONE, button(row(list, "Eve")).getVisibility());

		// Relaunched after Eve is followed, nothing is left to recommend, so the empty view shows.
		launch("social.recommendlist");
		assertEquals(View.VISIBLE, view("hsp.social.followinglist.recommend.empty").getVisibility());
		assertEquals(View.GONE, view(list).getVisibility());
	}

	@Test
	public void rowOpensComparisonWhenListPicksOpponent() {
		// When the list picks an opponent, a row click opens the comparison with both member
		// numbers instead of the profile.
		start(DATA, "ranking.vs.select");
		clickRow(row("hsp.profile.select.vs.friendlist", "Bob"));
		assertEquals("ranking.vs", currentAction());
		assertEquals("3", param("opponentmemberNo"));
		assertEquals("1", param("ownermemberNo"));
		launch("achievement.vs.select");
		clickRow(row("hsp.profile.select.vs.friendlist", "Carol"));
		assertEquals("achievement.vs", currentAction());
		assertEquals("4", param("opponentmemberNo"));
	}
}
