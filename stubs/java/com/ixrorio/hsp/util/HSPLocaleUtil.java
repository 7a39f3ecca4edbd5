// Stand-in for the platform SDK's HSPLocaleUtil.
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.core.HSPServer;

/**
 * The service locale of the server: "korea", "japan" or "global".
 */
public final class HSPLocaleUtil {
	private HSPLocaleUtil() {
	}

	private static boolean is(String locale) {
		return locale.equalsIgnoreCase(HSPServer.str(HSPServer.data, "locale"));
	}

	public static boolean isKorea() {
		return is("korea");
	}

	public static boolean isJapan() {
		return is("japan");
	}

	public static boolean isGlobal() {
		return is("global");
	}
}
