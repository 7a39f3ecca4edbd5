/*
 * Tests the account reset screen, reached from More, then Account, then the reset row, in the
 * korea locale. DATA's %s follows the nickname and can add an ixrorioId. The member has play logs
 * for games 8 and 7 but none for game 9, and mappingAccounts holds the ID used by the connect
 * button. games() reads the list rows as "name, date", and the tests check the texts for an
 * unlinked and a linked member, reset and cancel, and how an icon is bound to a reused row.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.more.MoreViewTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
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
public class MyProfileAccountInfoResetViewTest {
	private static final String PREFIX = "hsp.profile.myprofile.accountinfo.reset.";
	static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim" %s, "gameLogs": [{"gameNo": 8, "first": "2023-06-02", "last": "2024-02-14 20:30"},
			              {"gameNo": 7, "first": "2023-01-10", "last": "2024-05-01 09:00"}]}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas"}, {"gameNo": 8, "name": "Island Builder"}, {"gameNo": 9, "name": "Sky Racer"}],
			 "mappingAccounts": {"ixrorio": "kim_id"}}
			""";

	/**
	 * The path passes through the Account screen's reset row.
	 */
	private static void openReset(String json) {
		openMore(json);
		tapItem("Account");
		click("hsp.profile.myprofile.detail.reset");
		assertEquals("profile.myprofile.accountinfo.reset", currentAction());
	}

	/** Each game row as "name, date". */
	private static List<String> games() {
		ListView list = view(PREFIX + "recentplayedgamelist");
		List<String> games = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewWithTag(PREFIX + "item.name");
			// Children without the name tag are skipped.
			if (name != null) {
				games.add(name.getText() + ", " + ((TextView) list.getChildAt(i).findViewWithTag(PREFIX + "item.date")).getText());
			}
		}
		return games;
	}

	@Test
	public void withoutLinkedIdExplainsListsGamesAndResetsAfterConfirming() {
		openReset(String.format(DATA, ""));
		assertTrue(text(PREFIX + "description").startsWith("Kim has no linked Ixrorio ID."));
		assertEquals(View.GONE, view(PREFIX + "hangameid").getVisibility());
		// Game 9 has no log, so only two games are listed, the more recently played first, with
		// the last play as month/day.
		assertEquals(Arrays.asList("Pirate Seas, Last played: 5/1", "Island Builder, Last played: 2/14"), games());
		assertEquals(View.VISIBLE, view(PREFIX + "hangameid.connect.description").getVisibility());

		// Connect links the ID from mappingAccounts to the member.
		click(PREFIX + "hangameid.connect");
		assertEquals("kim_id", HSPServer.me().get("ixrorioId"));

		click(PREFIX + "hangameid.reset");
		assertEquals("Reset this account? Without a linked ID its records cannot be restored.", alertMessage());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		// Confirming the reset gives the member a new memberNo, clears the linked ID and closes
		// every screen.
		assertNotEquals(1001L, HSPServer.me().get("memberNo"));
		assertNull(HSPServer.me().get("ixrorioId"));
		assertNull(currentAction());
	}

	/** A row reused for another game drops the earlier game's icon, also one that arrives late. */
	@Test
	public void reusedRowShowsOnlyItsOwnGamesIcon() {
		// Only Pirate Seas gets an icon URL, so only its row can show a bitmap.
		openReset(String.format(DATA, "").replace("\"Pirate Seas\"", "\"Pirate Seas\", \"iconUrl\": \"" + MyProfileViewTest.imageUrl() + "\""));
		ListView list = view(PREFIX + "recentplayedgamelist");
		// The adapter is driven directly: position 1 is bound to a new row, which is then reused
		// for position 2 before any load finishes.
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(2, row, list);
		idle();
		ImageView icon = row.findViewWithTag(PREFIX + "item.image");
		// Position 1's icon finishes loading after the row was moved to position 2, and it must
		// not appear there.
		assertFalse(icon.getDrawable() instanceof BitmapDrawable);
		list.getAdapter().getView(1, row, list);
		idle();
		// Binding back to position 1 shows its loaded bitmap.
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		list.getAdapter().getView(2, row, list);
		idle();
		// Binding the same row to position 2 again drops the bitmap.
		assertFalse(icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void linkedIdIsShownAndCancelKeepsTheAccount() {
		openReset(String.format(DATA, ", \"ixrorioId\": \"kim_id\""));
		// With a linked ID the notice and the ID are shown, and the connect button is gone.
		assertEquals(View.VISIBLE, view(PREFIX + "hangameid.notice").getVisibility());
		assertEquals("kim_id", text(PREFIX + "hangameid.text"));
		assertTrue(text(PREFIX + "description").startsWith("Resetting removes the game records"));
		assertEquals(View.GONE, view(PREFIX + "hangameid.connect").getVisibility());

		click(PREFIX + "hangameid.reset");
		assertEquals("Reset this account? Its game records will be removed.", alertMessage());
		// The negative button keeps memberNo 1001 and stays on the reset screen.
		clickAlert(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1001L, HSPServer.me().get("memberNo"));
		assertEquals("profile.myprofile.accountinfo.reset", currentAction());
	}
}
