package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Alerts and the progress dialog of the module. The progress dialog is counted: it shows from the
 * first showProgressDialog until as many closeProgressDialog calls have come, or until an alert or
 * a new screen ends the wait.
 */
public final class DialogManager {
	private static ProgressDialog sProgressDialog;
	private static int sProgressCount;

	private DialogManager() {
	}

	static void clear() {
		sProgressDialog = null;
		sProgressCount = 0;
	}

	/** Ends the wait whatever the count: the screens leave it to an alert or a new screen. */
	static void endProgressDialog() {
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
		}
		clear();
	}

	public static void showProgressDialog() {
		if (sProgressCount++ == 0) {
			sProgressDialog = ProgressDialog.show(ResourceUtil.getActivity(), null, null, true, false);
		}
	}

	public static void closeProgressDialog() {
		if (sProgressCount > 0 && --sProgressCount == 0) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	public static void showAlertDialogWithOkButton(String message, DialogInterface.OnClickListener listener) {
		showAlertDialog(new AlertDialog.Builder(ResourceUtil.getActivity()).setMessage(message)
				.setPositiveButton(ResourceUtil.getString("hsp.common.alert.positive.button"), listener));
	}

	public static void showAlertDialogWithOkCancelButton(String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showAlertDialogWithOkCancelButton(message, ResourceUtil.getString("hsp.common.alert.positive.button"),
				okListener, ResourceUtil.getString("hsp.common.alert.negative.button"), cancelListener);
	}

	public static void showAlertDialogWithOkCancelButton(String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
		showAlertDialog(new AlertDialog.Builder(ResourceUtil.getActivity()).setMessage(message)
				.setPositiveButton(okText != null ? okText : ResourceUtil.getString("hsp.common.alert.positive.button"),
						okListener).setNegativeButton(cancelText, cancelListener));
	}

	public static void showAlertDialog(AlertDialog.Builder builder) {
		endProgressDialog();
		builder.show();
	}
}
