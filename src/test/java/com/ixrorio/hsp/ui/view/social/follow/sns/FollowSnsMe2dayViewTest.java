/*
 * Robolectric tests of the me2day friends screen. They reuse the twitter test's data and checks
 * through a static import, then check the invite post. The post's message joins the friend's name
 * with a link text built from the game name and redirection URL. With no game in the session
 * nothing is posted and the wait ends. Without sign-in, login comes first.
 */
package com.ixrorio.hsp.ui.view.social.follow.sns;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.social.Rows.*;
import static com.ixrorio.hsp.ui.view.social.follow.sns.FollowSnsTwitterViewTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.ixrorio.hsp.core.HSPServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowSnsMe2dayViewTest {
	@Test
	public void friendsComeAPageAtATimeMembersMarkedOthersInvitedByPost() {
		// Here the friend ids are quoted strings, unlike the bare numbers used for twitter.
		friendPages("me2day");
		// f1030 is on the second page and is not a member, so its button invites by post after the
		// confirm.
		clickButton(row("hsp.social.list.layout.list", "f1030"));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string("hsp.social.follow.sns.me2day.send.ok.alert"), alertMessage());
		Map<?, ?> feed = (Map<?, ?>) HSPServer.list(HSPServer.data, "feeds").get(0);
		assertEquals("me2day", feed.get("sns"));
		assertEquals(string("hsp.social.follow.sns.me2day.invite.message", "f1030", "\"Pirates\":http://game/7 "), feed.get("message"));
	}

	/** Without a game to name, nothing is posted and the wait ends. */
	@Test
	public void inviteWithoutGameEndsWait() {
		// Only the session's entry ends in "gameNo": 7}, so this sets the session game to 0 and
		// leaves the games list alone.
		start(data("me2day", true).replace("\"gameNo\": 7}", "\"gameNo\": 0}"), "social.follow.sns.me2day");
		clickButton(row("hsp.social.list.layout.list", "f1003"));
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertFalse(progressShowing());
		assertTrue(HSPServer.list(HSPServer.data, "feeds").isEmpty());
	}

	@Test
	public void withoutSignInTheLoginComesFirst() {
		loginFirst("me2day");
	}
}
