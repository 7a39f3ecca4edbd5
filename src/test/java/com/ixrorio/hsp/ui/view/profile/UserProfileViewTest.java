/*
 * These tests check another member's profile summary screen, opened for member 1002 over
 * MyProfileViewTest's data. One test reads the basic, recent-game, achievement and ranking
 * sections. The other clicks each section through openSection and inspects the view the launcher
 * then holds as current: its action and parameters.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileViewTest {
	/**
	 * Common prefix of every view tag on the profile screen.
	 */
	private static final String U = "hsp.profile.userprofile.";

	/**
	 * Each call restarts the UI from scratch before clicking, so sections do not share back-stack
	 * state. It returns the launcher's current view after the click.
	 */
	private static HSPUiUri openSection(String section) {
		start(data(), null);
		launch("profile.userprofile", "memberNo", "1002");
		click(U + section);
		return HSPUiLauncher.getInstance().getCurrentView();
	}

	@Test
	public void showsTheMembersProfile() {
		start(data(), null);
		launch("profile.userprofile", "memberNo", "1002");
		assertEquals("SeaWitch", text(U + "basic.nickname"));
		assertEquals("Storm ahead", text(U + "basic.todaywords"));
		// The photo must have been decoded into a bitmap, not left as a placeholder or empty
		// drawable.
		assertTrue(((ImageView) view(U + "basic.myphoto")).getDrawable() instanceof BitmapDrawable);
		assertEquals("Pirate Seas", text(U + "recentplayedgame.name"));
		assertEquals("70 points", text(U + "achievement.score"));
		assertEquals("Rank 1", text(U + "ranking.grade"));
	}

	/** Basic and recent game sections open this member's screens; achievement and ranking compare with me. */
	@Test
	public void sectionsOpenTheirScreens() {
		// The basic section opens the detail screen for the same member, 1002.
		HSPUiUri uri = openSection("basic");
		assertEquals("profile.userprofile.detail", uri.getAction());
		assertEquals("1002", uri.getParameter("memberNo"));
		uri = openSection("recentplayedgame");
		assertEquals("profile.recentplayedgamelist", uri.getAction());
		assertEquals("1002", uri.getParameter("memberNo"));
		// Both comparison sections build the action by appending ".vs" to the section name. They
		// pass game 7 from the session, the session member 1001 as owner, and the profile member
		// 1002 as opponent.
		for (String section : new String[] { "achievement", "ranking" }) {
			uri = openSection(section);
			assertEquals(section + ".vs", uri.getAction());
			assertEquals("7", uri.getParameter("gameNo"));
			assertEquals("1001", uri.getParameter("ownermemberNo"));
			assertEquals("1002", uri.getParameter("opponentmemberNo"));
		}
	}
}
