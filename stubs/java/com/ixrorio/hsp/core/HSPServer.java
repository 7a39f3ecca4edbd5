// Stand-in for the platform SDK's server: the in-memory state that every stand-in request reads and changes.
package com.ixrorio.hsp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.HttpUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * State of the stand-in server. HSPCore.initialize(Context) loads it from the JSON file named by
 * the system property "hsp.data" (else "stubs/hsp-server.json"); {@link #load(String)} loads it
 * from a string. The parsed document is the state: requests change it in place, and tests read it
 * through {@link #data} or the helpers below. Every key is optional except session.
 * <pre>
 * locale         "korea" | "japan" | "global" (drives HSPLocaleUtil)
 * config         {usePush, maxRankingSize, filteredWords:[word], nicknameMaxBytes (21),
 *                 todayWordsMaxBytes (30), recommendLimit (per kind; none = unlimited)}
 * session        {memberNo, gameNo}: the signed-in member and the running game
 * members        [{memberNo, nickname, todayWords, phoneNo, ixrorioId, gender: male|female,
 *                 genderExposed, birthDate, ageExposed, imageUrl, thumbnailUrl, onlineExposed,
 *                 pushEnabled, currentGameNo (0 = offline), recentGameNo, lastLogin, valid, useAddressBook,
 *                 following:[memberNo], blocking:[memberNo], idp:{twitter|me2day|facebook: id},
 *                 idpHidden:[twitter|me2day|facebook], punishments:{todaywords|profileimage: {count, end}},
 *                 gameUserData:[...], gameLogs:[{gameNo, first, last}]}]
 * games          [{gameNo, name, redirectionUrl, iconUrl, packageName, supported,
 *                 rankings:[{factor, name, unit, periods:[daily|weekly|monthly|total],
 *                            scores:{period: {memberNo: score}}}], repRanking:{factor, period},
 *                 achievements:[{title, detail, score, iconUrl, unachievedIconUrl, achievedBy:[memberNo]}]}]
 * unread         {messages, notices}
 * contacts       [{name, phone, emails:[address], sortId (sort and group key; else the name)}]
 *                (the device address book)
 * sns            {twitter|me2day|facebook: {loggedIn, account:{id, name}, friends:[id], users:{id: {name, imageUrl}}}}
 * simOperators   {"MCCMNC": operator name}
 * mappingAccounts {ixrorio: id, email: address} (what requestMappingToAccount links)
 * </pre>
 * Dates are "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". The exposure flags, supported and valid default
 * to true, pushEnabled too; loggedIn and useAddressBook to false. Requests add sent:[{type: sms|email,
 * from, to, name, gameNo}], feeds:[{sns, message}] and certification:{no, phoneNo, email} (the
 * number last issued).
 * A score's grade is its place among the scores of its ranking and period (1 = best); a member
 * without a score gets grade {@link #NO_GRADE}.
 */
public final class HSPServer {
	/** Grade of a member who has no score in a ranking and period: outside the 1-based grades. */
	public static final int NO_GRADE = 0;
	public static final int CODE_UNKNOWN = 131073;
	public static final int CODE_NETWORK = 61441;
	public static final int CODE_WRONG_INPUT = 61444;
	public static final int CODE_CERTIFICATION = 61445;
	public static final int CODE_EXCEEDED = 196612;
	public static final int CODE_SNS_ACCOUNT = 16388;

	public static JSONObject data;
	public static Context context;
	public static final List<HSPMessage.HSPReceiveMessageListener> messageListeners = new ArrayList<HSPMessage.HSPReceiveMessageListener>();

	private HSPServer() {
	}

	public static void loadFile(String path) {
		try {
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				load((JSONObject) JSONValue.parseWithException(reader));
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot load stand-in data " + path, e);
		}
	}

	public static void load(String json) {
		load((JSONObject) JSONValue.parse(json));
	}

	private static void load(JSONObject json) {
		data = json;
		messageListeners.clear();
	}

	public static JSONObject me() {
		return member(num(obj(data, "session"), "memberNo"));
	}

	public static JSONObject member(long memberNo) {
		return find("members", "memberNo", memberNo);
	}

	public static JSONObject game(long gameNo) {
		return find("games", "gameNo", gameNo);
	}

	private static JSONObject find(String listKey, String key, long no) {
		for (Object o : list(data, listKey)) {
			if (num((JSONObject) o, key) == no) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The following list of the member, as held (members are Long). */
	@SuppressWarnings("unchecked")
	public static List<Long> following(long memberNo) {
		return list(member(memberNo), "following");
	}

	@SuppressWarnings("unchecked")
	public static List<Long> blocking(long memberNo) {
		return list(member(memberNo), "blocking");
	}

	/** Tells the message listeners that a message arrived, and counts it as unread. */
	@SuppressWarnings("unchecked")
	public static void receiveMessage() {
		obj(data, "unread").put("messages", num(obj(data, "unread"), "messages") + 1);
		post(new Runnable() {
			public void run() {
				for (HSPMessage.HSPReceiveMessageListener listener : new ArrayList<HSPMessage.HSPReceiveMessageListener>(messageListeners)) {
					listener.onMessageReceive(new HSPMessage());
				}
			}
		});
	}

	/** The child object under key, added when missing. */
	@SuppressWarnings("unchecked")
	public static JSONObject obj(Map o, String key) {
		Object v = o.get(key);
		if (!(v instanceof JSONObject)) {
			v = new JSONObject();
			o.put(key, v);
		}
		return (JSONObject) v;
	}

	/** The child array under key, added when missing. */
	@SuppressWarnings("unchecked")
	public static JSONArray list(Map o, String key) {
		Object v = o.get(key);
		if (!(v instanceof JSONArray)) {
			v = new JSONArray();
			o.put(key, v);
		}
		return (JSONArray) v;
	}

	public static long num(Map o, String key) {
		Object v = o == null ? null : o.get(key);
		return v instanceof Number ? ((Number) v).longValue() : v instanceof String ? Long.parseLong((String) v) : 0;
	}

	public static String str(Map o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? null : v.toString();
	}

	public static boolean bool(Map o, String key, boolean def) {
		Object v = o == null ? null : o.get(key);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public static Date date(Object v) {
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		if (v == null) {
			return null;
		}
		String s = v.toString();
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad date " + s, e);
		}
	}

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** The lowercase last part of an SDK constant: HSP_IDP_TWITTER gives "twitter". */
	public static String key(Enum<?> e) {
		String name = e.name();
		return name.substring(name.lastIndexOf('_') + 1).toLowerCase();
	}

	/** Runs r on the main looper, as a network answer arrives. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static HSPResult ok() {
		return HSPResult.getResult("success", 0);
	}

	public static HSPResult fail(int code, String detail) {
		return HSPResult.getResult(detail, code);
	}

	/** Fetches an image: no URL gives no image, an http(s) URL is fetched, anything else fails. */
	public static HSPResult fetchImage(String url, Bitmap[] image) {
		if (url == null || url.length() == 0) {
			return ok();
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return fail(CODE_NETWORK, "cannot fetch " + url);
		}
		HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(url, null, HttpUtil.ResponseType.BITMAP);
		if (result == null) {
			return fail(CODE_NETWORK, "cannot fetch " + url);
		}
		image[0] = (Bitmap) result.getContent();
		return ok();
	}
}
