/*
 * These tests check the ranking comparison screen, where each row shows the owner's grade, the
 * ranking name and the opponent's grade. The opponent is picked through the friend picker from the
 * ranking list. Once picked, it can be changed again from the comparison screen's header, and the
 * picker screens leave no history. Opened from a member's profile, the opponent is fixed and the
 * header cannot be clicked.
 */
package com.ixrorio.hsp.ui.view.ranking;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.HSPUiLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingVsViewTest {
	/**
	 * Member 1 follows both Bob and Cid, so either can be picked as opponent.
	 */
	static final String DATA = RankingListViewTest.DATA.replace("\"following\": [2]", "\"following\": [2, 3]");

	/** "owner grade | ranking | opponent grade" of each row on screen. */
	static List<String> rows() {
		ListView list = view("hsp.ranking.vs.list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewWithTag("hsp.ranking.vs.row.text.title") != null) {
				rows.add(((TextView) row.findViewWithTag("hsp.ranking.vs.row.text.score")).getText() + " | "
						+ ((TextView) row.findViewWithTag("hsp.ranking.vs.row.text.title")).getText() + " | "
						+ ((TextView) row.findViewWithTag("hsp.ranking.vs.row.compare.score")).getText());
			}
		}
		return rows;
	}

	/** Picks nickname in the friend select screen. */
	static void pick(String nickname) {
		ListView list = view("hsp.profile.select.vs.friendlist");
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewWithTag("hsp.social.list.row.nickname");
			if (name != null && name.getText().toString().equals(nickname)) {
				list.getChildAt(i).findViewWithTag("hsp.social.list.row").performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row of " + nickname);
	}

	@Test
	public void comparesGradesWithPickedFriendAndChangesOpponent() {
		start(DATA, "ranking.list");
		click("hsp.ranking.list.header.opponent.layout");
		pick("Bob");
		assertEquals("ranking.vs", currentAction());
		assertEquals("2", HSPUiLauncher.getInstance().getCurrentView().getParameter("opponentmemberNo"));
		assertEquals("Ann", text("hsp.ranking.vs.header.nickname.text"));
		assertEquals("Pirate Seas", text("hsp.ranking.vs.header.title.gamename.text"));
		// Against Bob: Treasure totals rank Ann 3rd and Bob 1st. Only Bob has a Battles score.
		assertEquals(List.of("3. | Treasure | 1.", "No rank | Battles | 1."), rows());

		assertTrue(view("hsp.ranking.vs.header.opponent.layout").isClickable());
		click("hsp.ranking.vs.header.opponent.layout");
		assertEquals("ranking.vs.select", currentAction());
		pick("Cid");
		// Cid's Treasure total of 700 ranks second, and Cid has no Battles score.
		assertEquals(List.of("3. | Treasure | 2.", "No rank | Battles | No rank"), rows());
		// the select screens left no history
		back();
		assertEquals("2", HSPUiLauncher.getInstance().getCurrentView().getParameter("opponentmemberNo"));
		back();
		assertEquals("ranking.list", currentAction());
	}

	@Test
	public void opponentFixedWhenOpenedFromUserProfile() {
		start(DATA, "ranking.list");
		// Opening member 3's profile and its ranking section compares with Cid directly, without
		// the picker.
		launch("profile.userprofile", "memberNo", "3");
		click("hsp.profile.userprofile.ranking");
		assertEquals("ranking.vs", currentAction());
		assertEquals(List.of("3. | Treasure | 2.", "No rank | Battles | No rank"), rows());
		assertEquals(View.GONE, view("hsp.ranking.vs.header.opponent.text").getVisibility());
		assertFalse(view("hsp.ranking.vs.header.opponent.layout").isClickable());
	}
}
