package jp.co.ixrorio.sjpirate;

import android.util.Log;

/**
 * Stand-in for the engine's Java logger: hands its messages on to android.util.Log.
 */
public class Logger {
	private static final String TAG = "UE3";

	public static void LogOut(String message) {
		Log.d(TAG, message);
	}

	public static void ReportException(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
