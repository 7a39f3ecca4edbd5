/*
 * Reads the screen orientation and shows or hides the soft keyboard, always through the activity
 * that ResourceUtil holds, so every call needs HSPUiLauncher.initialize to have set that activity
 * first.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Orientation and soft keyboard of the module's activity.
 */
public final class DeviceController {
	private DeviceController() {
	}

	/**
	 * @return Configuration.ORIENTATION_*
	 */
	public static int getOrientation() {
		return ResourceUtil.getContext().getResources().getConfiguration().orientation;
	}

	public static void showKeyboard(EditText editText) {
		// SHOW_IMPLICIT asks for the keyboard as an implicit request, not one the user made
		// directly.
		getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard() {
		Activity activity = ResourceUtil.getActivity();
		// Uses the decor view's window token, so the keyboard is hidden for the whole window
		// whichever field has focus.
		getInputMethodManager().hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	private static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) ResourceUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
