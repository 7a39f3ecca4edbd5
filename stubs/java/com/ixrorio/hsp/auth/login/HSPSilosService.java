// Stand-in for the platform SDK's HSPSilosService.
package com.ixrorio.hsp.auth.login;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.auth.OAuthInfo;

/**
 * The sign-in of the member: its linked Ixrorio ID (none for a guest).
 */
public final class HSPSilosService {
	private HSPSilosService() {
	}

	public static OAuthInfo getOAuthInfo() {
		return new OAuthInfo(str(me(), "ixrorioId"));
	}

	public static String getMemberIDPUserID() {
		return str(me(), "ixrorioId");
	}
}
