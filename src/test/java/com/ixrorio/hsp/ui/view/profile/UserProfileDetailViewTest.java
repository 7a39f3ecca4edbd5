/*
 * These tests check the detail screen for another member's profile. Each one starts from
 * MyProfileViewTest's data with no initial screen and then launches the detail view for a member
 * number. The first test reads every detail text and follows the photo to the image view. The
 * second alters the data with string arguments to data to check the offline, age-exposed and
 * global-locale cases.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.*;
import static org.junit.Assert.*;

import android.view.View;

import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileDetailViewTest {
	/**
	 * Common prefix of every view tag on the detail screen.
	 */
	private static final String D = "hsp.profile.userprofile.detail.";

	/** Shows what the member exposes, the game played now and the name in my address book; the photo opens the image. */
	@Test
	public void showsExposedDetailsAndPhotoOpensImage() {
		// A null action starts the UI without opening a screen, so launch is what opens the detail
		// view.
		start(data(), null);
		launch("profile.userprofile.detail", "memberNo", "1002");
		assertEquals("SeaWitch", text(D + "nickname.text"));
		assertEquals("Storm ahead", text(D + "todaywords.text"));
		assertEquals("Pirate Seas", text(D + "connectstate.text"));
		assertEquals("Female", text(D + "gender.text"));
		// With the data unchanged, member 1002's age reads "Private".
		assertEquals("Private", text(D + "age.text"));
		assertEquals("김민아", text(D + "contactname.text"));
		click(D + "myphoto");
		assertEquals("profile.imageview", currentAction());
		// The image view receives the same URL that MyProfileViewTest.imageUrl() returns, passed
		// as its imageUrl parameter.
		assertEquals(imageUrl(), HSPUiLauncher.getInstance().getCurrentView().getParameter("imageUrl"));
	}

	/** Offline, age exposed, not in my address book; global hides age, gender and address-book name. */
	@Test
	public void offlineMemberAndGlobalRules() {
		// The first pair removes the age-hiding flag, so the age shows as a number. The second
		// pair changes current game 7 to 0, so the member shows as offline.
		start(data("\"ageExposed\": false, ", "", "\"currentGameNo\": 7,", "\"currentGameNo\": 0,"), null);
		launch("profile.userprofile.detail", "memberNo", "1002");
		assertEquals("Offline", text(D + "connectstate.text"));
		// Only a lower bound on the displayed age is asserted, not an exact value.
		assertTrue(Integer.parseInt(text(D + "age.text")) >= 28);
		// Member 1001 has no address-book name, so the label reads "None".
		launch("profile.userprofile.detail", "memberNo", "1001");
		assertEquals("None", text(D + "contactname.text"));
		// Restarting with the locale swapped to global applies the global rules, under which three
		// rows are GONE.
		start(data("\"korea\"", "\"global\""), null);
		launch("profile.userprofile.detail", "memberNo", "1002");
		assertEquals(View.GONE, view(D + "age").getVisibility());
		assertEquals(View.GONE, view(D + "gender").getVisibility());
		assertEquals(View.GONE, view(D + "addressname").getVisibility());
	}
}
