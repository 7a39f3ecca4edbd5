// Stand-in for the platform SDK's TimestampUtil.
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.core.HSPServer;

public final class TimestampUtil {
	private TimestampUtil() {
	}

	/** Marks the notices as seen now, so none counts as new any more. */
	@SuppressWarnings("unchecked")
	public static void saveNoticeTimestamp() {
		HSPServer.obj(HSPServer.data, "unread").put("notices", 0L);
	}
}
