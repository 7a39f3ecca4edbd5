/*
 * Tests the SNS list screen from More. Each row shows a title, an account name and a button label.
 * Connecting or disconnecting changes the list as well as the "sns" entries and the member's "idp"
 * map in the data. DATA takes the locale through its %s slot, and global drops one row.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.more.MoreViewTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileSnsViewTest {
	private static final String ROW = "hsp.profile.myprofile.sns.list.row.";
	static final String DATA = """
			{"locale": "%s", "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim", "idp": {"twitter": "9001", "me2day": "captainkim"}}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "sns": {"twitter": {"loggedIn": true, "account": {"id": 9001, "name": "captain_kim"}},
			         "me2day": {"loggedIn": false, "account": {"id": "captainkim", "name": "Captain"}},
			         "facebook": {"loggedIn": false, "account": {"id": "100200", "name": "Kim Captain"}}}}
			""";

	/** Each row as "title: name [button]". */
	private static List<String> rows() {
		// Only the child views the ListView has laid out are read, so the count is what is on
		// screen.
		ListView list = view("hsp.profile.myprofile.sns.list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewWithTag(ROW + "title")).getText() + ": "
					+ ((TextView) row.findViewWithTag(ROW + "nickname")).getText() + " ["
					+ ((TextView) row.findViewWithTag(ROW + "interlock")).getText() + "]");
		}
		return rows;
	}

	/**
	 * The tap goes by child index. idle() then runs queued work so the dialog or refreshed row is
	 * ready.
	 */
	private static void tapButton(int row) {
		ListView list = view("hsp.profile.myprofile.sns.list");
		list.getChildAt(row).findViewWithTag(ROW + "interlock").performClick();
		idle();
	}

	private static Object sns(String name, String key) {
		// name is the lower-case key under "sns".
		return HSPServer.obj(HSPServer.obj(HSPServer.data, "sns"), name).get(key);
	}

	@Test
	public void showsConnectionsAndConnectsAndDisconnects() {
		openMore(String.format(DATA, "korea"));
		tapItem("SNS");
		assertEquals("settings.sns", currentAction());
		// Accounts with loggedIn true show their account name and a Disconnect label; the others
		// show "Not connected".
		assertEquals(Arrays.asList("me2day: Captain [Disconnect]", "Twitter: captain_kim [Disconnect]",
				"Facebook: Not connected [Connect]"), rows());

		// Connecting asks nothing: a single tap sets loggedIn and shows the account name.
		tapButton(2);
		assertEquals(Boolean.TRUE, sns("facebook", "loggedIn"));
		assertEquals("Facebook: Kim Captain [Disconnect]", rows().get(2));

		// Disconnecting asks first; Cancel keeps the connection and shows no error.
		tapButton(1);
		assertEquals("Disconnect twitter?", alertMessage());
		clickAlert(AlertDialog.BUTTON_NEGATIVE);
		// After Cancel, the current alert message is still the question, not an error alert.
		assertEquals("Disconnect twitter?", alertMessage());
		assertEquals(Boolean.TRUE, sns("twitter", "loggedIn"));
		tapButton(1);
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Boolean.FALSE, sns("twitter", "loggedIn"));
		// Disconnecting also removes the member's idp entry for that service.
		assertNull(HSPServer.obj(HSPServer.me(), "idp").get("twitter"));
		assertEquals("Twitter: Not connected [Connect]", rows().get(1));
	}

	@Test
	public void globalHasNoMe2dayRow() {
		openMore(String.format(DATA, "global"));
		tapItem("SNS");
		// The global list keeps the order of the remaining rows.
		assertEquals(Arrays.asList("Twitter: captain_kim [Disconnect]", "Facebook: Not connected [Connect]"), rows());
	}
}
