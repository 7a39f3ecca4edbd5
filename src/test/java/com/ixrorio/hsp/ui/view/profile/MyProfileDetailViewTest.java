/*
 * Exercises the My Profile detail screen, filled from MyProfileViewTest.data(). It checks the
 * values the rows show, which settings screen each row opens, how locale and address-book use
 * change the rows, photo deletion, and punishment notes. Each test restarts with its own
 * string-rewritten data, so member fields can differ per test without a second JSON copy.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixrorio.hsp.core.HSPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileDetailViewTest {
	private static final String P = "hsp.profile.myprofile.detail.";

	@Test
	public void detailShowsRowsThatOpenTheirSettings() {
		start(data(), "profile.myprofile.detail");
		assertEquals("CaptainKim", text(P + "nickname.text"));
		assertEquals("Setting sail", text(P + "todaywords.text"));
		assertEquals("01012345678", text(P + "phonenumber.text"));
		assertEquals("Male", text(P + "gender.text"));
		// The birth date in the data is fixed, so the shown age grows with the clock. Only a lower
		// bound is asserted.
		assertTrue(Integer.parseInt(text(P + "age.text")) >= 34);
		assertEquals("Edit photo", text(P + "myphoto.caption"));
		String[][] rows = { { "nickname", "profile.myprofile.setting.nickname" },
				{ "todaywords", "profile.myprofile.setting.todaywords" },
				{ "phonenumber", "profile.myprofile.setting.phonenumber" } };
		// back() after each click returns to detail before the next row is tried.
		for (String[] row : rows) {
			click(P + row[0]);
			assertEquals(row[1], currentAction());
			back();
		}
	}

	/** Without address-book use the phone row asks for the agreement; global hides phone, gender and age. */
	@Test
	public void phoneRowWithoutAddressBookAsksAgreementAndGlobalHidesRows() {
		// With address-book use switched to false, the phone row opens the agreement screen
		// instead of the phone number setting.
		start(data("\"useAddressBook\": true", "\"useAddressBook\": false"), "profile.myprofile.detail");
		click(P + "phonenumber");
		assertEquals("profile.myprofile.agreement.usecontacts", currentAction());
		// Swapping the quoted locale "korea" for "global" makes the phone and age rows GONE.
		start(data("\"korea\"", "\"global\""), "profile.myprofile.detail");
		assertEquals(View.GONE, view(P + "phonenumber").getVisibility());
		assertEquals(View.GONE, view(P + "age").getVisibility());
	}

	@Test
	public void photoMenuDeletesThePhoto() {
		start(data(), "profile.myprofile.detail");
		// The photo starts as a BitmapDrawable because imageUrl() serves a real PNG from a local
		// server.
		assertTrue(((ImageView) view(P + "myphoto")).getDrawable() instanceof BitmapDrawable);
		click(P + "myphoto");
		// This picks the photo menu item at index 1. idle() lets the confirmation dialog appear
		// before its positive button is clicked.
		shadowOf(alert()).clickOnItem(1);
		idle();
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertNull(HSPServer.me().get("imageUrl"));
		assertFalse(((ImageView) view(P + "myphoto")).getDrawable() instanceof BitmapDrawable);
		assertEquals("Add photo", text(P + "myphoto.caption"));
	}

	/** A punished member gets the punishment note instead of the editor or the photo menu. */
	@Test
	public void punishedMemberGetsPunishmentNote() {
		// The matched text keeps its trailing comma in the replacement, so the JSON stays valid.
		// The new entries add punishment records for todaywords and profileimage.
		start(data("\"useAddressBook\": true,", "\"useAddressBook\": true, \"punishments\": "
				+ "{\"todaywords\": {\"count\": 12, \"end\": \"2030-01-02 03:04\"}, \"profileimage\": {\"count\": 3, \"end\": \"2030-05-06 07:08\"}},"),
				"profile.myprofile.detail");
		click(P + "todaywords");
		// A punished row keeps detail current instead of opening the editor.
		assertEquals("profile.myprofile.detail", currentAction());
		// Count 12 yields 30 days and count 3 yields 1 day. The end time is shown with dots where
		// the data has dashes.
		assertEquals("You were reported 12 times and cannot change this for 30 day(s), until 2030.01.02 03:04.", alertMessage());
		click(P + "myphoto");
		assertEquals("You were reported 3 times and cannot change this for 1 day(s), until 2030.05.06 07:08.", alertMessage());
		assertFalse(((ImageView) view(P + "myphoto")).getDrawable() instanceof BitmapDrawable);
	}
}
