/*
 * These tests check the ranking list screen for game 7. It shows the member's nickname, the game
 * name and one row per ranking with that member's grade, and a row click opens the ranking detail
 * with the ranking's factor, unit and name as parameters. Other tests open another game's list
 * through an altered DATA, and check that the versus header opens the friend picker only while the
 * session member follows someone.
 */
package com.ixrorio.hsp.ui.view.ranking;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingListViewTest {
	/**
	 * Treasure totals are Bob 900, Cid 700 and Ann 500, which ranks Ann third and Bob first.
	 * Battles has a daily score only for Bob, so Ann has no rank there.
	 */
	static final String DATA = """
			{"session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Ann", "following": [2]}, {"memberNo": 2, "nickname": "Bob"},
			  {"memberNo": 3, "nickname": "Cid"}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas", "repRanking": {"factor": 1, "period": "total"}, "rankings": [
			  {"factor": 1, "name": "Treasure", "unit": "G", "periods": ["weekly", "total"],
			   "scores": {"weekly": {"1": 100, "2": 300}, "total": {"1": 500, "2": 900, "3": 700}}},
			  {"factor": 2, "name": "Battles", "unit": "", "periods": ["daily"], "scores": {"daily": {"2": 5}}}]}]}
			""";

	/** "name: grade" of each ranking row on screen. */
	static List<String> rows() {
		ListView list = view("hsp.ranking.list.list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewWithTag("hsp.ranking.list.row.text.title");
			if (title != null) {
				rows.add(title.getText() + ": " + ((TextView) list.getChildAt(i).findViewWithTag("hsp.ranking.list.row.text.score")).getText());
			}
		}
		return rows;
	}

	@Test
	public void showsMembersGradesAndRowOpensDetail() {
		start(DATA, "ranking.list");
		assertEquals("Ann", text("hsp.ranking.list.header.nickname.text"));
		assertEquals("Pirate Seas", text("hsp.ranking.list.header.title.gamename.text"));
		// the representative ranking by its period (total), the others by their first
		assertEquals(List.of("Treasure: 3.", "Battles: No rank"), rows());

		// Launching with memberNo 2 shows Bob's grades in the same game.
		launch("ranking.list", "gameNo", "7", "memberNo", "2");
		assertEquals("Bob", text("hsp.ranking.list.header.nickname.text"));
		assertEquals(List.of("Treasure: 1.", "Battles: 1."), rows());

		((View) view("hsp.ranking.list.row.text.title").getParent()).performClick();
		idle();
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
		assertEquals("ranking.detail", uri.getAction());
		assertEquals("1", uri.getParameter("rankingFactor"));
		assertEquals("G", uri.getParameter("rankingUnit"));
		assertEquals("Treasure", uri.getParameter("_title"));
	}

	/** A row of another game's list opens that game's ranking. */
	@Test
	public void rowOfAnotherGameOpensItsDetail() {
		// Inserts game 8, with a single ranking "Wins", ahead of game 7 in the games array.
		start(DATA.replace("\"games\": [", "\"games\": [{\"gameNo\": 8, \"rankings\": [{\"factor\": 3, \"name\": \"Wins\", \"periods\": [\"total\"]}]}, "), "ranking.list");
		launch("ranking.list", "gameNo", "8");
		((View) view("hsp.ranking.list.row.text.title").getParent()).performClick();
		idle();
		assertEquals("8", HSPUiLauncher.getInstance().getCurrentView().getParameter("gameNo"));
	}

	@Test
	public void versusOpensFriendSelectOnlyWhenFollowing() {
		start(DATA, "ranking.list");
		click("hsp.ranking.list.header.opponent.layout");
		assertEquals("ranking.vs.select", currentAction());

		back();
		// Clearing member 1's following list on the server makes the versus header show an alert
		// instead of opening the picker.
		HSPServer.following(1).clear();
		click("hsp.ranking.list.header.opponent.layout");
		assertEquals("ranking.list", currentAction());
		assertTrue(alert().isShowing());
		assertEquals("You follow no one yet. Follow a member to compare with.", alertMessage());
	}
}
