// Stand-in for the platform SDK's HSPSocial.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.util.PhoneNumberUtil;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in member's relations (following, blocking, followers) and recommendations.
 */
public class HSPSocial {
	public interface HSPFollowMembersCB {
		void onMembersFollow(List<Long> memberNos, HSPResult result);
	}

	public interface HSPBlockMembersCB {
		void onMembersBlock(List<Long> memberNos, HSPResult result);
	}

	public interface HSPUnblockMembersCB {
		void onMembersUnblock(HSPResult result);
	}

	public interface HSPQueryFollowingMemberCountCB {
		void onMemberCountReceive(int count, HSPResult result);
	}

	public interface HSPQueryBlockingMemberCountCB {
		void onMemberCountReceive(int count, HSPResult result);
	}

	public interface HSPQueryFollowingMembersCB {
		void onMembersReceive(List<Long> memberNos, HSPResult result);
	}

	public interface HSPQueryBlockingMembersCB {
		void onMembersReceive(List<Long> memberNos, HSPResult result);
	}

	public interface HSPQueryFollowersCB {
		void onMembersReceive(List<Long> memberNos, HSPResult result);
	}

	public interface HSPQueryMembersRecommendedCB {
		void onMembersReceive(List<Long> memberNos, HSPResult result);
	}

	public interface HSPQueryMembersWithNicknameCB {
		void onMembersReceive(List<Long> memberNos, HSPResult result);
	}

	public interface HSPQueryMembersWithPhoneNoCB {
		void onMembersReceive(Map<String, Long> memberNos, HSPResult result);
	}

	public interface HSPQueryFollowingMemberIDsCB {
		void onMemberIDsReceive(List<Long> memberNos, List<String> idpIds, HSPResult result);
	}

	public interface HSPSendRecommendingSMSCB {
		void onSMSSend(HSPResult result);
	}

	public interface HSPSendRecommendingEmailCB {
		void onEmailSend(HSPResult result);
	}

	private static long myNo() {
		return HSPCore.getInstance().getMemberNo();
	}

	/** The unknown one among memberNos, or null. */
	private static Long unknown(List<Long> memberNos) {
		for (Long memberNo : memberNos) {
			if (member(memberNo) == null) {
				return memberNo;
			}
		}
		return null;
	}

	private static List<Long> page(List<Long> memberNos, int offset, int count) {
		return new ArrayList<Long>(memberNos.subList(Math.min(offset, memberNos.size()), Math.min(offset + count, memberNos.size())));
	}

	/** Adds the members to the following list, taking them out of the blocking list. */
	public static void followMembers(final List<Long> memberNos, final HSPFollowMembersCB cb) {
		post(() -> {
			if (unknown(memberNos) != null) {
				cb.onMembersFollow(new ArrayList<Long>(), HSPProfile.unknownMember(unknown(memberNos)));
				return;
			}
			for (Long memberNo : memberNos) {
				blocking(myNo()).remove(memberNo);
				if (!following(myNo()).contains(memberNo)) {
					following(myNo()).add(memberNo);
				}
			}
			cb.onMembersFollow(new ArrayList<Long>(memberNos), ok());
		});
	}

	/** Moves the members to the blocking list, out of the following list. */
	public static void blockMembers(final List<Long> memberNos, final HSPBlockMembersCB cb) {
		post(() -> {
			if (unknown(memberNos) != null) {
				cb.onMembersBlock(new ArrayList<Long>(), HSPProfile.unknownMember(unknown(memberNos)));
				return;
			}
			for (Long memberNo : memberNos) {
				following(myNo()).remove(memberNo);
				if (!blocking(myNo()).contains(memberNo)) {
					blocking(myNo()).add(memberNo);
				}
			}
			cb.onMembersBlock(new ArrayList<Long>(memberNos), ok());
		});
	}

	public static void unblockMembers(final List<Long> memberNos, final HSPUnblockMembersCB cb) {
		post(() -> {
			blocking(myNo()).removeAll(memberNos);
			cb.onMembersUnblock(ok());
		});
	}

	public static void queryFollowingMemberCount(final HSPQueryFollowingMemberCountCB cb) {
		post(() -> cb.onMemberCountReceive(following(myNo()).size(), ok()));
	}

	public static void queryBlockingMemberCount(final HSPQueryBlockingMemberCountCB cb) {
		post(() -> cb.onMemberCountReceive(blocking(myNo()).size(), ok()));
	}

	public static void queryFollowingMembers(final int offset, final int count, final HSPQueryFollowingMembersCB cb) {
		post(() -> cb.onMembersReceive(page(following(myNo()), offset, count), ok()));
	}

	public static void queryBlockingMembers(final int offset, final int count, final HSPQueryBlockingMembersCB cb) {
		post(() -> cb.onMembersReceive(page(blocking(myNo()), offset, count), ok()));
	}

