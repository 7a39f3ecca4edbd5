/*
 * These Robolectric tests cover the recent-played-game list screen. They start the UI from
 * MyProfileViewTest's shared data and check the rows for the own member and for member 1002. They
 * also confirm that the same-last-played-time case keeps every game, and that the play button,
 * once confirmed, starts the expected intent. The helpers read rows straight from the list's
 * adapter, so a row's views can be checked whether or not it is laid out on screen.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentPlayedGameListViewTest {
	/**
	 * Common prefix of every view tag on this screen; each helper appends a suffix to it.
	 */
	private static final String G = "hsp.profile.recentplayedgame.";

	private static View row(int position) {
		ListView list = view(G + "recentplayedgame.list");
		// Adapter positions count header views first, so the header count is added to turn a data
		// row index into an adapter position.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String rowText(int position, String tag) {
		View view = row(position).findViewWithTag(G + tag);
		// A tagged view that is not VISIBLE reads as null, so an expected null means the label is
		// hidden for that row.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private static int rows() {
		ListView list = view(G + "recentplayedgame.list");
		// Only data rows are counted: header views are subtracted from the adapter's total.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Own list: played games newest first, then the games never played; another member's: played only. */
	@Test
	public void listsPlayedGamesNewestFirstThenRecommendations() {
		start(data(), "profile.recentplayedgamelist");
		assertEquals("CaptainKim", text(G + "nickname"));
		// The group title appears only on the first row of each group: "Recently played" on row 0
		// and "Recommended games" on row 3, with null (hidden) in between.
		String[][] expected = { { "Pirate Seas", "Recently played" }, { "Island Builder", null }, { "Harbor Cards", null },
				{ "Sky Racer", "Recommended games" } };
		assertEquals(expected.length, rows());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], rowText(i, "item.name"));
			assertEquals(expected[i][1], rowText(i, "recommendgame.grouptitle"));
		}
		// Relaunching with another member's number switches the same screen to that member's list.
		launch("profile.recentplayedgamelist", "memberNo", "1002");
		assertEquals("SeaWitch", text(G + "nickname"));
		assertEquals(1, rows());
		assertEquals("Pirate Seas", rowText(0, "item.name"));
		// The date label of a game the member is in right now reads "Playing now" rather than a
		// date.
		assertEquals("Playing now", rowText(0, "item.date"));
	}

	@Test
	public void gamesLastPlayedAtTheSameTimeAreBothListed() {
		// The two extra arguments to data alter the shared data so that, as the test name says,
		// two games share a last-played time. Both must still be listed, in rows 1 and 2.
		start(data("2023-12-01", "2024-02-14"), "profile.recentplayedgamelist");
		assertEquals("Island Builder", rowText(1, "item.name"));
		assertEquals("Harbor Cards", rowText(2, "item.name"));
	}

	/**
	 * Taps the row's play button, confirms the alert with its positive button, and returns
	 * whatever intent that started.
	 */
	private static Intent play(int position) {
		row(position).findViewWithTag(G + "item.playgame").performClick();
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		return startedIntent();
	}

	/** A tapped game, once confirmed, opens its store page, starts it, opens its page or returns to the running game. */
	@Test
	public void tappedGameIsOpenedAsItCan() {
		start(data(), "profile.recentplayedgamelist");
		// Rows 1 to 3 each take a different route: a market details link, a launch of the
		// installed package, and a web page.
		assertEquals("market://details?id=jp.co.ixrorio.island", play(1).getDataString());
		assertEquals("jp.co.ixrorio.sjpirate", play(2).getComponent().getPackageName());
		assertEquals("http://games.example/sky", play(3).getDataString());
		// Row 0 starts no intent, and the current action is then null as well.
		assertNull(play(0));
		assertNull(currentAction());
	}
}
