package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
	@Test
	public void probe() {
		start("""
				{"locale": "korea", "session": {"memberNo": 1, "gameNo": 7},
				 "members": [{"memberNo": 1, "nickname": "Me", "following": [2, 3]},
				   {"memberNo": 2, "nickname": "Alice", "recentGameNo": 7},
				   {"memberNo": 3, "nickname": "Bob", "recentGameNo": 8}],
				 "games": [{"gameNo": 7, "name": "Pirates"}, {"gameNo": 8, "name": "Ninjas"}]}
				""", "social.followinglist");
		ListView lv = view("hsp.social.followinglist.followinglist");
		System.out.println("PROBE action=" + currentAction() + " count=" + lv.getCount() + " children=" + lv.getChildCount() + " h=" + lv.getHeight() + " alert=" + alertMessage());
	}
}
