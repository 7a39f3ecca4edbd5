/*
 * Robolectric tests of finding members by nickname. Matches can be followed, and members already
 * followed show as added. A search keeps working when the following list fails to load. The
 * keyword rules raise an alert for each bad input, and the result list is capped at 100. Until a
 * result list shows, the search box used is the one in the empty view.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrorio.hsp.core.HSPServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowNicknameViewTest {
	private static final String LIST = "hsp.social.list.layout.list";
	/**
	 * The %s slot appends extra member objects to the members array; formatted("") adds none.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "following": [2]},
			   {"memberNo": 2, "nickname": "Alice1"}, {"memberNo": 3, "nickname": "Alice2", "currentGameNo": 7},
			   {"memberNo": 4, "nickname": "Bob"}%s]}
			""";

	/** Searches with the search box on screen (the empty view's until results show). */
	private static void search(String text) {
		// Both the list and the empty view hold a field with the same tag, so the visible one is
		// used.
		View box = view(LIST).getVisibility() == View.VISIBLE ? view(LIST) : view("hsp.social.list.layout.empty");
		EditText field = (EditText) box.findViewWithTag("hsp.social.list.search.text");
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private static void alerts(String text, String message) {
		search(text);
		assertEquals(string(message), alertMessage());
	}

	@Test
	public void foundMemberIsFollowedAndFollowedOnesShowSo() {
		start(DATA.formatted(""), "social.follow");
		click("hsp.social.follow.nickname");
		// Before any search the empty view shows the notice text.
		assertEquals(string("hsp.social.follow.nickname.notice"), text("hsp.social.list.nodata"));
		// "alice" matches both Alice rows regardless of case. Alice1 is already followed, so her
		// row shows as added.
		search("alice");
		assertEquals(List.of("Alice1", "Alice2"), nicknames(LIST));
		assertTrue(shown(row(LIST, "Alice1"), "hsp.social.list.row.added"));
		assertTrue(online(row(LIST, "Alice2")));
		clickButton(row(LIST, "Alice2"));
		assertEquals(List.of(2L, 3L), HSPServer.following(1));
		assertTrue(shown(row(LIST, "Alice2"), "hsp.social.list.row.added"));
		assertEquals(View.GONE, button(row(LIST, "Alice2")).getVisibility());
	}

	@Test
	public void searchWorksAfterFollowingFailedToLoad() {
		// Member 99 does not exist, which makes loading the following list fail. The search must
		// still return results.
		start(DATA.formatted("").replace("[2]", "[2, 99]"), "social.follow.nickname");
		search("alice");
		assertEquals(List.of("Alice1", "Alice2"), nicknames(LIST));
	}

	@Test
	public void inputRulesAndHundredResultCap() {
		StringBuilder crew = new StringBuilder();
		// Adds 101 members, Crew100 to Crew200, which is one more than the result cap.
		for (int i = 100; i < 201; i++) {
			crew.append(", {\"memberNo\": ").append(i).append(", \"nickname\": \"Crew").append(i).append("\"}");
		}
		start(DATA.formatted(crew), "social.follow.nickname");
		alerts("", "hsp.view.search.empty.keyword.message");
		alerts("a".repeat(51), "hsp.social.alert.longkeyword.message");
		// "bob" has three characters and is rejected as too short, while "alice" and "nobody" are
		// long enough.
		alerts("bob", "hsp.social.alert.shortkeyword.message");
		// A space inside the keyword is refused.
		alerts("bo b", "hsp.social.alert.noousekeyword.message");
		alerts("nobody", "hsp.view.search.notfound.message");
		assertEquals(View.VISIBLE, view("hsp.social.list.layout.empty").getVisibility());
		// 101 matches raise the notice alert and show only 100 rows.
		alerts("crew", "hsp.social.follow.nickname.search.notice.alert");
		assertEquals(100, nicknames(LIST).size());
	}
}
