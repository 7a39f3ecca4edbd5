// Stand-in for the platform SDK's ViewRecycleUtil.
package com.ixrorio.hsp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewRecycleUtil {
	private ViewRecycleUtil() {
	}

	/** Lets go of the drawables of the view and all views inside it. */
	public static void recursiveRecycle(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}
}
