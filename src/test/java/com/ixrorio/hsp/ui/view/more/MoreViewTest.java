/*
 * Tests the More tab's grid: which items each locale and push setting shows, the unread badges,
 * and where each item leads. DATA takes a locale and a usePush value, and its unread counts are 2
 * messages and 1 notice. openMore(), tapItem() and labels() read only the grid's laid-out
 * children. The test for MyProfileAccountInfoResetView uses openMore() and tapItem() as well.
 */
package com.ixrorio.hsp.ui.view.more;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreViewTest {
	static final String DATA = """
			{"locale": "%s", "config": {"usePush": %s}, "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim"}], "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "unread": {"messages": 2, "notices": 1}}
			""";

	/** Starts the program on json and opens the navigation bar's more tab. */
	public static void openMore(String json) {
		// A null action starts with no screen, and the navigation bar's more tab then opens the
		// More screen.
		start(json, null);
		click("hsp.gnb.more");
		assertEquals("more", currentAction());
	}

	/** Taps the more item shown with label. */
	public static void tapItem(String label) {
		GridView grid = view("hsp.more.grid");
		// The label's index among the children is used as the child, the position and the id,
		// which holds only while every item is laid out in order.
		int index = labels().indexOf(label);
		assertTrue("no item " + label, index >= 0);
		grid.performItemClick(grid.getChildAt(index), index, index);
		idle();
	}

	static List<String> labels() {
		GridView grid = view("hsp.more.grid");
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewWithTag("hsp.more.item.text")).getText().toString());
		}
		return labels;
	}

	/** The badge text of the item with label, null when hidden. */
	static String badge(String label) {
		GridView grid = view("hsp.more.grid");
		TextView badge = (TextView) grid.getChildAt(labels().indexOf(label)).findViewWithTag("hsp.gnb.more.badge.text");
		// A badge that is not VISIBLE counts as no badge, even if it still holds text.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	@Test
	public void showsKoreanItemsWithUnreadBadges() {
		openMore(String.format(DATA, "korea", true));
		// The korea locale shows all seven items.
		assertEquals(Arrays.asList("Edit profile", "Account", "Settings", "SNS", "Messages", "Notices", "Customer centre"), labels());
		assertEquals("2", badge("Messages"));
		assertEquals("1", badge("Notices"));
		assertNull(badge("Settings"));

		// One incoming message raises the messages badge from 2 to 3.
		HSPServer.receiveMessage();
		idle();
		assertEquals("3", badge("Messages"));
	}

	@Test
	public void itemsFollowLocaleAndPush() {
		openMore(String.format(DATA, "japan", true));
		// Compared with korea, japan drops Notices, global drops Account and Customer centre, and
		// usePush false also drops Settings.
		assertEquals(Arrays.asList("Edit profile", "Account", "Settings", "SNS", "Messages", "Customer centre"), labels());
		openMore(String.format(DATA, "global", true));
		assertEquals(Arrays.asList("Edit profile", "Settings", "SNS", "Messages", "Notices"), labels());
		openMore(String.format(DATA, "global", false));
		assertEquals(Arrays.asList("Edit profile", "SNS", "Messages", "Notices"), labels());
	}

	@Test
	public void tapsOpenTheirScreensWithTitles() {
		openMore(String.format(DATA, "korea", true));
		// Each entry gives the label, the expected action and the expected top bar title; null
		// skips the title check for Edit profile.
		String[][] items = {{"Edit profile", "profile.myprofile.detail", null}, {"Account", "settings.account", "Account"},
				{"Settings", "settings", "Settings"}, {"SNS", "settings.sns", "SNS"}};
		for (String[] item : items) {
			tapItem(item[0]);
			assertEquals(item[1], currentAction());
			if (item[2] != null) {
				assertEquals(item[2], text("hsp.ui.topbar"));
			}
			back();
			assertEquals("more", currentAction());
		}

		// Messages, notices and the customer centre are the larger program's screens.
		tapItem("Messages");
		// Opening Messages clears its badge on the More grid.
		assertNull(badge("Messages"));
		tapItem("Notices");
		// Opening Notices sets the server's unread notice count to 0.
		assertEquals(0L, HSPServer.num(HSPServer.obj(HSPServer.data, "unread"), "notices"));
		tapItem("Customer centre");
		// The customer centre leaves More as the current action.
		assertEquals("more", currentAction());
	}
}
