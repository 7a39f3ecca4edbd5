/*
 * Tests the use-contacts agreement screen. With the box checked, OK leads through phone
 * certification using the helpers of the SMS certification test. It ends on a screen that depends
 * on which action was started beneath it. With the box unchecked, OK only raises an alert and the
 * screen stays.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileSmsCertificationViewTest.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileAgreementUseContactsViewTest {
	private static final String A = "hsp.profile.myprofile.agreement.usecontacts.";

	/** Agreeing leads through phone certification back to the screen that asked: follow contacts or recommending. */
	@Test
	public void agreementLeadsThroughCertificationToTheAskingScreen() {
		// Each pair holds the action started underneath and the action expected after
		// certification. back() from the second must return to the first.
		String[][] cases = { { "social.follow", "social.follow.contacts" }, { "profile.myprofile", "profile.myprofile.recommendthisgame" } };
		for (String[] c : cases) {
			// Address-book use starts false here, so the later TRUE check shows that certification
			// set it.
			start(data("\"useAddressBook\": true", "\"useAddressBook\": false"), c[0]);
			launch("profile.myprofile.agreement.usecontacts");
			((CheckBox) view(A + "check")).setChecked(true);
			click(A + "ok");
			assertEquals("profile.myprofile.setting.phonenumber", currentAction());
			requestNumber("01099998888");
			certify(issuedNo());
			assertEquals(c[1], currentAction());
			assertEquals(Boolean.TRUE, HSPServer.me().get("useAddressBook"));
			back();
			assertEquals(c[0], currentAction());
		}
	}

	@Test
	public void uncheckedAsksToAgreeOrGoBack() {
		start(data(), "social.follow");
		launch("profile.myprofile.agreement.usecontacts");
		click(A + "ok");
		assertEquals(ResourceUtil.getString(A + "alert.unchecked.follow"), alertMessage());
		start(data(), "profile.myprofile.detail");
		launch("profile.myprofile.agreement.usecontacts");
		// Launched over the detail screen, the agreement view shows its own alert at once, before
		// any click.
		assertEquals(ResourceUtil.getString(A + "alert.myprofile"), alertMessage());
		click(A + "ok");
		assertEquals(ResourceUtil.getString(A + "alert.unchecked.myprofile"), alertMessage());
		// An unchecked OK leaves the agreement screen current.
		assertEquals("profile.myprofile.agreement.usecontacts", currentAction());
	}
}
