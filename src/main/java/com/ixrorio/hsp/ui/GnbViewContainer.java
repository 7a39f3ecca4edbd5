package com.ixrorio.hsp.ui;

import android.view.View;

/**
 * Base of the navigation bar (registered as action "gnb"). {@link HSPUiLauncher} builds it with the
 * no-argument constructor when the first screen shows, calls onCreate then, onResume each time it
 * is shown, and onClose when the last screen closes.
 */
public class GnbViewContainer {
	protected static final String[] GNB_ITEMS = { "gameplus", "social", "profile", "more" };

	private View mView;

	public void setView(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Closes every screen and opens the one of uri.
	 */
	public void changeGnb(HSPUiUri uri) {
		HSPUiLauncher.getInstance().changeGnb(uri);
	}

	protected void onCreate() {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onClose() {
	}

	protected void onRotate(int orientation) {
	}

	protected void onTopBarPressed() {
	}
}
