// Stand-in for the platform SDK's HSPGame.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the platform, read from the games of the server state.
 */
public class HSPGame {
	public interface HSPLoadGamesCB {
		void onGamesLoad(List<HSPGame> games, HSPResult result);
	}

	public interface HSPDownloadGameIconCB {
		void onIconDownload(Bitmap icon, HSPResult result);
	}

	private final JSONObject mData;

	private HSPGame(JSONObject data) {
		mData = data;
	}

	/** The games known among gameNos, in the order asked; unknown numbers are left out. */
	public static void loadGames(final List<Integer> gameNos, final HSPLoadGamesCB cb) {
		post(() -> {
			List<HSPGame> games = new ArrayList<HSPGame>();
			for (Integer gameNo : gameNos) {
				if (game(gameNo) != null) {
					games.add(new HSPGame(game(gameNo)));
				} else if (gameNo != 0) {
					cb.onGamesLoad(null, fail(CODE_UNKNOWN, "unknown game " + gameNo));
					return;
				}
			}
			cb.onGamesLoad(games, ok());
		});
	}

	public static void loadGames(final int offset, final int count, final HSPLoadGamesCB cb) {
		post(() -> {
			List<HSPGame> games = new ArrayList<HSPGame>();
			JSONArray all = list(data, "games");
			for (int i = offset; i < all.size() && i < offset + count; i++) {
				games.add(new HSPGame((JSONObject) all.get(i)));
			}
			cb.onGamesLoad(games, ok());
		});
	}

	public int getGameNo() {
		return (int) num(mData, "gameNo");
	}

	public String getGameName() {
		return str(mData, "name");
	}

	public String getRedirectionURL() {
		return str(mData, "redirectionUrl");
	}

	public boolean isSupported() {
		return bool(mData, "supported", true);
	}

	/** Whether the game's package is installed on this device. */
	public boolean isInstalled() {
		if (str(mData, "packageName") == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(str(mData, "packageName"), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void launchApp(Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(str(mData, "packageName"));
		if (intent != null) {
			if (extras != null) {
				intent.putExtras(extras);
			}
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void launchStore(String referrer) {
		String url = "market://details?id=" + str(mData, "packageName") + (referrer != null ? "&referrer=" + referrer : "");
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void downloadGameIcon(final HSPDownloadGameIconCB cb) {
		post(() -> {
			Bitmap[] icon = new Bitmap[1];
			HSPResult result = fetchImage(str(mData, "iconUrl"), icon);
			cb.onIconDownload(icon[0], result);
		});
	}
}
