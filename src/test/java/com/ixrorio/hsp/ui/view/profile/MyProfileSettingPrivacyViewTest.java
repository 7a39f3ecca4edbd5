/*
 * Tests the privacy settings screen reached from More and Settings, where DATA takes the locale
 * and config.usePush through its two %s slots. The first test flips every checkbox and checks the
 * member record. It then switches the session to member 1002, who follows 1001, to see the new
 * exposure flags from the other side. The second test checks which rows each locale and push
 * setting shows.
 */
package com.ixrorio.hsp.ui.view.profile;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static com.ixrorio.hsp.ui.view.more.MoreViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixrorio.hsp.core.HSPServer;
import com.ixrorio.hsp.ui.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileSettingPrivacyViewTest {
	private static final String PREFIX = "hsp.profile.myprofile.setting.privacy.";
	static final String DATA = """
			{"locale": "%s", "config": {"usePush": %s}, "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim", "gender": "male", "birthDate": "1990-05-20", "currentGameNo": 7,
			              "recentGameNo": 7, "onlineExposed": true, "ageExposed": false, "genderExposed": true, "pushEnabled": false},
			             {"memberNo": 1002, "nickname": "Lee", "following": [1001]}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas"}]}
			""";

	/**
	 * Each row's checkbox is found by the row prefix plus ".checkbox".
	 */
	private static CheckBox box(String name) {
		return view(PREFIX + name + ".checkbox");
	}

	@Test
	public void showsAndChangesPrivacyThatOthersThenSee() {
		openMore(String.format(DATA, "korea", true));
		tapItem("Settings");
		assertEquals("settings", currentAction());
		assertTrue(box("online").isChecked());
		assertFalse(box("age").isChecked());
		assertTrue(box("gender").isChecked());
		assertFalse(box("push").isChecked());

		// Every click flips one box. The starting states true, false, true, false for online, age,
		// gender and push all invert.
		for (String name : new String[] {"online", "age", "gender", "push"}) {
			click(PREFIX + name + ".checkbox");
		}
		assertFalse(box("online").isChecked());
		assertTrue(box("push").isChecked());
		assertEquals(Boolean.FALSE, HSPServer.me().get("onlineExposed"));
		assertEquals(Boolean.TRUE, HSPServer.me().get("ageExposed"));
		assertEquals(Boolean.FALSE, HSPServer.me().get("genderExposed"));
		assertEquals(Boolean.TRUE, HSPServer.me().get("pushEnabled"));

		// Member 1002 now sees 1001 offline, the gender private and the age.
		HSPServer.obj(HSPServer.data, "session").put("memberNo", 1002L);
		launch("profile.userprofile.detail", "memberNo", "1001");
		assertEquals("Offline", text("hsp.profile.userprofile.detail.connectstate.text"));
		assertEquals("Private", text("hsp.profile.userprofile.detail.gender.text"));
		// Age is now exposed, so digits appear where a private label would be.
		assertTrue(text("hsp.profile.userprofile.detail.age.text").matches("\\d+"));
		launch("social.followinglist");
		ImageView mark = view("hsp.social.list.row.onoff");
		// The mark is compared by the drawable resource it was created from; the off image shows
		// that online state is hidden.
		assertEquals(ResourceUtil.getResourceId("hsp_common_user_off", "drawable"), shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsFollowLocaleAndPush() {
		openMore(String.format(DATA, "global", true));
		tapItem("Settings");
		// In global, age and gender are hidden, while push shows because usePush is true.
		assertEquals(View.GONE, view(PREFIX + "age").getVisibility());
		assertEquals(View.GONE, view(PREFIX + "gender").getVisibility());
		assertEquals(View.VISIBLE, view(PREFIX + "push").getVisibility());
		assertTrue(box("online").isChecked());

		// In korea with usePush false, age shows and push is hidden.
		openMore(String.format(DATA, "korea", false));
		tapItem("Settings");
		assertEquals(View.VISIBLE, view(PREFIX + "age").getVisibility());
		assertEquals(View.GONE, view(PREFIX + "push").getVisibility());
	}
}
