package com.ixrorio.hsp.ui.view.social;

import static com.ixrorio.hsp.ui.UiTestSupport.idle;
import static com.ixrorio.hsp.ui.UiTestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rows of a list on screen, as its adapter binds them (header and footer left out).
 */
public final class Rows {
	private Rows() {
	}

	public static List<View> of(String listTag) {
		ListView list = view(listTag);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	public static List<String> nicknames(String listTag) {
		List<String> nicknames = new ArrayList<String>();
		for (View row : of(listTag)) {
			nicknames.add(text(row, "hsp.social.list.row.nickname"));
		}
		return nicknames;
	}

	public static View row(String listTag, String nickname) {
		for (View row : of(listTag)) {
			if (nickname.equals(text(row, "hsp.social.list.row.nickname"))) {
				return row;
			}
		}
		throw new AssertionError("no row " + nickname + " in " + listTag);
	}

	public static String string(String name, Object... args) {
		return ResourceUtil.getString(name, args);
	}

	public static String text(View row, String childTag) {
		return ((TextView) row.findViewWithTag(childTag)).getText().toString();
	}

	public static boolean shown(View row, String childTag) {
		return row.findViewWithTag(childTag).getVisibility() == View.VISIBLE;
	}

	/** The row's button (found by id: some adapters put a value in its tag). */
	public static View button(View row) {
		return row.findViewById(ResourceUtil.getResourceId("hsp_social_list_row_button", "id"));
	}

	public static void clickRow(View row) {
		row.findViewWithTag("hsp.social.list.row").performClick();
		idle();
	}

	/** A parameter of the screen on top. */
	public static String param(String name) {
		return HSPUiLauncher.getInstance().getCurrentView().getParameter(name);
	}

	public static void clickButton(View row) {
		button(row).performClick();
		idle();
	}

	/** Whether the row's mark shows online. */
	public static boolean online(View row) {
		ImageView mark = (ImageView) row.findViewWithTag("hsp.social.list.row.onoff");
		return shadowOf(mark.getDrawable()).getCreatedFromResId() == ResourceUtil.getResourceId("hsp_common_user_on", "drawable");
	}

	/** Idles until condition holds (list filters answer from a worker thread); fails after 5 s. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			SystemClock.sleep(50);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met");
		}
	}
}
