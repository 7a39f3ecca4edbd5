// Stand-in for the platform SDK's HSPResultUtil.
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;

public final class HSPResultUtil {
	private HSPResultUtil() {
	}

	/** Alerts the failure as "detail (code)". */
	public static void showErrorAlertDialog(HSPResult result) {
		DialogManager.showAlertDialogWithOkButton(result.getDetail() + " (" + result.getCode() + ")", null);
	}
}