	/** The members who follow the signed-in member. */
	public static void queryFollowers(final int offset, final int count, final HSPQueryFollowersCB cb) {
		post(() -> {
			List<Long> followers = new ArrayList<Long>();
			for (Object member : list(data, "members")) {
				if (list((JSONObject) member, "following").contains(myNo())) {
					followers.add(num((JSONObject) member, "memberNo"));
				}
			}
			cb.onMembersReceive(page(followers, offset, count), ok());
		});
	}

	/** Members who played the game and whom the signed-in member neither follows nor blocks. */
	public static void queryMembersRecommended(final int gameNo, final int offset, final int count, final HSPQueryMembersRecommendedCB cb) {
		post(() -> {
			List<Long> recommended = new ArrayList<Long>();
			for (Object o : list(data, "members")) {
				Long memberNo = num((JSONObject) o, "memberNo");
				boolean played = false;
				for (Object log : list((JSONObject) o, "gameLogs")) {
					played |= num((JSONObject) log, "gameNo") == gameNo;
				}
				if (played && memberNo != myNo() && bool((JSONObject) o, "valid", true)
						&& !following(myNo()).contains(memberNo) && !blocking(myNo()).contains(memberNo)) {
					recommended.add(memberNo);
				}
			}
			cb.onMembersReceive(page(recommended, offset, count), ok());
		});
	}

	/** Other members whose nickname contains the text, ignoring case. */
	public static void queryMembersWithNickname(final String nickname, final int offset, final int count, final HSPQueryMembersWithNicknameCB cb) {
		post(() -> {
			List<Long> found = new ArrayList<Long>();
			for (Object member : list(data, "members")) {
				String name = str((JSONObject) member, "nickname");
				if (name != null && name.toLowerCase().contains(nickname.toLowerCase()) && num((JSONObject) member, "memberNo") != myNo()) {
					found.add(num((JSONObject) member, "memberNo"));
				}
			}
			cb.onMembersReceive(page(found, offset, count), ok());
		});
	}

	/** Each given phone number that a member registered, to that member (memberNos is not used). */
	public static void queryMembersWithPhoneNo(final List<String> phoneNos, final List<Long> memberNos, final HSPQueryMembersWithPhoneNoCB cb) {
		post(() -> {
			Map<String, Long> found = new HashMap<String, Long>();
			for (String phoneNo : phoneNos) {
				for (Object member : list(data, "members")) {
					String registered = str((JSONObject) member, "phoneNo");
					if (phoneNo != null && registered != null && HSPDetailedProfile.digits(phoneNo).equals(HSPDetailedProfile.digits(registered))) {
						found.put(phoneNo, num((JSONObject) member, "memberNo"));
					}
				}
			}
			cb.onMembersReceive(found, ok());
		});
	}

	/** The followed members with their ID at the SNS (null when they have none). */
	public static void queryFollowingMemberIDs(final HSPDetailedProfile.HSPIDPCode code, final int offset, final int count, final HSPQueryFollowingMemberIDsCB cb) {
		post(() -> {
			List<Long> memberNos = page(following(myNo()), offset, count);
			List<String> idpIds = new ArrayList<String>();
			for (Long memberNo : memberNos) {
				idpIds.add(str(obj(member(memberNo), "idp"), key(code)));
			}
			cb.onMemberIDsReceive(memberNos, idpIds, ok());
		});
	}

	public static void sendRecommendingSMS(final String from, final String to, final String name, final HSPSendRecommendingSMSCB cb) {
		post(() -> cb.onSMSSend(to != null && PhoneNumberUtil.checkPhoneNumberLength(to) ? send("sms", from, to, name) : fail(CODE_WRONG_INPUT, "wrong phone number " + to)));
	}

	public static void sendRecommendingEmail(final String from, final String to, final HSPSendRecommendingEmailCB cb) {
		post(() -> cb.onEmailSend(to != null && to.contains("@") ? send("email", from, to, null) : fail(CODE_WRONG_INPUT, "wrong email " + to)));
	}

	/** Records a sent recommendation unless the data's recommendLimit of its kind is reached. */
	@SuppressWarnings("unchecked")
	private static HSPResult send(String type, String from, String to, String name) {
		int sent = 0;
		for (Object o : list(data, "sent")) {
			sent += type.equals(str((JSONObject) o, "type")) ? 1 : 0;
		}
		long limit = num(obj(data, "config"), "recommendLimit");
		if (limit > 0 && sent >= limit) {
			return fail(CODE_EXCEEDED, "too many recommendations");
		}
		JSONObject record = new JSONObject();
		record.put("type", type);
		record.put("from", from);
		record.put("to", to);
		record.put("name", name);
		record.put("gameNo", (long) HSPCore.getInstance().getGameNo());
		list(data, "sent").add(record);
		return ok();
	}
}
