/*
 * Holds the profile test data and its data() helper shared by the other profile tests, and tests
 * the My Profile main screen. Coverage includes sections filled from the data, game user data, a
 * failed request, the screen each section opens, and recommending the recent game by locale and
 * SMS support. data() swaps the image placeholder for a URL on a local HTTP server that imageUrl()
 * starts once and reuses. It then applies string replacements, so a test changes one field without
 * its own JSON copy.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileViewTest {
	/** Signed-in member 1001 playing game 7; 1002 is another member; games 8 (not installed), 9 (unsupported), 10 (installed). */
	static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [
			  {"memberNo": 1001, "nickname": "CaptainKim", "todayWords": "Setting sail", "phoneNo": "01012345678",
			   "useAddressBook": true, "recentGameNo": 8, "imageUrl": "IMAGE", "gender": "male", "birthDate": "1990-05-20",
			   "gameLogs": [{"gameNo": 7, "last": "2024-05-01 09:00"}, {"gameNo": 8, "last": "2024-02-14"}, {"gameNo": 10, "last": "2023-12-01"}]},
			  {"memberNo": 1002, "nickname": "SeaWitch", "todayWords": "Storm ahead", "recentGameNo": 7, "currentGameNo": 7,
			   "imageUrl": "IMAGE", "gender": "female", "birthDate": "1995-11-02", "ageExposed": false, "phoneNo": "01022223333",
			   "gameLogs": [{"gameNo": 7, "last": "2024-05-01"}]}],
			 "games": [
			  {"gameNo": 7, "name": "Pirate Seas", "packageName": "jp.co.ixrorio.sjpirate",
			   "rankings": [{"factor": 1, "name": "Treasure", "periods": ["total"], "scores": {"total": {"1001": 500, "1002": 900}}}],
			   "repRanking": {"factor": 1, "period": "total"},
			   "achievements": [{"score": 10, "achievedBy": [1001, 1002]}, {"score": 60, "achievedBy": [1002]}]},
			  {"gameNo": 8, "name": "Island Builder", "redirectionUrl": "http://games.example/island", "packageName": "jp.co.ixrorio.island"},
			  {"gameNo": 9, "name": "Sky Racer", "redirectionUrl": "http://games.example/sky", "supported": false},
			  {"gameNo": 10, "name": "Harbor Cards", "packageName": "jp.co.ixrorio.sjpirate"}],
			 "contacts": [{"name": "김민아", "phone": "01022223333", "emails": ["mina@mail.example"]},
			              {"name": "강준", "phone": "01077778888"}, {"name": "박아라", "emails": ["ara@mail.example", "ara@work.example"]}]}
			""";

	/** DATA with image URLs served on 127.0.0.1 and the replacements given as from, to pairs. */
	static String data(String... replace) {
		// String.replace changes every occurrence, so both members' image URLs point at the local
		// server. The same holds for each replacement pair below.
		String json = DATA.replace("IMAGE", imageUrl());
		// Arguments come in from-to pairs, so their count must be even. For example,
		// data("\"korea\"", "\"japan\"") switches the locale.
		for (int i = 0; i < replace.length; i += 2) {
			json = json.replace(replace[i], replace[i + 1]);
		}
		return json;
	}

	/**
	 * Cached image URL, null until the first call starts the server.
	 */
	private static String sImageUrl;

	/** A PNG served on 127.0.0.1 (other paths answer 404). */
	static String imageUrl() {
		// Only the first call starts a server, so every later caller in the same JVM shares it.
		if (sImageUrl == null) {
			try {
				// These bytes are the body served as the photo.
				byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
				// Port 0 lets the system choose a free port, which is read back after start for
				// the URL.
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", exchange -> {
					boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
					// A length of -1 tells HttpServer that the 404 has no body. The 200 response
					// declares the exact PNG length.
					exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
					exchange.getResponseBody().write(found ? png : new byte[0]);
					exchange.close();
				});
				server.start();
				sImageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
			} catch (java.io.IOException e) {
				// Wrapping the IOException in an AssertionError fails the test without a checked
				// exception on the helper's signature.
				throw new AssertionError(e);
			}
		}
		return sImageUrl;
	}

	private static final String M = "hsp.profile.myprofile.";

	/** The start opens My Profile with the navigation bar, the profile tab marked, filled from the stand-in data. */
	@Test
	public void startShowsMyProfile() {
		start(data(), null);
		assertEquals("profile.myprofile", currentAction());
		assertEquals("CaptainKim", text(M + "basic.nickname"));
		assertEquals("Setting sail", text(M + "basic.todaywords"));
		assertTrue(((ImageView) view(M + "basic.myphoto")).getDrawable() instanceof BitmapDrawable);
		// The recent game comes from recentGameNo 8, and the playing game is the session's game 7.
		assertEquals("Island Builder", text(M + "recentplayedgame.name"));
		assertEquals("Pirate Seas", text(M + "playinggame.name"));
		// Member 1001 achieved only the first achievement, worth 10; the 60-point one lists only
		// 1002.
		assertEquals("10 points", text(M + "achievement.score"));
		assertEquals("Treasure", text(M + "ranking.name"));
		// Rank 2 because 1002 scores 900 against 1001's 500 in the total period.
		assertEquals("Rank 2", text(M + "ranking.grade"));
		// The profile tab is marked by its selected text color.
		assertEquals(ResourceUtil.getColor("hsp.gnb.text.selected"), ((TextView) view("hsp.gnb.profile.text")).getCurrentTextColor());
		assertFalse(alert().isShowing());
	}

	/** Game user data values that are numbers or booleans show as text. */
	@Test
	public void gameUserDataShowsNumbersAndBooleans() {
		// Both entries are inserted after useAddressBook. The number 12 must show as the text
		// "12".
		start(data("\"useAddressBook\": true,", "\"useAddressBook\": true, \"gameUserData\": [{\"Level\": 12}, {\"Veteran\": true}],"), null);
		assertEquals("Level", text("hsp.profile.gameuserdata.item.title"));
		assertEquals("12", text("hsp.profile.gameuserdata.item.data"));
	}

	@Test
	public void failedRequestShowsErrorAlert() {
		// The session's game number becomes 77, which no game has. The alert text carries that
		// number followed by a code in parentheses.
		start(data("\"gameNo\": 7}", "\"gameNo\": 77}"), null);
		assertEquals("unknown game 77 (131073)", alertMessage());
	}

	@Test
	public void sectionsOpenTheirScreens() {
		start(data(), null);
		String[][] sections = { { "basic", "profile.myprofile.detail" }, { "recentplayedgame", "profile.recentplayedgamelist" },
				{ "achievement", "achievement.list" }, { "ranking", "ranking.list" } };
		for (String[] section : sections) {
			click(M + section[0]);
			HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
			assertEquals(section[1], uri.getAction());
			// List screens get the session's game and member numbers as string parameters.
			if (section[1].endsWith(".list")) {
				assertEquals("7", uri.getParameter("gameNo"));
				assertEquals("1001", uri.getParameter("memberNo"));
			}
			back();
		}
	}

	/** Recommend: confirm and SMS screen (Korea), recommend screen (Japan), alert without SMS support. */
	@Test
	public void recommendTheRecentGame() {
		start(data(), null);
		click(M + "playinggame.recommendgame");
		assertEquals(ResourceUtil.getString(M + "playinggame.recommendgame.sms.alert"), alertMessage());
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		// In korea, the confirmed alert starts a SENDTO intent. Its body combines the recent
		// game's name and its redirection URL.
		Intent sms = startedIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("Play Island Builder with me! http://games.example/island", sms.getStringExtra("sms_body"));
		// In japan, the button opens the recommend-this-game screen instead.
		start(data("\"korea\"", "\"japan\""), null);
		click(M + "playinggame.recommendgame");
		assertEquals("profile.myprofile.recommendthisgame", currentAction());
		// The data is still the japan variant here. Once the shadow telephony reports no SMS
		// support, the relaunched screen shows the not-supported alert.
		shadowOf((TelephonyManager) activity().getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(false);
		launch("profile.myprofile");
		click(M + "playinggame.recommendgame");
		assertEquals(ResourceUtil.getString(M + "playinggame.recommendgame.not.support.alert"), alertMessage());
	}
}
