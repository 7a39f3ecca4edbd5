// Stand-in for the platform SDK's HSPThreadPoolManager.
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread.
 */
public final class HSPThreadPoolManager {
	private static final ExecutorService sPool = Executors.newCachedThreadPool();

	private HSPThreadPoolManager() {
	}

	public static void execute(Runnable runnable) {
		sPool.execute(runnable);
	}
}
