/*
 * Tests the address-book follow screen, which matches contacts to members by phone number and
 * offers email invitations to the rest. In the fixture the dashed contact numbers equal the two
 * followed members' numbers without dashes, one of the two is in the session's game, and a third
 * contact is not a member. The config's recommendLimit of 1 is what makes the second invitation
 * fail. The second test reorders server work so a followed member is absent from the current-game
 * query and present again for the profile load.
 */
package com.ixrorio.hsp.ui.view.jp.social.follow;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowContactsEmailViewTest {
	private static final String LIST = "hsp.social.list.layout.list";

	private static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "config": {"recommendLimit": 1},
			 "members": [{"memberNo": 1001, "nickname": "Taro", "phoneNo": "09000000000", "useAddressBook": true, "following": [2001, 2002]},
			   {"memberNo": 2001, "nickname": "Hanako", "phoneNo": "09011112222", "currentGameNo": 7},
			   {"memberNo": 2002, "nickname": "Jiro", "phoneNo": "09033334444"}],
			 "contacts": [{"name": "山田花子", "phone": "090-1111-2222", "emails": ["hanako@mail.example"], "sortId": "や"},
			   {"name": "山本次郎", "phone": "090-3333-4444", "emails": ["jiro@mail.example"], "sortId": "や"},
			   {"name": "佐藤健", "phone": "090-5555-6666", "emails": ["ken@mail.example", "ken@work.example"], "sortId": "さ"}]}
			""";

	@Test
	public void addressBookByInitialMembersOnlineOthersInvitedByEmail() {
		start(DATA, "social.follow");
		click("hsp.social.follow.contacts");
		assertEquals("social.follow.contacts", currentAction());
		// Rows come back in list order; the helpers of, nicknames, text, shown, online, button and
		// clickButton come from Rows.
		List<View> rows = of(LIST);
		// Rows sort by sortId and then by name, so さ comes before both や names.
		assertEquals(List.of("佐藤健", "山本次郎", "山田花子"), nicknames(LIST));
		List<String> groups = new ArrayList<String>();
		for (View row : rows) {
			// Only the first row of each initial shows the group header, so the second や row gets
			// "-".
			groups.add((shown(row, "hsp.social.list.row.grouptext") ? text(row, "hsp.social.list.row.grouptext.title") : "-")
					+ " " + text(row, "hsp.social.list.row.email"));
		}
		assertEquals(List.of("さ ken@mail.example", "や jiro@mail.example", "- hanako@mail.example"), groups);
		// Jiro has no currentGameNo and shows offline, while Hanako's currentGameNo 7 is the
		// session game, so she shows online.
		assertFalse(online(rows.get(1)));
		assertTrue(online(rows.get(2)));
		// The invite button is hidden for a contact who is already a member and shown for Ken, who
		// is not.
		assertEquals(View.GONE, button(rows.get(2)).getVisibility());
		assertEquals(View.VISIBLE, button(rows.get(0)).getVisibility());

		clickButton(rows.get(0));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		shadowOf(alert()).clickOnItem(1);
		idle();
		assertEquals(ResourceUtil.getString("hsp.social.follow.contacts.sendsms.ok"), alertMessage());
		// Each send the server accepts is appended to the fixture's "sent" list.
		Map<?, ?> sent = (Map<?, ?>) HSPServer.list(HSPServer.data, "sent").get(0);
		assertEquals("email", sent.get("type"));
		assertEquals("ken@work.example", sent.get("to"));

		clickButton(rows.get(0));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		shadowOf(alert()).clickOnItem(0);
		idle();
		// A second invitation reaches recommendLimit 1, so an exceeded alert is shown and nothing
		// more is sent.
		assertEquals(ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.exceeded.email"), alertMessage());
		assertEquals(1, HSPServer.list(HSPServer.data, "sent").size());
	}

	/** A followed member whom the current-game query left out (it failed here) shows offline. */
	@Test
	public void memberLeftOutOfCurrentGamesShowsOffline() {
		start(DATA, "social.follow");
		List<Object> members = HSPServer.list(HSPServer.data, "members");
		// Index 1 of the members list is Hanako.
		Object hanako = members.get(1);
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.contacts"));
		// Runs after the following list is read: Hanako is gone for the current-game query and
		// back for the profile load.
		HSPServer.post(() -> {
			members.remove(hanako);
			// The nested post puts her back at the same index one step later.
			HSPServer.post(() -> members.add(1, hanako));
		});
		idle();
		// The row is found by contact name, and the member left out of the current-game query
		// counts as offline.
		assertFalse(online(row(LIST, "山田花子")));
	}
}
