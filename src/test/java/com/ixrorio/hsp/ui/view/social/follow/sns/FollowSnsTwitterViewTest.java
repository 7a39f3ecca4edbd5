/*
 * Robolectric tests of the twitter friends screen, with shared helpers that the me2day test also
 * uses. data builds 30 SNS friends, two of whom are members followed by member 1. friendPages
 * checks the account header, the 25-row page with its "more" footer, and the member marks.
 * loginFirst checks that an unsigned session is signed in before listing. The tests also check the
 * tweet text and that a reused row is re-enabled.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixrorio.hsp.core.HSPServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowSnsTwitterViewTest {
	private static final String LIST = "hsp.social.list.layout.list";

	/** Me following members 2 (online) and 3, who are twitter friends 1001 and 1002 among 30. */
	static String data(String sns, boolean loggedIn) {
		// Friends are ids 1001 to 1030, bare numbers for twitter and quoted strings for any other
		// SNS. Each id maps to a user named "f" plus the id.
		StringBuilder friends = new StringBuilder();
		StringBuilder users = new StringBuilder();
		for (int i = 1001; i <= 1030; i++) {
			friends.append(i == 1001 ? "" : ", ").append(sns.equals("twitter") ? "" + i : "\"" + i + "\"");
			users.append(i == 1001 ? "" : ", ").append("\"" + i + "\": {\"name\": \"f" + i + "\"}");
		}
		// The format arguments are the SNS name, the sign-in flag, the friend id list and the user
		// map, in that order.
		return """
				{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
				 "members": [{"memberNo": 1, "nickname": "Me", "following": [2, 3]},
				   {"memberNo": 2, "nickname": "A", "currentGameNo": 7, "idp": {"%1$s": "1001"}},
				   {"memberNo": 3, "nickname": "B", "idp": {"%1$s": "1002"}}],
				 "games": [{"gameNo": 7, "name": "Pirates", "redirectionUrl": "http://game/7"}],
				 "sns": {"%1$s": {"loggedIn": %2$s, "account": {"id": "500", "name": "mine"}, "friends": [%3$s], "users": {%4$s}}}}
				""".formatted(sns, loggedIn, friends, users);
	}

	/** Opens the SNS's friends from the follow menu and checks their pages and marks. */
	static void friendPages(String sns) {
		start(data(sns, true), "social.follow");
		click("hsp.social.follow.sns." + sns);
		// The header shows the SNS account's name, not member 1's nickname.
		assertEquals("mine", text("hso.social.list.sns.header.nickname"));
		assertEquals(25, nicknames(LIST).size());
		// f1001 is member 2, who is online in game 7. f1002 is member 3, offline and already
		// followed, so the row has no button.
		assertTrue(online(row(LIST, "f1001")));
		assertFalse(online(row(LIST, "f1002")));
		assertEquals(View.GONE, button(row(LIST, "f1002")).getVisibility());
		// "More" adds the last 5 friends, and the footer goes once all 30 are shown.
		click("hsp.common.list.footer.button.more");
		assertEquals(30, nicknames(LIST).size());
		assertEquals(0, ((ListView) view(LIST)).getFooterViewsCount());
	}

	static void loginFirst(String sns) {
		// With loggedIn false, opening the screen signs in. It stores account id "500" under
		// member 1's idp for this SNS, opens with _history "false", and lists no friends.
		start(data(sns, false), "social.follow.sns." + sns);
		assertEquals("500", HSPServer.str(HSPServer.obj(HSPServer.me(), "idp"), sns));
		assertEquals("false", param("_history"));
		assertTrue(nicknames(LIST).isEmpty());
	}

	@Test
	public void friendsComeAPageAtATimeMembersMarkedOthersInvitedByTweet() {
		friendPages("twitter");
		// f1003 is not a member, so its button confirms and then posts a tweet. The tweet is the
		// resource text with the friend's name, the account name and the game name, followed by a
		// space and the redirection URL.
		clickButton(row(LIST, "f1003"));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string("hsp.social.follow.sns.twitter.send.ok.alert"), alertMessage());
		Map<?, ?> feed = (Map<?, ?>) HSPServer.list(HSPServer.data, "feeds").get(0);
		assertEquals("twitter", feed.get("sns"));
		assertEquals(string("hsp.social.follow.sns.twitter.invite.message", "f1003", "mine", "Pirates")
				+ " http://game/7", feed.get("message"));
	}

	/** A row that showed a friend without a name can invite the named friend it is reused for. */
	@Test
	public void reusedRowInvitesAgain() {
		// Dropping f1004's name leaves that user as an empty object.
		start(data("twitter", true).replace("{\"name\": \"f1004\"}", "{}"), "social.follow.sns.twitter");
		ListView list = view(LIST);
		// f1001 sits right after the headers, so f1003 is two rows further and f1004 is the next.
		int f1003 = list.getHeaderViewsCount() + 2;
		// A fresh row for the nameless f1004 has a disabled button.
		View row = list.getAdapter().getView(f1003 + 1, null, list);
		assertFalse(button(row).isEnabled());
		// Passing that row as convertView for f1003 must enable the button again.
		assertTrue(button(list.getAdapter().getView(f1003, row, list)).isEnabled());
	}

	@Test
	public void withoutSignInTheLoginComesFirst() {
		loginFirst("twitter");
	}
}
