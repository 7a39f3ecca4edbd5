// Stand-in for the platform SDK's HSPCore.
package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.core.HSPServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Date;

/**
 * The signed-in session: member, running game, state and account requests.
 */
public class HSPCore {
	public interface HSPRequestMappingToAccountCB {
		void onIdpIDMap(HSPResult result);
	}

	public interface HSPResetAccountCB {
		void onAccountReset(HSPResult result);
	}

	public interface HSPLogoutCB {
		void onLogout(HSPResult result);
	}

	public static class ServiceProperties {
		public int getMaxRankingSize() {
			return (int) HSPServer.num(HSPServer.obj(HSPServer.data, "config"), "maxRankingSize");
		}
	}

	public static class Configuration {
		public boolean isUsePush() {
			return HSPServer.bool(HSPServer.obj(HSPServer.data, "config"), "usePush", false);
		}
	}

	private static final HSPCore sInstance = new HSPCore();

	private HSPState mState = HSPState.HSP_STATE_ONLINE;

	private HSPCore() {
	}

	/**
	 * Stand-in only: loads the server state afresh from the file named by the system property
	 * "hsp.data" (else "stubs/hsp-server.json") and resets the session.
	 */
	public static void initialize(Context context) {
		HSPServer.context = context;
		HSPServer.loadFile(System.getProperty("hsp.data", "stubs/hsp-server.json"));
		sInstance.mState = HSPState.HSP_STATE_ONLINE;
	}

	public static HSPCore getInstance() {
		return sInstance;
	}

	public int getGameNo() {
		return (int) HSPServer.num(HSPServer.obj(HSPServer.data, "session"), "gameNo");
	}

	public long getMemberNo() {
		return HSPServer.num(HSPServer.obj(HSPServer.data, "session"), "memberNo");
	}

	public HSPState getState() {
		return mState;
	}

	public ServiceProperties getServiceProperties() {
		return new ServiceProperties();
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}

	public void requestMappingToAccount(HSPRequestMappingToAccountCB cb) {
		mapAccount("ixrorio", cb);
	}

	public void requestMappingToAccount(HSPMappingType type, HSPRequestMappingToAccountCB cb) {
		mapAccount(HSPServer.key(type), cb);
	}

	/** Links the account that the data names for this kind to the signed-in member. */
	@SuppressWarnings("unchecked")
	private void mapAccount(final String kind, final HSPRequestMappingToAccountCB cb) {
		HSPServer.post(() -> {
			String account = HSPServer.str(HSPServer.obj(HSPServer.data, "mappingAccounts"), kind);
			if (account == null) {
				cb.onIdpIDMap(HSPServer.fail(HSPServer.CODE_UNKNOWN, "no " + kind + " account to map"));
				return;
			}
			HSPServer.me().put("ixrorioId", account);
			cb.onIdpIDMap(HSPServer.ok());
		});
	}

	/** Gives the signed-in member a fresh account: a new member number and nothing else carried over. */
	@SuppressWarnings("unchecked")
	public void resetAccount(final HSPResetAccountCB cb) {
		HSPServer.post(() -> {
			JSONArray members = HSPServer.list(HSPServer.data, "members");
			long memberNo = 0;
			for (Object m : members) {
				memberNo = Math.max(memberNo, HSPServer.num((JSONObject) m, "memberNo"));
			}
			memberNo++;
			String now = HSPServer.format(new Date());
			JSONObject log = new JSONObject();
			log.put("gameNo", (long) getGameNo());
			log.put("first", now);
			log.put("last", now);
			JSONObject member = new JSONObject();
			member.put("memberNo", memberNo);
			member.put("nickname", Long.toString(memberNo));
			member.put("currentGameNo", (long) getGameNo());
			member.put("recentGameNo", (long) getGameNo());
			member.put("lastLogin", now);
			HSPServer.list(member, "gameLogs").add(log);
			members.add(member);
			HSPServer.obj(HSPServer.data, "session").put("memberNo", memberNo);
			cb.onAccountReset(HSPServer.ok());
		});
	}

	public void logout(final HSPLogoutCB cb) {
		HSPServer.post(() -> {
			// Only the state flag goes offline in this stub, and the session's member and game
			// numbers stay readable, unlike the platform SDK, whose logout ends the signed-in
			// session.
			mState = HSPState.HSP_STATE_OFFLINE;
			cb.onLogout(HSPServer.ok());
		});
	}
}
