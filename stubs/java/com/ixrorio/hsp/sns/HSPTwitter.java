// Stand-in for the platform SDK's HSPTwitter.
package com.ixrorio.hsp.sns;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.HSPResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in member's Twitter session. Without a sign-in, requests fail with code 401.
 */
public class HSPTwitter {
	private static final String NAME = "twitter";
	private static final int NOT_SIGNED_IN = 401;

	public interface HSPTwitterLoginCB {
		void onLogin(HSPResult result);
	}

	public interface HSPTwitterLogoutCB {
		void onLogout(HSPResult result);
	}

	public interface HSPTwitterVerifyAuthenticationCB {
		void onAuthenticationVerify(Map<String, Object> myData, HSPResult result);
	}

	public interface HSPTwitterRequestUserNameCB {
		void onUserNameReceive(String screenName, HSPResult result);
	}

	public interface HSPTwitterRequestFriendListCB {
		void onFriendListReceive(List<Long> friendIds, HSPResult result);
	}

	public interface HSPTwitterRequestFriendInfosCB {
		void onFriendInfosReceive(List<Long> ids, List<String> names, List<String> imageUrls, HSPResult result);
	}

	public interface HSPTwitterFeedCB {
		void onFeed(HSPResult result);
	}

	public static void login(boolean showUi, final HSPTwitterLoginCB cb) {
		post(() -> cb.onLogin(SnsSession.login(NAME)));
	}

	public static void logout(final HSPTwitterLogoutCB cb) {
		SnsSession.confirmLogout(NAME, cb::onLogout);
	}

	/** The signed-in account as {id, screen_name}. */
	public static void verifyAuthentication(final HSPTwitterVerifyAuthenticationCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			cb.onAuthenticationVerify(result.isSuccess() ? SnsSession.account(NAME, "screen_name") : null, result);
		});
	}

	public static void requestUserName(final String id, final HSPTwitterRequestUserNameCB cb) {
		post(() -> {
			String name = SnsSession.userName(NAME, id);
			cb.onUserNameReceive(name, name != null ? ok() : fail(CODE_UNKNOWN, "unknown twitter user " + id));
		});
	}

	/** The friend IDs of the signed-in account. */
	public static void requestFriendList(final String id, final HSPTwitterRequestFriendListCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			if (result.isSuccess() && !str(SnsSession.account(NAME, "name"), "id").equals(id)) {
				result = fail(404, "unknown twitter user " + id);
			}
			List<Long> friends = new ArrayList<Long>();
			if (result.isSuccess()) {
				for (Object friend : SnsSession.friends(NAME)) {
					friends.add(((Number) friend).longValue());
				}
			}
			cb.onFriendListReceive(friends, result);
		});
	}

	/** Names and image URLs of the users, in the order of ids (null for an unknown user). */
	public static void requestFriendInfos(final List<Long> ids, final HSPTwitterRequestFriendInfosCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			List<String> names = new ArrayList<String>();
			List<String> imageUrls = new ArrayList<String>();
			for (Long id : ids) {
				names.add(str(SnsSession.user(NAME, id.toString()), "name"));
				imageUrls.add(str(SnsSession.user(NAME, id.toString()), "imageUrl"));
			}
			cb.onFriendInfosReceive(new ArrayList<Long>(ids), names, imageUrls, result);
		});
	}

	public static void feed(boolean withImage, final String message, final HSPTwitterFeedCB cb) {
		post(() -> cb.onFeed(SnsSession.feed(NAME, message, NOT_SIGNED_IN)));
	}
}
