/*
 * Checks that only SIM operator 44051 makes the phone-number setting screen carry the
 * simOperatorAu parameter. The helper sets the operator, starts the host on my profile detail,
 * taps the phone row and reads the parameter from the current screen. The data maps 44051 and
 * 44010 to different operator names.
 */
package com.ixrorio.hsp.ui.util;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyUtilTest {
	static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "members": [{"memberNo": 1001, "nickname": "Taro", "phoneNo": "09012345678", "useAddressBook": true}],
			 "simOperators": {"44051": "kddi", "44010": "NTT DOCOMO"}}
			""";

	/** Taps My Profile detail's phone row with simOperator in the device and tells whether the au screen opened. */
	static boolean opensAuScreen(String simOperator) {
		// Set before start so the operator is already in place when the phone row is tapped.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		start(DATA, "profile.myprofile.detail");
		click("hsp.profile.myprofile.detail.phonenumber");
		// Every case must still open the setting screen; only the parameter differs.
		assertEquals("profile.myprofile.setting.phonenumber", currentAction());
		return HSPUiLauncher.getInstance().getCurrentView().containsParameter("simOperatorAu");
	}

	@Test
	public void onlyAKddiAnswerMeansAu() {
		assertTrue(opensAuScreen("44051"));
		assertFalse("another operator", opensAuScreen("44010"));
		// 44099 has no entry in simOperators and the empty string has none either; both must open
		// the screen without the parameter.
		assertFalse("failed request", opensAuScreen("44099"));
		assertFalse("no SIM", opensAuScreen(""));
	}
}
