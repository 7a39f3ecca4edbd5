package com.ixrorio.hsp.ui.view.more;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreViewTest {
	static final String DATA = """
			{"locale": "korea", "config": {"usePush": true}, "session": {"memberNo": 1001, "gameNo": 7},
			 "members": [{"memberNo": 1001, "nickname": "Kim"}], "games": [{"gameNo": 7, "name": "Pirate Seas"}],
			 "unread": {"messages": 2, "notices": 1}}
			""";

	@Test
	public void explore() {
		start(DATA, null);
		System.out.println("current " + currentAction());
		click("hsp.gnb.more");
		System.out.println("current " + currentAction());
		GridView grid = view("hsp.more.grid");
		System.out.println("children " + grid.getChildCount() + " count " + grid.getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			System.out.println(((TextView) c.findViewWithTag("hsp.more.item.text")).getText() + " badge " + ((TextView) c.findViewWithTag("hsp.gnb.more.badge.text")).getText() + " " + c.findViewWithTag("hsp.gnb.more.badge.text").getVisibility());
		}
	}
}
