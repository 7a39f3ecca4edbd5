/*
 * Drives the launcher's screen stack through the host activity: each test starts on my profile,
 * launches actions, presses back and reads the current action. It covers back closing screens
 * until the game's own layout returns, screens opened with _history false being dropped, a
 * gameplus launch leaving the current screen unchanged, and a screen that hides the navigation
 * bar.
 */
package com.ixrorio.hsp.ui;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import jp.co.ixrorio.sjpirate.view.TextFieldScreenLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSPUiLauncherTest {
	/**
	 * One member, the session's member 1, playing game 7: enough for my profile to open.
	 */
	private static final String DATA = """
			{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
			 "members": [{"memberNo": 1, "nickname": "Me", "recentGameNo": 7,
			              "gameLogs": [{"gameNo": 7, "first": "2026-01-01", "last": "2026-02-01"}]}],
			 "games": [{"gameNo": 7, "name": "Pirates"}]}
			""";

	@Before
	public void startMyProfile() {
		// A null action lets the host open its default screen.
		start(DATA, null);
		assertEquals("profile.myprofile", currentAction());
	}

	@Test
	public void backClosesTopScreenAndLastGivesGameItsView() {
		launch("profile.myprofile.detail");
		assertEquals("profile.myprofile.detail", currentAction());
		back();
		assertEquals("profile.myprofile", currentAction());
		back();
		assertNull(currentAction());
		ViewGroup content = activity().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof TextFieldScreenLayout);
	}

	@Test
	public void noHistoryScreenIsDroppedWhenNextOpensAndUnregisteredOpensNothing() {
		// When recentplayedgamelist opens, this detail screen is dropped, so one back returns to
		// my profile.
		launch("profile.myprofile.detail", "_history", "false");
		launch("profile.recentplayedgamelist", "memberNo", "1");
		launch("gameplus");
		assertEquals("profile.recentplayedgamelist", currentAction());
		back();
		assertEquals("profile.myprofile", currentAction());
	}

	@Test
	public void navigationBarHiddenWhereUriSaysSo() {
		// Asserts the bar is present before the image view opens and removes it.
		view("hsp.gnb.more");
		launch("profile.imageview", "imageUrl", "none");
		assertNull(activity().getWindow().getDecorView().findViewWithTag("hsp.gnb.more"));
		// Closing every screen gives the game its layout back, as backing out of the last one
		// does.
		HSPUiLauncher.getInstance().closeAllView();
		assertNull(currentAction());
		ViewGroup content = activity().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof TextFieldScreenLayout);
	}
}
