/*
 * A Robolectric test of the address-book screen opened from the follow menu. The contacts are
 * sorted with Latin names before Hangul ones and grouped by initial sound. A contact whose number
 * matches a member's, dashes aside, is shown as that member. Other contacts can be invited by SMS
 * after a confirm alert, and an invalid number stops the send. The server's "sent" list records
 * each SMS.
 */
package com.ixrorio.hsp.ui.view.social.follow;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ixrorio.hsp.core.HSPServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowContactsViewTest {
	private static final String LIST = "hsp.social.list.layout.list";
	/**
	 * Member 2's number has no dashes but matches 김철수's dashed number. The contact 강민 has the
	 * number "12", which is not a valid phone number.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "phoneNo": "010-9999-0000", "useAddressBook": true, "following": [2]},
			   {"memberNo": 2, "nickname": "Chulsoo", "phoneNo": "01011112222", "currentGameNo": 7}],
			 "contacts": [{"name": "박지성", "phone": "010-7777-8888"}, {"name": "김철수", "phone": "010-1111-2222"},
			   {"name": "강민", "phone": "12"}, {"name": "Kim", "phone": "010-3333-4444"}]}
			""";

	@Test
	public void addressBookGroupedByInitialSoundMembersOnlineOthersInvitedBySms() {
		start(DATA, "social.follow");
		click("hsp.social.follow.contacts");
		assertEquals("social.follow.contacts", currentAction());
		List<View> rows = of(LIST);
		assertEquals(List.of("Kim", "강민", "김철수", "박지성"), nicknames(LIST));
		List<String> groups = new ArrayList<String>();
		for (View row : rows) {
			// A group header shows only on the first row of its initial, and "-" marks rows
			// without one.
			groups.add(shown(row, "hsp.social.list.row.grouptext") ? text(row, "hsp.social.list.row.grouptext.title") : "-");
		}
		// 강민 and 김철수 share ㄱ, so only the first of them carries the header.
		assertEquals(List.of("K", "ㄱ", "-", "ㅂ"), groups);
		// Row 2 (김철수) is member 2, online in game 7 and already followed, so it has no invite
		// button.
		assertTrue(online(rows.get(2)));
		assertEquals(View.GONE, button(rows.get(2)).getVisibility());

		// Inviting 박지성 asks first, then records one SMS from member 1's number to the contact's.
		clickButton(rows.get(3));
		assertEquals(string("hsp.social.follow.contacts.sendsms"), alertMessage());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string("hsp.social.follow.contacts.sendsms.ok"), alertMessage());
		Map<?, ?> sent = (Map<?, ?>) HSPServer.list(HSPServer.data, "sent").get(0);
		assertEquals("sms", sent.get("type"));
		assertEquals("010-9999-0000", sent.get("from"));
		assertEquals("010-7777-8888", sent.get("to"));
		assertEquals("박지성", sent.get("name"));

		// 강민's number is rejected after the confirm, and the count of sent messages stays at one.
		clickButton(rows.get(1));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string("hsp.social.follow.contacts.invalid.phonenumber"), alertMessage());
		assertEquals(1, HSPServer.list(HSPServer.data, "sent").size());

		((EditText) view("hsp.social.list.search.text")).setText("kim");
		click("hsp.social.list.search.button");
		assertEquals(List.of("Kim"), nicknames(LIST));
	}
}
