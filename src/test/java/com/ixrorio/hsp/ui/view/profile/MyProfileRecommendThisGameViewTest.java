/*
 * Tests the recommend-this-game screen, which lists the contacts from MyProfileViewTest.DATA
 * sorted by name, with group headers by initial sound. It recommends the game by SMS in korea or
 * by email in japan. Each sent message is read back from the "sent" list in HSPServer.data.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileRecommendThisGameViewTest {
	private static final String R = "hsp.profile.myprofile.recommendthisgame.";

	/** Row of the contact list (after the search header), as the list shows it. */
	private static View row(int position) {
		// Adapter positions count header views, so the header count is added. getView with a null
		// convertView builds a fresh row, whether or not it is on screen.
		ListView list = view(R + "list");
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String group(View row) {
		// null means the row's group header is hidden; for example the second name starting with
		// the same initial sound shows no header.
		View group = row.findViewWithTag(R + "contactslist.grouptext");
		return group.getVisibility() == View.VISIBLE ? ((TextView) row.findViewWithTag(R + "contactslist.grouptext.title")).getText().toString() : null;
	}

	private static JSONObject lastSent() {
		// The last element of "sent" is the most recently recorded message.
		return (JSONObject) HSPServer.list(HSPServer.data, "sent").get(HSPServer.list(HSPServer.data, "sent").size() - 1);
	}

	/** Lists the address book grouped by initial sound and recommends the game by SMS. */
	@Test
	public void recommendsByAnSmsToTheChosenContact() {
		start(data(), "profile.myprofile.recommendthisgame");
		// The first two names share one initial sound, so only the first of them carries the
		// header; the next row starts a new group.
		String[][] rows = { { "강준", "ㄱ" }, { "김민아", null }, { "박아라", "ㅂ" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], ((TextView) row(i).findViewWithTag(R + "contactslist.item.name")).getText().toString());
			assertEquals(rows[i][1], group(row(i)));
		}
		row(1).findViewWithTag(R + "contactslist.item").performClick();
		// The game named is the session's game, not the recent one.
		assertEquals("Recommend Pirate Seas to 김민아 by SMS?", alertMessage());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ResourceUtil.getString(R + "alert.sended.sms"), alertMessage());
		JSONObject sent = lastSent();
		assertEquals("sms", sent.get("type"));
		// The sender is the member's own phoneNo, and the receiver is the contact's phone.
		assertEquals("01012345678", sent.get("from"));
		assertEquals("01022223333", sent.get("to"));
		row(2).findViewWithTag(R + "contactslist.item").performClick();
		// This contact has only email addresses, so in korea it alerts, and the size check below
		// proves nothing more was sent.
		assertEquals(ResourceUtil.getString(R + "alert.nophonenumber"), alertMessage());
		assertEquals(1, HSPServer.list(HSPServer.data, "sent").size());
	}

	@Test
	public void japanRecommendsByEmail() {
		start(data("\"korea\"", "\"japan\""), "profile.myprofile.recommendthisgame");
		row(2).findViewWithTag(R + "contactslist.item").performClick();
		idle();
		// In japan, list item 1 sends to the second address in the contact's emails array.
		shadowOf(alert()).clickOnItem(1);
		idle();
		assertEquals(ResourceUtil.getString(R + "alert.sended.email"), alertMessage());
		assertEquals("email", lastSent().get("type"));
		assertEquals("ara@work.example", lastSent().get("to"));
	}
}
