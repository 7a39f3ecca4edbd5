package jp.co.ixrorio.sjpirate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixrorio.sjpirate.view.TextFieldScreenLayout;

/**
 * Stand-in for the game's activity: the engine itself is not here. It shows an empty game view,
 * hands itself to the platform UI's init, opens the action in its intent's "uri" extra
 * ("profile.myprofile" when there is none), and takes the engine's callbacks
 * (AHRProcessRequestComplete), letting a caller wait for them.
 */
public class StartActivity extends Activity {
	private static final List<int[]> sCompletedRequests = new ArrayList<int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextFieldScreenLayout gameView = new TextFieldScreenLayout(this);
		gameView.setActivity(this);
		setContentView(gameView);

		HSPCore.initialize(this);
		HSPUiLauncher.getInstance().initialize(this);
		String action = getIntent().getStringExtra("uri");
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(action != null ? action : "profile.myprofile"));
	}

	@Override
	public void onBackPressed() {
		if (!HSPUiLauncher.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		HSPUiLauncher.getInstance().onRotate(newConfig.orientation);
	}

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
