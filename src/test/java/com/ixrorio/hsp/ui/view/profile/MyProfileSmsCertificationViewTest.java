/*
 * Tests phone number registration: the number is entered on one screen, then a certification
 * number is entered on the next. requestNumber, certify and issuedNo are shared with the agreement
 * test to pass through certification. The correct number is read from the "certification" object
 * in the server data, so no test hard-codes it.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone number registration: profile.myprofile.setting.phonenumber, then profile.myprofile.smscertification. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileSmsCertificationViewTest {
	private static final String PHONE = "hsp.profile.myprofile.setting.phonenumber.";
	private static final String CERT = "hsp.profile.myprofile.smscertification.";

	/** Types the number on the phone number screen and confirms; the certification screen opens. */
	static void requestNumber(String phoneNo) {
		((EditText) view(PHONE + "input.text")).setText(phoneNo);
		// The positive button confirms the number in the dialog that follows submit, after which
		// the certification screen opens.
		click(PHONE + "input.submit");
		clickAlert(AlertDialog.BUTTON_POSITIVE);
	}

	/** Types the certification number on the certification screen and submits it. */
	static void certify(long no) {
		((EditText) view(CERT + "input.text")).setText(String.valueOf(no));
		click(CERT + "input.submit");
	}

	static long issuedNo() {
		// Reads the number recorded for the latest request.
		return HSPServer.num(HSPServer.obj(HSPServer.data, "certification"), "no");
	}

	@Test
	public void certifiedNumberBecomesTheMembersNumber() {
		start(data(), null);
		launch("profile.myprofile.setting.phonenumber");
		requestNumber("01099998888");
		assertEquals("profile.myprofile.smscertification", currentAction());
		certify(issuedNo());
		assertEquals("profile.myprofile", currentAction());
		assertEquals("01099998888", HSPServer.me().get("phoneNo"));
		// Certifying also switches address-book use on.
		assertEquals(Boolean.TRUE, HSPServer.me().get("useAddressBook"));
	}

	/** Empty or wrong input gets its alert and changes nothing; the underlined text requests a new number. */
	@Test
	public void wrongInputAlertsAndUnderlineRequestsNewNumber() {
		start(data(), "profile.myprofile.setting.phonenumber");
		((EditText) view(PHONE + "input.text")).setText("");
		click(PHONE + "input.submit");
		assertEquals(ResourceUtil.getString(PHONE + "input.noinput"), alertMessage());
		requestNumber("01099998888");
		// One more than the issued number never matches. 9999 wraps to 1000 instead of becoming
		// 10000, so the digit count stays the same.
		certify(issuedNo() == 9999 ? 1000 : issuedNo() + 1);
		assertEquals(ResourceUtil.getString(CERT + "alert.notmatch"), alertMessage());
		// The alert ends the wait, so the right number can be typed.
		assertFalse(progressShowing());
		// A second wrong value gets the same alert.
		certify(12);
		assertEquals(ResourceUtil.getString(CERT + "alert.notmatch"), alertMessage());
		((EditText) view(CERT + "input.text")).setText("");
		click(CERT + "input.submit");
		assertEquals(ResourceUtil.getString(CERT + "alert.empty"), alertMessage());
		// After every failure the stored phone number is still the original.
		assertEquals("01012345678", HSPServer.me().get("phoneNo"));
		// With the old record removed, issuedNo() below can only read a record the resend created.
		HSPServer.data.remove("certification");
		TextView description = view(CERT + "description");
		Spanned text = (Spanned) description.getText();
		// The description carries a ClickableSpan, and calling its first span's onClick acts as a
		// tap on the underlined text.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
		// idle() lets the resend finish so its alert is showing.
		idle();
		assertEquals(ResourceUtil.getString(CERT + "alert.resend"), alertMessage());
		certify(issuedNo());
		assertEquals("01099998888", HSPServer.me().get("phoneNo"));
	}
}
