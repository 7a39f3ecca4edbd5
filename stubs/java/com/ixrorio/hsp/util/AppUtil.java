// Stand-in for the platform SDK's AppUtil.
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.core.HSPServer;

public final class AppUtil {
	private AppUtil() {
	}

	public static boolean isSmsSupport() {
		return ((TelephonyManager) HSPServer.context.getSystemService(Context.TELEPHONY_SERVICE)).isSmsCapable();
	}

	/** Opens the SMS composer with the body. */
	public static void launchSmsActivity(String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		start(intent);
	}

	public static void launchDefaultViewer(Uri uri) {
		start(new Intent(Intent.ACTION_VIEW, uri));
	}

	private static void start(Intent intent) {
		HSPServer.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
