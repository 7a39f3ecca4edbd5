/*
 * Tests the achievement list screen against a fixture in which member 1 follows member 2 and the
 * two have achieved different subsets of game 7's achievements. data() builds the fixture and also
 * starts a local HTTP server that answers every icon URL with the same small PNG. rows() flattens
 * the list into comparable strings, and icon() reports whether a row's image view holds a
 * drawable. Each test calls data() first, because tearDown stops the server that call creates.
 * AchievementCompareViewTest reuses data(), icon() and stopIconServer().
 */
package com.ixrorio.hsp.ui.view.achievement;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixrorio.sjpirate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementViewTest {
	/**
	 * Each data() call replaces this with a fresh server on a new port, and stopIconServer() stops
	 * only the latest one.
	 */
	private static HttpServer sIconServer;

	/**
	 * Game 7's achievements: 1 has achieved the first, 2 the first two. Only achieved icons have a
	 * URL, on a local server, so a row shows an icon only when its achievement is achieved.
	 */
	public static String data() throws Exception {
		// A 4x4 bitmap compressed to PNG is the body served for every request, so any icon that
		// loads decodes to a real image.
		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below to build the URLs, and
		// a backlog of 0 means the system default.
		sIconServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, so a.png, b.png and c.png all get the same bytes.
		sIconServer.createContext("/", exchange -> {
			// The fixed length equals the body size, so the client reads exactly the PNG and the
			// exchange can be closed right after writing.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		sIconServer.start();
		// %1$s is filled into all three iconUrl values with the base URL, including the chosen
		// port.
		return """
				{"session": {"memberNo": 1, "gameNo": 7},
				 "members": [{"memberNo": 1, "nickname": "Ann", "following": [2]}, {"memberNo": 2, "nickname": "Bob"}],
				 "games": [{"gameNo": 7, "name": "Pirate Seas", "achievements": [
				  {"title": "First voyage", "detail": "Leave the harbour", "score": 10, "achievedBy": [1, 2], "iconUrl": "%1$s/a.png"},
				  {"title": "Treasure hunter", "detail": "Find 10 chests", "score": 30, "achievedBy": [2], "iconUrl": "%1$s/b.png"},
				  {"title": "Admiral", "detail": "Win 100 battles", "score": 60, "achievedBy": [], "iconUrl": "%1$s/c.png"}]}]}
				""".formatted("http://127.0.0.1:" + sIconServer.getAddress().getPort());
	}

	/**
	 * Any drawable counts as "achieved", and an empty image view counts as "-"; the check does not
	 * look at which image is shown.
	 */
	public static String icon(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable() != null ? "achieved" : "-";
	}

	public static void stopIconServer() {
		sIconServer.stop(0);
	}

	@After
	public void tearDown() {
		// This runs after every test and relies on data() having set sIconServer.
		stopIconServer();
	}

	/** "title | detail | score | achieved" of each row on screen. */
	static List<String> rows() {
		// Only children currently laid out are read, and children without the title tag are
		// skipped.
		ListView list = view("hsp.achievement.achievement.recordlist");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewWithTag("hsp.achievement.achievement.gametitle.textview") != null) {
				rows.add(((TextView) row.findViewWithTag("hsp.achievement.achievement.gametitle.textview")).getText() + " | "
						+ ((TextView) row.findViewWithTag("hsp.achievement.achievement.gamedetail.textview")).getText() + " | "
						+ ((TextView) row.findViewWithTag("hsp.achievement.achievement.score.textview")).getText() + " | "
						+ icon(row, R.id.hsp_achievement_icon));
			}
		}
		return rows;
	}

	@Test
	public void showsMembersAchievementsAndAchievedTotal() throws Exception {
		// Member 1 appears only in "First voyage"'s achievedBy, so the total is 10 pts.
		start(data(), "achievement.list");
		assertEquals("Ann", text("hsp.achievement.header.nickname.textview"));
		assertEquals("Pirate Seas", text("hsp.achievement.header.gamename.textview"));
		assertEquals("10 pts", text("hsp.achievement.header.totalscore.textview"));
		assertEquals(List.of("First voyage | Leave the harbour | 10 pts | achieved", "Treasure hunter | Find 10 chests | 30 pts | -",
				"Admiral | Win 100 battles | 60 pts | -"), rows());

		// Relaunching with memberNo 2 shows Bob, who appears in the first two achievedBy lists: 10
		// + 30 = 40 pts.
		launch("achievement.list", "gameNo", "7", "memberNo", "2");
		assertEquals("Bob", text("hsp.achievement.header.nickname.textview"));
		assertEquals("40 pts", text("hsp.achievement.header.totalscore.textview"));
		assertEquals(List.of("First voyage | Leave the harbour | 10 pts | achieved", "Treasure hunter | Find 10 chests | 30 pts | achieved",
				"Admiral | Win 100 battles | 60 pts | -"), rows());
	}

	@Test
	public void versusOpensFriendSelectOnlyWhenFollowing() throws Exception {
		start(data(), "achievement.list");
		// Member 1 follows [2], so the opponent button opens the friend selection.
		click("hsp.achievement.header.opponent.layout");
		assertEquals("achievement.vs.select", currentAction());

		back();
		// With member 1's following list emptied on the server, the same tap stays on the list and
		// shows an alert instead.
		HSPServer.following(1).clear();
		click("hsp.achievement.header.opponent.layout");
		assertEquals("achievement.list", currentAction());
		assertEquals("You follow no one yet. Follow a member to compare with.", alertMessage());
	}
}
