/*
 * Tests the Japanese My Profile detail screen: which rows offer a change arrow and which
 * parameters they pass to the setting screens. DATA's %s takes either a birthDate or a gender
 * field. The simOperators map lists an operator code that the phone test sets on the shadowed
 * TelephonyManager. current() returns the URI of the screen on top.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProfileDetailViewTest {
	static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "members": [{"memberNo": 1001, "nickname": "Taro", %s, "phoneNo": "09012345678", "useAddressBook": true}],
			 "simOperators": {"44051": "KDDI"}}
			""";

	static HSPUiUri current() {
		return HSPUiLauncher.getInstance().getCurrentView();
	}

	@Test
	public void ageAndGenderRowsOpenTheSettingWithTheValueSet() {
		// A birth date of January 1, thirty years back, has always passed in the current year, so
		// the age is exactly 30.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
		start(String.format(DATA, "\"birthDate\": \"" + year + "-01-01\""), "profile.myprofile.detail");
		assertEquals("30歳", text("hsp.profile.myprofile.detail.age.text"));
		// Once the age is given its row is locked, while the gender row stays editable.
		assertEquals(View.GONE, view("hsp.profile.myprofile.detail.age.change").getVisibility());
		assertEquals(View.VISIBLE, view("hsp.profile.myprofile.detail.gender.change").getVisibility());
		click("hsp.profile.myprofile.detail.gender");
		assertEquals("profile.myprofile.setting.gender", currentAction());
		// The gender setting receives the known age as "30".
		assertEquals("30", current().getParameter("age"));

		// Starting again with only a gender reverses the case: the gender is fixed and the age row
		// becomes editable.
		start(String.format(DATA, "\"gender\": \"female\""), "profile.myprofile.detail");
		assertEquals("Female", text("hsp.profile.myprofile.detail.gender.text"));
		assertEquals(View.VISIBLE, view("hsp.profile.myprofile.detail.age.change").getVisibility());
		click("hsp.profile.myprofile.detail.age");
		assertEquals("profile.myprofile.setting.gender", currentAction());
		// The gender is passed on as its displayed label "Female", not the stored "female".
		assertEquals("Female", current().getParameter("gender"));
	}

	@Test
	public void phoneRowOpensTheAuSettingForAnAuSim() {
		// The SIM operator code matches the simOperators entry, so the phone row is expected to
		// pass simOperatorAu=true.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("44051");
		start(String.format(DATA, "\"gender\": \"male\""), "profile.myprofile.detail");
		click("hsp.profile.myprofile.detail.phonenumber");
		assertEquals("profile.myprofile.setting.phonenumber", currentAction());
		assertEquals("true", current().getParameter("simOperatorAu"));
		assertEquals("09012345678", current().getParameter("phoneNo"));
		view("hsp.profile.myprofile.setting.phonenumber.au.email.text");
	}
}
