/*
 * Tests the phone number setting in its au and non-au variants and the email certification that
 * follows. open() first sets the device's line number to 09012345678, so it differs from the
 * stored phoneNo 08000000000, then starts on My Profile detail and launches the setting with the
 * given parameters. In the au variant, the user types a mailbox name, the screen builds the
 * address, the server records a certification number for it, and entering that number stores the
 * device number.
 */
package com.ixrorio.hsp.ui.view.jp.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProfileSettingAuPhoneNumberViewTest {
	static final String DATA = """
			{"locale": "japan", "session": {"memberNo": 1001, "gameNo": 7}, "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "members": [{"memberNo": 1001, "nickname": "Taro", "phoneNo": "08000000000", "useAddressBook": true}]}
			""";

	/** Opens the phone number setting from My Profile detail, on a device whose number is 09012345678. */
	static void open(String... parameters) {
		// This must be set before start() so that the screen reads this number.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("09012345678");
		start(DATA, "profile.myprofile.detail");
		launch("profile.myprofile.setting.phonenumber", parameters);
	}

	@Test
	public void auMailboxGetsTheCertificationNumberThatRegistersTheDeviceNumber() {
		open("phoneNo", "08000000000", "simOperatorAu", "true");
		// The au variant shows the device number, not the phoneNo parameter.
		assertEquals("09012345678", text("hsp.profile.myprofile.setting.phonenumber.au.phonenumber"));
		assertEquals("@ezweb.ne.jp", text("hsp.profile.myprofile.setting.phonenumber.au.email.domain"));
		((EditText) view("hsp.profile.myprofile.setting.phonenumber.au.email.text")).setText(" taro ");
		click("hsp.profile.myprofile.setting.phonenumber.au.email.submit");
		// Confirming the send opens the certification screen and creates the server's
		// certification record.
		clickAlert(AlertDialog.BUTTON_POSITIVE);

		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
		assertEquals("profile.myprofile.smscertification", uri.getAction());
		assertEquals("email", uri.getParameter("certificationType"));
		assertEquals("taro@ezweb.ne.jp", uri.getParameter("email"));
		JSONObject certification = (JSONObject) HSPServer.data.get("certification");
		assertEquals("taro@ezweb.ne.jp", certification.get("email"));

		((EditText) view("hsp.profile.myprofile.smscertification.input.text")).setText(certification.get("no").toString());
		// The right certification number stores the device number as phoneNo and returns to the
		// detail screen.
		click("hsp.profile.myprofile.smscertification.input.submit");
		assertEquals("09012345678", HSPServer.me().get("phoneNo"));
		assertEquals("profile.myprofile.detail", currentAction());
	}

	@Test
	public void withoutAnAuSimTheGlobalScreenAndNoMailboxNoRequest() {
		// Without simOperatorAu the global variant opens, prefilled with the phoneNo parameter.
		open("phoneNo", "08000000000");
		assertEquals("08000000000", text("hsp.profile.myprofile.setting.phonenumber.input.text"));
		// The decor view is searched directly, so the missing au field gives null.
		assertNull(activity().getWindow().getDecorView().findViewWithTag("hsp.profile.myprofile.setting.phonenumber.au.email.text"));

		// The uppercase value "TRUE" still opens the au variant.
		open("phoneNo", "08000000000", "simOperatorAu", "TRUE");
		((EditText) view("hsp.profile.myprofile.setting.phonenumber.au.email.text")).setText("  ");
		click("hsp.profile.myprofile.setting.phonenumber.au.email.submit");
		// A blank mailbox name is refused before any request, so no certification record exists.
		assertEquals("Enter your au mail address.", alertMessage());
		assertNull(HSPServer.data.get("certification"));
	}
}
