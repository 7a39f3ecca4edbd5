/*
 * Tests the nickname and today-words editing screens. Saved values flow back into the detail and
 * basic views. The view's own input checks and the refusals driven by config values in the data
 * are also covered. submit() types text, clicks submit and returns whichever alert message is then
 * current.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.profile.MyProfileViewTest.data;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileSettingViewTest {
	private static final String S = "hsp.profile.myprofile.setting.";

	/**
	 * Successful saves raise no alert of interest, and callers then ignore the returned value.
	 */
	private static String submit(String input) {
		((EditText) view(S + "input.text")).setText(input);
		click(S + "input.submit");
		return alertMessage();
	}

	private static String string(String name) {
		return ResourceUtil.getString(S + name);
	}

	@Test
	public void nicknameIsSavedAndShown() {
		start(data(), null);
		// Entering through basic and then detail lets back() after saving land on basic, where the
		// new name must also appear.
		click("hsp.profile.myprofile.basic");
		click("hsp.profile.myprofile.detail.nickname");
		assertEquals("CaptainKim", ((EditText) view(S + "input.text")).getText().toString());
		submit("SeaCaptain");
		assertEquals("profile.myprofile.detail", currentAction());
		assertEquals("SeaCaptain", HSPServer.me().get("nickname"));
		assertEquals("SeaCaptain", text("hsp.profile.myprofile.detail.nickname.text"));
		back();
		assertEquals("SeaCaptain", text("hsp.profile.myprofile.basic.nickname"));
	}

	@Test
	public void todayWordsAreSaved() {
		start(data(), null);
		launch("profile.myprofile.setting.todaywords");
		submit("Land ho");
		// Today words launched over My Profile returns there after saving, not to detail.
		assertEquals("profile.myprofile", currentAction());
		assertEquals("Land ho", HSPServer.me().get("todayWords"));
		assertEquals("Land ho", text("hsp.profile.myprofile.basic.todaywords"));
	}

	/** The view's own checks alert and send nothing. */
	@Test
	public void localChecksAlertAndSendNothing() {
		start(data(), "profile.myprofile.setting.nickname");
		assertEquals(string("input.noinput.nickname"), submit(""));
		// The 22-letter name exceeds the length limit. "Sea Captain" fails on its space.
		assertEquals(string("input.max.nickname"), submit("ABCDEFGHIJKLMNOPQRSTUV"));
		assertEquals(string("input.special.nickname"), submit("Sea Captain"));
		assertEquals("CaptainKim", HSPServer.me().get("nickname"));
		// Unlike the others, the minimum-length alert can be accepted: its positive button still
		// saves the three-letter name.
		assertEquals(string("input.min.nickname"), submit("Abc"));
		clickAlert(android.app.AlertDialog.BUTTON_POSITIVE);
		assertEquals("Abc", HSPServer.me().get("nickname"));
		launch("profile.myprofile.setting.todaywords");
		// Whitespace-only input counts as no input.
		assertEquals(string("input.noinput.todaywords"), submit("   "));
		assertEquals("Setting sail", HSPServer.me().get("todayWords"));
	}

	/** Refusals of the stand-in (filtered word, too long, punished) get their alerts. */
	@SuppressWarnings("unchecked")
	@Test
	public void refusalsGetTheirAlerts() {
		// The config adds filtered words and byte limits of 8 for nicknames and 10 for today
		// words. For example, "Captain99" is 9 ASCII bytes, one over the nickname limit.
		start(data("{\"locale\": \"korea\",", "{\"locale\": \"korea\", \"config\": {\"filteredWords\": [\"badword\"], "
				+ "\"nicknameMaxBytes\": 8, \"todayWordsMaxBytes\": 10},"), "profile.myprofile.setting.nickname");
		// "MyBadword" is refused although its case differs from the filtered entry.
		assertEquals(string("input.filtering"), submit("MyBadword"));
		assertEquals(string("input.max.nickname"), submit("Captain99"));
		launch("profile.myprofile.setting.todaywords");
		assertEquals(string("input.filtering"), submit("a badword"));
		// "Eleven char" is 11 bytes, one over the limit of 10.
		assertEquals(string("input.max.todaywords"), submit("Eleven char"));
		// The punishment record is changed after the screen is open, so the next submit must read
		// it at submit time.
		JSONObject punishment = HSPServer.obj(HSPServer.obj(HSPServer.me(), "punishments"), "todaywords");
		punishment.put("count", 3L);
		punishment.put("end", "2030-01-02 03:04");
		assertEquals("You were reported 3 times and cannot change this for 1 day(s), until 2030.01.02 03:04.", submit("Calm sea"));
		// No refusal changed either stored value.
		assertEquals("Setting sail", HSPServer.me().get("todayWords"));
		assertEquals("CaptainKim", HSPServer.me().get("nickname"));
	}
}
