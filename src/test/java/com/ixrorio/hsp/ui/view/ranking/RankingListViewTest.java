package com.ixrorio.hsp.ui.view.ranking;

import static com.ixrorio.hsp.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingListViewTest {
	static final String DATA = """
			{"session": {"memberNo": 1, "gameNo": 7}, "config": {"maxRankingSize": 100},
			 "members": [{"memberNo": 1, "nickname": "Ann", "following": [2]}, {"memberNo": 2, "nickname": "Bob"},
			  {"memberNo": 3, "nickname": "Cid"}],
			 "games": [{"gameNo": 7, "name": "Pirate Seas", "repRanking": {"factor": 1, "period": "total"}, "rankings": [
			  {"factor": 1, "name": "Treasure", "unit": "G", "periods": ["weekly", "total"],
			   "scores": {"weekly": {"1": 100, "2": 300}, "total": {"1": 500, "2": 900, "3": 700}}},
			  {"factor": 2, "name": "Battles", "unit": "", "periods": ["daily"], "scores": {"daily": {"2": 5}}}]}]}
			""";

	@Test
	public void explore() {
		start(DATA, "ranking.list");
		System.out.println("current " + currentAction());
		System.out.println(text("hsp.ranking.list.header.nickname.text") + " / " + text("hsp.ranking.list.header.title.gamename.text"));
		ListView list = view("hsp.ranking.list.list");
		System.out.println("children " + list.getChildCount() + " count " + list.getCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			TextView t = (TextView) c.findViewWithTag("hsp.ranking.list.row.text.title");
			if (t != null) System.out.println(t.getText() + " : " + ((TextView) c.findViewWithTag("hsp.ranking.list.row.text.score")).getText());
		}
	}
}
