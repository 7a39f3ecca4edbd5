/*
 * Tests the combined age and gender setting, which asks only for the value not already known and
 * reports just that one to the server. open() starts on My Profile detail and launches the setting
 * with either a gender or an age parameter, as the detail's rows do. pickBirthDate() opens the
 * date dialog, sets a date and confirms it. The last test covers the two ways a submit is
 * rejected.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;

import com.ixrorio.hsp.core.HSPServer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileSettingAgeGenderViewTest {
	static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "members": [{"memberNo": 1001, "nickname": "Taro"}]}
			""";

	/** Opens the setting from My Profile detail with a value that is already set, as the detail's rows do. */
	static void open(String name, String value) {
		start(DATA, "profile.myprofile.detail");
		// The launch carries exactly one known value, given as name and value.
		launch("profile.myprofile.setting.gender", name, value);
		assertEquals("profile.myprofile.setting.gender", currentAction());
	}

	static void pickBirthDate(int year, int month, int day) {
		click("hsp.profile.myprofile.setting.agegender.age");
		// The date row opens a DatePickerDialog, which alert() returns as the dialog on screen.
		DatePickerDialog picker = (DatePickerDialog) alert();
		// The month is zero-based, as in Calendar, so JANUARY is 0.
		picker.updateDate(year, month, day);
		// Pressing the positive button delivers the date to the screen, and idle() runs what that
		// posts.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void birthDateIsPickedAndReportedWhenGenderIsGiven() {
		open("gender", "Female");
		assertEquals("Female", text("hsp.profile.myprofile.setting.agegender.gender.text"));
		// The arrow on the known gender is hidden.
		assertEquals(View.INVISIBLE, view("hsp.profile.myprofile.setting.agegender.gender.arrow").getVisibility());
		AlertDialog shown = alert();
		click("hsp.profile.myprofile.setting.agegender.gender");
		// Tapping the known gender opens no new dialog, so the same alert stays on screen.
		assertSame(shown, alert());

		// January 1, twenty years back, shows as "20 years".
		int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
		pickBirthDate(year, Calendar.JANUARY, 1);
		assertEquals("20 years", text("hsp.profile.myprofile.setting.agegender.age.text"));
		click("hsp.profile.myprofile.setting.agegender.summit");
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		// Only the birth date is sent, as year-01-01, and the gender that was given is not sent
		// back.
		assertEquals(year + "-01-01", HSPServer.me().get("birthDate"));
		assertNull(HSPServer.me().get("gender"));
		assertEquals("profile.myprofile.detail", currentAction());
	}

	@Test
	public void genderIsPickedFromTheListAndReportedWhenAgeIsGiven() {
		open("age", "30");
		assertEquals("30 years", text("hsp.profile.myprofile.setting.agegender.age.text"));
		assertEquals(View.INVISIBLE, view("hsp.profile.myprofile.setting.agegender.age.arrow").getVisibility());
		click("hsp.profile.myprofile.setting.agegender.gender");
		// Item 1 of the gender list is Female, which is stored in lowercase.
		shadowOf(alert()).clickOnItem(1);
		idle();
		assertEquals("Female", text("hsp.profile.myprofile.setting.agegender.gender.text"));
		click("hsp.profile.myprofile.setting.agegender.summit");
		clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("female", HSPServer.me().get("gender"));
		assertNull(HSPServer.me().get("birthDate"));
	}

	@Test
	public void nothingIsReportedWithoutAGenderOrWithABirthDateUnderOneYear() {
		open("age", "30");
		click("hsp.profile.myprofile.setting.agegender.summit");
		// Submitting without a gender is refused with an alert.
		assertEquals("性別を入力してください。", alertMessage());

		open("gender", "Male");
		// A birth date in the next year is under one year old, so the submit is refused, the
		// screen stays and nothing is stored.
		pickBirthDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		click("hsp.profile.myprofile.setting.agegender.summit");
		assertEquals("日付が正しくありません。再度入力してください。", alertMessage());
		assertEquals("profile.myprofile.setting.gender", currentAction());
		assertNull(HSPServer.me().get("birthDate"));
	}
}
