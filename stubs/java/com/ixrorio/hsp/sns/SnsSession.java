// Stand-in helper for the platform SDK's SNS classes (HSPTwitter, HSPMe2day, HSPFacebook).
package com.ixrorio.hsp.sns;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.HSPResult;

import android.app.AlertDialog;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The signed-in member's session at one SNS, kept in the server state under sns.NAME.
 */
final class SnsSession {
	private SnsSession() {
	}

	static JSONObject sns(String name) {
		return obj(obj(data, "sns"), name);
	}

	/** Signs in with the data's account and links its ID to the member's profile. */
	@SuppressWarnings("unchecked")
	static HSPResult login(String name) {
		JSONObject account = (JSONObject) sns(name).get("account");
		if (account == null) {
			return fail(CODE_SNS_ACCOUNT, "no " + name + " account");
		}
		sns(name).put("loggedIn", true);
		obj(me(), "idp").put(name, str(account, "id"));
		return ok();
	}

	/** Signs out and unlinks the SNS ID from the member's profile. */
	@SuppressWarnings("unchecked")
	static HSPResult logout(String name) {
		sns(name).put("loggedIn", false);
		obj(me(), "idp").remove(name);
		return ok();
	}

	/** Asks before signing out, as the SDK does; Cancel answers 16389 (cancelled by the user). */
	static void confirmLogout(final String name, final Consumer<HSPResult> cb) {
		post(() -> new AlertDialog.Builder(context).setMessage("Disconnect " + name + "?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> cb.accept(logout(name)))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> cb.accept(fail(16389, "cancelled"))).show());
	}

	/** Success when signed in, else a failure with the SNS's code. */
	static HSPResult check(String name, int code) {
		return bool(sns(name), "loggedIn", false) ? ok() : fail(code, "not signed in to " + name);
	}

	/** The signed-in account as {id, nameKey: name}. */
	static Map<String, Object> account(String name, String nameKey) {
		JSONObject account = obj(sns(name), "account");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", account.get("id"));
		data.put(nameKey, str(account, "name"));
		return data;
	}

	/** The name of the SNS user id, or null when unknown. */
	static String userName(String name, String id) {
		if (id.equals(str(obj(sns(name), "account"), "id"))) {
			return str(obj(sns(name), "account"), "name");
		}
		return str(user(name, id), "name");
	}

	static Map<?, ?> user(String name, String id) {
		Map<?, ?> users = (Map<?, ?>) sns(name).get("users");
		return users == null ? null : (Map<?, ?>) users.get(id);
	}

	static List<?> friends(String name) {
		return list(sns(name), "friends");
	}

	/** Posts the message to the member's feed; the same message twice is refused with 403. */
	@SuppressWarnings("unchecked")
	static HSPResult feed(String name, String message, int code) {
		if (!check(name, code).isSuccess()) {
			return check(name, code);
		}
		JSONObject feed = new JSONObject();
		feed.put("sns", name);
		feed.put("message", message);
		if (list(data, "feeds").contains(feed)) {
			return fail(403, "duplicate message");
		}
		list(data, "feeds").add(feed);
		return ok();
	}
}
