// Stand-in for the platform SDK's HSPMe2day.
package com.ixrorio.hsp.sns;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.HSPResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in member's me2day session. Without a sign-in, requests fail with code 1007.
 */
public class HSPMe2day {
	private static final String NAME = "me2day";
	private static final int NOT_SIGNED_IN = 1007;

	public interface HSPMe2dayLoginCB {
		void onLogin(HSPResult result);
	}

	public interface HSPMe2dayLogoutCB {
		void onLogout(HSPResult result);
	}

	public interface HSPMe2dayVerifyAuthenticationCB {
		void onAuthenticationVerify(Map<String, Object> myData, HSPResult result);
	}

	public interface HSPMe2dayRequestUserNameCB {
		void onUserNameReceive(String nickname, HSPResult result);
	}

	public interface HSPMe2dayRequestFriendInfosCB {
		void onFriendInfosReceive(List<String> ids, List<String> names, List<String> imageUrls, HSPResult result);
	}

	public interface HSPMe2dayFeedCB {
		void onFeed(HSPResult result);
	}

	public static void login(boolean showUi, final HSPMe2dayLoginCB cb) {
		post(() -> cb.onLogin(SnsSession.login(NAME)));
	}

	public static void logout(final HSPMe2dayLogoutCB cb) {
		SnsSession.confirmLogout(NAME, cb::onLogout);
	}

	/** The signed-in account as {id, nickname}. */
	public static void verifyAuthentication(final HSPMe2dayVerifyAuthenticationCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			cb.onAuthenticationVerify(result.isSuccess() ? SnsSession.account(NAME, "nickname") : null, result);
		});
	}

	public static void requestUserName(final String id, final HSPMe2dayRequestUserNameCB cb) {
		post(() -> {
			String name = SnsSession.userName(NAME, id);
			cb.onUserNameReceive(name, name != null ? ok() : fail(CODE_UNKNOWN, "unknown me2day user " + id));
		});
	}

	/** A page of the signed-in account's friends: IDs, names and image URLs. */
	public static void requestFriendInfos(final int offset, final int count, final HSPMe2dayRequestFriendInfosCB cb) {
		post(() -> {
			HSPResult result = SnsSession.check(NAME, NOT_SIGNED_IN);
			List<String> ids = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<String> imageUrls = new ArrayList<String>();
			List<?> friends = result.isSuccess() ? SnsSession.friends(NAME) : new ArrayList<Object>();
			for (int i = offset; i < friends.size() && i < offset + count; i++) {
				String id = friends.get(i).toString();
				ids.add(id);
				names.add(str(SnsSession.user(NAME, id), "name"));
				imageUrls.add(str(SnsSession.user(NAME, id), "imageUrl"));
			}
			cb.onFriendInfosReceive(ids, names, imageUrls, result);
		});
	}

	public static void feed(boolean withImage, final String message, final HSPMe2dayFeedCB cb) {
		post(() -> cb.onFeed(SnsSession.feed(NAME, message, NOT_SIGNED_IN)));
	}
}
