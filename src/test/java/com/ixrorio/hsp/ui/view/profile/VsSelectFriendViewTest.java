/*
 * One test checks the friend picker used for ranking comparisons, built over a small DATA set in
 * which member 1 follows members 2, 3 and 4. It lists the followed members, filters them by
 * keyword, and checks the alerts for no match, an empty keyword and a keyword longer than 50
 * bytes. The helpers nicknames and search are package-visible and can be reused by other tests in
 * this package. search waits for the list's asynchronous filter by sleeping and idling the UI in
 * turns.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VsSelectFriendViewTest {
	/**
	 * Member 5 ("Dan") exists but is not followed, so searching for him must find nothing. Bob and
	 * Bobby both match "bo".
	 */
	static final String DATA = """
			{"session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Ann", "following": [2, 3, 4]},
			  {"memberNo": 2, "nickname": "Bob", "recentGameNo": 7}, {"memberNo": 3, "nickname": "Cid"},
			  {"memberNo": 4, "nickname": "Bobby"}, {"memberNo": 5, "nickname": "Dan"}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas"}]}
			""";

	/**
	 * Reads only rows that hold a nickname view, so headers or footers without one are skipped. It
	 * covers only the rows currently laid out as children.
	 */
	static List<String> nicknames() {
		ListView list = view("hsp.profile.select.vs.friendlist");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewWithTag("hsp.social.list.row.nickname");
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** Submits keyword from the keyboard and waits for the list's filter, which runs on its own thread. */
	static void search(String keyword) {
		EditText text = view("hsp.social.list.search.text");
		text.setText(keyword);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Twenty rounds of a 20 ms sleep followed by idle give the filter thread about 400 ms.
		// Between rounds, its results are posted and drawn on the main looper.
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupted sleep fails the test rather than returning before the filter has
				// finished.
				throw new AssertionError(e);
			}
			idle();
		}
	}

	@Test
	public void listsFollowingAndSearchesAmongThem() {
		start(DATA, "ranking.vs.select");
		// Rows follow the order of the following array (2, 3, 4), not alphabetical order.
		assertEquals(List.of("Bob", "Cid", "Bobby"), nicknames());
		// The search button stays disabled while the search field is empty.
		assertFalse(view("hsp.social.list.search.button").isEnabled());
		search("bo");
		assertTrue(view("hsp.social.list.search.button").isEnabled());
		assertEquals(List.of("Bob", "Bobby"), nicknames());

		search("dan");
		assertEquals("No results found.", alertMessage());
		// A failed search leaves the full list in place.
		assertEquals(List.of("Bob", "Cid", "Bobby"), nicknames());
		search("");
		assertEquals("Enter a search word.", alertMessage());
		// 51 single-byte characters are one over the 50-byte limit.
		search("x".repeat(51));
		assertEquals("The search word may be up to 50 bytes long.", alertMessage());
		assertEquals(List.of("Bob", "Cid", "Bobby"), nicknames());
	}
}
