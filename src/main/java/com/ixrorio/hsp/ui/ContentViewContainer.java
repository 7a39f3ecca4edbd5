package com.ixrorio.hsp.ui;

import android.view.View;

/**
 * A screen of the module. {@link HSPUiLauncher} builds it from its {@link HSPUiUri}, shows its view
 * and calls the hooks: onCreate after construction, then onResume, onPause when another screen
 * covers it and onClose when it is removed. A screen returned to is built again from its uri.
 */
public abstract class ContentViewContainer {
	private final HSPUiUri mUiUri;
	private View mView;
	String mReturnViewAction;

	public ContentViewContainer(HSPUiUri uri) {
		mUiUri = uri;
	}

	public HSPUiUri getUiUri() {
		return mUiUri;
	}

	public void setView(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	protected void onCreate() {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onClose() {
	}

	/**
	 * @param orientation
	 *            Configuration.ORIENTATION_*
	 */
	protected void onRotate(int orientation) {
	}

	/**
	 * Called when the top bar (showing the _title parameter) is tapped.
	 */
	protected void onTopBarPressed() {
	}

	/**
	 * @return uri of the screen below this one, also from the constructor; an empty uri at the bottom
	 */
	public HSPUiUri getPreviousView() {
		return HSPUiLauncher.getInstance().getPreviousView(this);
	}

	/**
	 * @return action of the screen whose closeView brought this one back on top, null if none
	 */
	public String getReturnViewAction() {
		return mReturnViewAction;
	}

	public void closeView() {
		HSPUiLauncher.getInstance().closeView(this);
	}

	public void closeAllView() {
		HSPUiLauncher.getInstance().closeAllView();
	}
}
