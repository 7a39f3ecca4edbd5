package jp.co.ixrorio.sjpirate;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's activity: the engine itself is not here. It takes the engine's
 * callbacks (AHRProcessRequestComplete) and lets a caller wait for them.
 */
public class StartActivity extends Activity {
	private static final List<int[]> sCompletedRequests = new ArrayList<int[]>();

	/** Where the engine learns that HTTP request index ended. */
	public static void AHRProcessRequestComplete(int index, boolean ok) {
		Logger.LogOut("AHRProcessRequestComplete index:" + index + " ok:" + ok);
		synchronized (sCompletedRequests) {
			sCompletedRequests.add(new int[] { index, ok ? 1 : 0 });
			sCompletedRequests.notifyAll();
		}
	}

	/**
	 * Waits up to timeoutMillis for request index to end, then returns every result it ended with.
	 */
	public static List<Boolean> awaitRequestComplete(int index, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (sCompletedRequests) {
			List<Boolean> results = new ArrayList<Boolean>();
			while (true) {
				results.clear();
				for (int[] request : sCompletedRequests) {
					if (request[0] == index) {
						results.add(request[1] == 1);
					}
				}
				long left = end - System.currentTimeMillis();
				if (!results.isEmpty() || left <= 0) {
					return results;
				}
				sCompletedRequests.wait(left);
			}
		}
	}
}
