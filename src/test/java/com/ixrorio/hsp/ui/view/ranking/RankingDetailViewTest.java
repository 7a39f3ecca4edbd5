/*
 * These tests cover the ranking detail screen over generated data for 32 members. They check scope
 * and period tabs, the own-rank block, paging up to the maximum ranking size, and failure of the
 * around-ranks block. They also check row clicks and the long-press menu for viewing a profile,
 * following, blocking and unblocking. open enters the detail screen from the ranking list. The row
 * helpers first let the main looper run for 100 ms so the list has laid out its children. rows,
 * row and choose therefore see only rows on screen, and the tall h2000dp screen keeps enough of
 * them visible.
 */
package com.ixrorio.hsp.ui.view.ranking;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A 2000dp-tall screen lets the list lay out all 25 first-page rows as children, which the
 * child-based helpers depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RankingDetailViewTest {
	/** Members 1..32, member i scoring i * 10 in total; 1 follows 32 and blocks 31; at most 30 ranked rows. */
	static String data() {
		// Member 1 is written into the template directly with a total of 10, so the loop appends
		// members 2..32 only. Each of them scores i * 10, so member 32 has 320 and member 2 has
		// 20.
		StringBuilder members = new StringBuilder(), total = new StringBuilder();
		for (int i = 2; i <= 32; i++) {
			members.append(", {\"memberNo\": ").append(i).append(", \"nickname\": \"M").append(i).append("\"}");
			total.append(", \"").append(i).append("\": ").append(i * 10);
		}
		return """
				{"session": {"memberNo": 1, "gameNo": 7}, "config": {"maxRankingSize": 30},
				 "members": [{"memberNo": 1, "nickname": "M1", "following": [32], "blocking": [31]}%s],
				 "games": [{"gameNo": 7, "name": "Pirate Seas", "rankings": [
				  {"factor": 1, "name": "Treasure", "unit": "G", "periods": ["total", "weekly"],
				   "scores": {"weekly": {"1": 50, "32": 40}, "total": {"1": 10%s}}}]}]}
				""".formatted(members, total);
	}

	static void open() {
		open(data());
	}

	static void open(String data) {
		start(data, "ranking.list");
		((View) view("hsp.ranking.list.row.text.title").getParent()).performClick();
		idle();
	}

	static ListView list() {
		// lets the list lay out the rows it was given
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view("hsp.ranking.detail.list");
	}

	/** The text tagged tag in each score row on screen. */
	static List<String> rows(String tag) {
		ListView list = list();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewWithTag(tag);
			if (text != null) {
				texts.add(text.getText().toString().trim());
			}
		}
		return texts;
	}

	static View row(String nickname) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewWithTag("hsp.ranking.detail.row.text.nickname");
			if (text != null && text.getText().toString().equals(nickname)) {
				return list.getChildAt(i).findViewWithTag("hsp.ranking.detail.row");
			}
		}
		throw new AssertionError("no row of " + nickname);
	}

	/** Long-presses the row of nickname and picks item (0 profile, 1 follow, 2 block/unblock); returns the items. */
	static List<CharSequence> choose(String nickname, int item) {
		row(nickname).performLongClick();
		idle();
		AlertDialog options = alert();
		List<CharSequence> items = Arrays.asList(shadowOf(options).getItems());
		shadowOf(options).clickOnItem(item);
		idle();
		return items;
	}

	@Test
	public void showsScopesPeriodsMyRowAndPagesUpToMaxSize() {
		open();
		assertEquals(View.GONE, view("hsp.ranking.detail.datetab.daily").getVisibility());
		assertEquals(View.GONE, view("hsp.ranking.detail.datetab.monthly").getVisibility());
		assertEquals(View.VISIBLE, view("hsp.ranking.detail.datetab.weekly").getVisibility());
		assertTrue(((ToggleButton) view("hsp.ranking.detail.datetab.alltime")).isChecked());
		assertEquals("M1", text("hsp.ranking.detail.myranking.text.nickname"));
		// Member 1's total of 10 is the lowest of the 32 scores, so the own rank is 32.
		assertEquals("32.", text("hsp.ranking.detail.myranking.text.grade").trim());
		assertEquals("10G", text("hsp.ranking.detail.myranking.text.score"));

		ListView list = list();
		// The wrapped adapter counts score rows only, without header or footer. The first page
		// holds 25.
		assertEquals(25, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(List.of("M32", "M31", "M30"), rows("hsp.ranking.detail.row.text.nickname").subList(0, 3));
		assertEquals(List.of("1.", "2.", "3."), rows("hsp.ranking.detail.row.text.ranking").subList(0, 3));
		assertEquals("320G", rows("hsp.ranking.detail.row.text.score").get(0));
		assertEquals(1, list.getFooterViewsCount());
		// The more button loads the next page, and its footer is removed once nothing remains to
		// load.
		click("hsp.common.list.footer.button.more");
		// 32 scores, but no more than the maximum ranking size
		assertEquals(30, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());

		// The friend scope ranks member 1 with those it follows, only member 32. Totals of 320 and
		// 10 put M1 second.
		click("hsp.ranking.detail.scopetab.friend");
		assertEquals("My rank among friends", text("hsp.ranking.detail.myranking.title.all"));
		assertEquals("2.", text("hsp.ranking.detail.myranking.text.grade").trim());
		assertEquals(List.of("M32", "M1"), rows("hsp.ranking.detail.row.text.nickname"));
		// Weekly scores are 50 for member 1 and 40 for member 32, so M1 moves to first.
		click("hsp.ranking.detail.datetab.weekly");
		assertEquals("1.", text("hsp.ranking.detail.myranking.text.grade").trim());
		assertEquals(List.of("M1", "M32"), rows("hsp.ranking.detail.row.text.nickname"));
		click("hsp.ranking.detail.scopetab.all");
		// each scope keeps its own period
		assertTrue(((ToggleButton) view("hsp.ranking.detail.datetab.alltime")).isChecked());
		assertEquals("32.", text("hsp.ranking.detail.myranking.text.grade").trim());
	}

	/** A max ranking size of zero or less means the cap of 100. */
	@Test
	public void noMaxSizeMeansHundredRows() {
		// With the maximum set to 0, paging goes on to all 32 scores, still within the cap of 100.
		open(data().replace("\"maxRankingSize\": 30", "\"maxRankingSize\": 0"));
		ListView list = list();
		assertEquals(25, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		click("hsp.common.list.footer.button.more");
		assertEquals(32, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	/** The around-ranking block fails to load (member 99 is unknown): the list and its more button still work. */
	@Test
	public void aroundRanksThatFailToLoadKeepTheList() {
		// Member 99 has a score of 15, just above member 1's 10, but is not among the members.
		// Loading ranks around member 1 therefore fails with the unknown-member code.
		open(data().replace("\"1\": 10", "\"1\": 10, \"99\": 15"));
		click("hsp.ranking.detail.myranking.layout");
		assertEquals("unknown member 99 (" + HSPServer.CODE_UNKNOWN + ")", alertMessage());
		assertEquals(25, ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount());
		// The more button must still respond after the failure; the test passes as long as this
		// click does not throw.
		click("hsp.common.list.footer.button.more");
	}

	@Test
	public void rowOpensProfileAndLongPressFollowsBlocksAndUnblocks() {
		open();
		row("M30").performClick();
		idle();
		assertEquals("profile.userprofile", currentAction());
		assertEquals("30", HSPUiLauncher.getInstance().getCurrentView().getParameter("memberNo"));
		back();

		// The second menu item follows M30, so member 1's following list now holds 30.
		assertEquals(List.of("View profile", "Follow", "Block"), choose("M30", 1));
		assertTrue(HSPServer.following(1).contains(30L));
		choose("M29", 2);
		assertTrue(HSPServer.blocking(1).contains(29L));
		// Once M29 is blocked, the third item reads "Unblock", and picking it again lifts the
		// block.
		assertEquals(List.of("View profile", "Follow", "Unblock"), choose("M29", 2));
		assertFalse(HSPServer.blocking(1).contains(29L));
		choose("M28", 0);
		assertEquals("28", HSPUiLauncher.getInstance().getCurrentView().getParameter("memberNo"));
	}

	@Test
	public void followSaysSoWhenFollowedBlockedOrAtLimit() {
		open();
		// Member 1 already follows 32 in the data, so following again only shows a notice.
		choose("M32", 1);
		assertEquals("You already follow M32.", alertMessage());

		choose("M31", 1);
		assertEquals("M31 is blocked. Follow anyway?", alertMessage());
		// Confirming follows member 31 and also removes it from the blocking list.
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(HSPServer.following(1).contains(31L));
		assertFalse(HSPServer.blocking(1).contains(31L));

		// Adds member numbers from 1000 upward, which match no member, until member 1 follows 500
		// in all, the limit the alert names.
		for (long i = 1000; HSPServer.following(1).size() < 500; i++) {
			HSPServer.following(1).add(i);
		}
		choose("M30", 1);
		assertEquals("You can follow up to 500 members.", alertMessage());
		assertFalse(HSPServer.following(1).contains(30L));
	}
}
