// Stand-in for the platform SDK's HSPFacebook.
package com.ixrorio.hsp.sns;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.HSPResult;

import java.util.Map;

/**
 * The signed-in member's Facebook session. Without a sign-in, requests fail with code 401.
 */
public class HSPFacebook {
	private static final String NAME = "facebook";
	private static final int NOT_SIGNED_IN = 401;

	public interface HSPFacebookLoginCB {
		void onLogin(HSPResult result);
	}

	public interface HSPFacebookLogoutCB {
		void onLogout(HSPResult result);
	}

	public interface HSPFacebookVerifyAuthenticationCB {
		void onAuthenticationVerify(Map<String, Object> myData, HSPResult result);
	}

	public interface HSPFacebookRequestUserNameCB {
		void onUserNameReceive(String name, HSPResult result);
	}

	public static void login(boolean showUi, final HSPFacebookLoginCB cb) {
		post(() -> cb.onLogin(SnsSession.login(NAME)));
	}

	public static void logout(final HSPFacebookLogoutCB cb) {
		SnsSession.confirmLogout(NAME, cb::onLogout);
	}

	/** The signed-in account as {id, name}. */
	public static void verifyAuthentication(final HSPFacebookVerifyAuthenticationCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			cb.onAuthenticationVerify(result.isSuccess() ? SnsSession.account(NAME, "name") : null, result);
		});
	}

	public static void requestUserName(final String id, final HSPFacebookRequestUserNameCB cb) {
		post(() -> {
			String name = SnsSession.userName(NAME, id);
			cb.onUserNameReceive(name, name != null ? ok() : fail(CODE_UNKNOWN, "unknown facebook user " + id));
		});
	}
}
