package com.ixrorio.hsp.ui;

/**
 * Runs code on the UI thread of the module's activity.
 */
public final class UiThreadUtil {
	private UiThreadUtil() {
	}

	public static void runOnUiThread(Runnable runnable) {
		ResourceUtil.getActivity().runOnUiThread(runnable);
	}
}
