/*
 * Reacts to a game picked in the UI by showing a confirm dialog whose OK action depends on the
 * game's state. An unsupported game opens its redirection URL in the default viewer. The currently
 * running game closes all views to return to play. An installed game is launched, and otherwise
 * its store page opens. The cancel action is null in every branch, so cancelling only dismisses
 * the dialog.
 */
package com.ixrorio.hsp.ui.util;

import android.content.DialogInterface;
import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;

public final class GameSelectUtil {
	private static final String TAG = "GameSelectUtil";
	private GameSelectUtil() {
	}

	public static void onSelectGame(final HSPGame game) {
		Log.d(TAG, "onSelectGame: " + game.getGameNo() + "::" + game.getGameName() + "::" + game.getRedirectionURL());
		if(game.isSupported()) {
			// Checked before isInstalled, so the running game, which is also installed, returns to
			// play instead of being launched again.
			if(game.getGameNo() == HSPCore.getInstance().getGameNo()) {
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.backtogame"),
		    			new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HSPUiLauncher.getInstance().closeAllView();
							}
		    			}, null);
				
			} else if(game.isInstalled()) {
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gameinstalled"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								game.launchApp(null);
							}
				
						}, null);	
			} else {
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gamenotinstalled"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								game.launchStore(null);				
							}
						}
						, null);
			}
		} else {
			DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gamenotsupport"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The redirection URL is parsed only when OK is pressed.
							Uri uri = Uri.parse(game.getRedirectionURL());
							AppUtil.launchDefaultViewer(uri);
						}
			}, null);
		}
	}
}
