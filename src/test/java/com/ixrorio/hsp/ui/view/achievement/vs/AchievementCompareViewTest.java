/*
 * Tests the head-to-head achievement screen that opens after a friend is picked from the
 * achievement list's opponent selection. It uses the fixture and icon helpers of
 * AchievementViewTest, and vsRows() renders each row as the owner's icon state, the title and the
 * opponent's icon state. The tall screen qualifier leaves room for every row to be laid out, which
 * vsRows() needs because it reads only the child views.
 */
package com.ixrorio.hsp.ui.view.achievement.vs;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.achievement.AchievementViewTest.data;
import static com.ixrorio.hsp.ui.view.achievement.AchievementViewTest.icon;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.view.achievement.AchievementViewTest;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixrorio.sjpirate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AchievementCompareViewTest {
	/**
	 * Stops the icon server that data() started in this test.
	 */
	@After
	public void stopIconServer() {
		AchievementViewTest.stopIconServer();
	}

	/** "owner's state | title | opponent's state" of each row on screen. */
	static List<String> vsRows() {
		ListView list = view("hsp.achievement.vs.record.listview");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without the title tag are skipped.
			if (row.findViewWithTag("hsp.achievement.vs.gametitle.textview") != null) {
				rows.add(icon(row, R.id.hsp_achievement_vs_icon) + " | "
						+ ((TextView) row.findViewWithTag("hsp.achievement.vs.gametitle.textview")).getText() + " | "
						+ icon(row, R.id.hsp_achievement_vs_opponent_icon));
			}
		}
		return rows;
	}

	@Test
	public void comparesAchievementsWithPickedFriend() throws Exception {
		start(data(), "achievement.list");
		click("hsp.achievement.header.opponent.layout");
		ListView friends = view("hsp.profile.select.vs.friendlist");
		// The test expects Bob at child index 1 of the friend list.
		assertEquals("Bob", ((TextView) friends.getChildAt(1).findViewWithTag("hsp.social.list.row.nickname")).getText());
		// The click goes to the view tagged as the row, and idle() lets the queued work finish
		// before the screen is checked.
		friends.getChildAt(1).findViewWithTag("hsp.social.list.row").performClick();
		idle();

		assertEquals("achievement.vs", currentAction());
		// The picked friend's memberNo arrives at the compare screen as a string parameter.
		assertEquals("2", HSPUiLauncher.getInstance().getCurrentView().getParameter("opponentmemberNo"));
		assertEquals("Ann", text("hsp.achievement.vs.header.owner.nickname.textview"));
		assertEquals("Pirate Seas", text("hsp.achievement.vs.header.gamename.textview"));
		assertEquals("10 pts", text("hsp.achievement.vs.header.totalscore.textview"));
		// The owner has 10 pts from "First voyage" only, and the opponent has 10 + 30 = 40.
		assertEquals("40 pts", text("hsp.achievement.vs.header.vs.totalscore.textview"));
		// Ann achieved only the first achievement, Bob the first two, and nobody achieved
		// "Admiral".
		assertEquals(List.of("achieved | First voyage | achieved", "- | Treasure hunter | achieved", "- | Admiral | -"), vsRows());
		// the select screen left no history
		back();
		assertEquals("achievement.list", currentAction());
	}
}
