// Stand-in for the platform SDK's HSPMyProfile.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.util.PhoneNumberUtil;
import com.ixrorio.hsp.util.StringUtil;

import org.json.simple.JSONObject;

import java.util.Random;
import java.util.function.Consumer;

/**
 * The signed-in member's own profile and the requests that change it.
 */
public class HSPMyProfile extends HSPProfile {
	public interface HSPLoadMyProfileCB {
		void onMyProfileLoad(HSPMyProfile profile, HSPResult result);
	}

	public interface HSPReportNicknameCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportTodayWordsCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportPhoneNoCB {
		void onReport(HSPResult result);
	}

	public interface HSPRequestCertificationNoCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportBirthDateCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportGenderCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportOnlineExposedCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportAgeExposedCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportGenderExposedCB {
		void onReport(HSPResult result);
	}

	public interface HSPReportPushEnabledCB {
		void onReport(HSPResult result);
	}

	public interface HSPConfirmToUseAddressbookCB {
		void onConfirm(HSPResult result);
	}

	public interface HSPDeleteProfileImageCB {
		void onDelete(HSPResult result);
	}

	private HSPMyProfile(JSONObject data) {
		super(data);
	}

	public static void loadMyProfile(final HSPLoadMyProfileCB cb) {
		post(() -> {
			if (me() == null) {
				cb.onMyProfileLoad(null, unknownMember(HSPCore.getInstance().getMemberNo()));
			} else {
				cb.onMyProfileLoad(new HSPMyProfile(me()), ok());
			}
		});
	}

	/** Null when the text holds none of the data's filtered words and fits maxBytes; else the failure. */
	private static HSPResult check(String text, String maxKey, int maxBytes, int filteredCode, int longCode) {
		for (Object word : list(obj(data, "config"), "filteredWords")) {
			if (text.toLowerCase().contains(word.toString().toLowerCase())) {
				return fail(filteredCode, "filtered word " + word);
			}
		}
		long max = num(obj(data, "config"), maxKey);
		if (StringUtil.getTextByteLength(text) > (max > 0 ? max : maxBytes)) {
			return fail(longCode, "too long");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void reportNickname(final String nickname, final HSPReportNicknameCB cb) {
		post(() -> {
			HSPResult failure = check(nickname, "nicknameMaxBytes", 21, 131099, 131086);
			if (failure == null) {
				mData.put("nickname", nickname);
			}
			cb.onReport(failure != null ? failure : ok());
		});
	}

	/** Refused with 131101 while the member has a today-words punishment. */
	@SuppressWarnings("unchecked")
	public void reportTodayWords(final String todayWords, final HSPReportTodayWordsCB cb) {
		post(() -> {
			HSPResult failure = check(todayWords, "todayWordsMaxBytes", 30, 131074, 131087);
			if (num(obj(obj(mData, "punishments"), "todaywords"), "count") > 0) {
				failure = fail(131101, "today words punished");
			}
			if (failure == null) {
				mData.put("todayWords", todayWords);
			}
			cb.onReport(failure != null ? failure : ok());
		});
	}

	/** Issues a new 4-digit certification number for the phone number (sent by SMS). */
	public void requestCertificationNo(final String phoneNo, final HSPRequestCertificationNoCB cb) {
		post(() -> {
			boolean valid = PhoneNumberUtil.checkPhoneNumberLength(phoneNo) && phoneNo.matches("[0-9 -]+");
			// No SMS goes out in this stub: issueCertificationNo only stores the number in the
			// server state, unlike the platform service, which delivers it to the phone.
			cb.onReport(valid ? issueCertificationNo(phoneNo, null) : fail(CODE_WRONG_INPUT, "wrong phone number " + phoneNo));
		});
	}

	/** Issues a new 4-digit certification number for the phone number, sent to the email address. */
	public void requestCertificationNo(final String phoneNo, final String email, final HSPRequestCertificationNoCB cb) {
		// Only the presence of "@" is checked and no email is sent in this stub, unlike the
		// platform service, which mails the number.
		post(() -> cb.onReport(email.contains("@") ? issueCertificationNo(phoneNo, email) : fail(CODE_WRONG_INPUT, "wrong email " + email)));
	}

	@SuppressWarnings("unchecked")
	private static HSPResult issueCertificationNo(String phoneNo, String email) {
		JSONObject certification = obj(data, "certification");
		certification.put("no", (long) (1000 + new Random().nextInt(9000)));
		certification.put("phoneNo", phoneNo);
		certification.put("email", email);
		return ok();
	}

	/** Registers the phone number of the last certification request when the number matches. */
	@SuppressWarnings("unchecked")
	public void reportPhoneNo(final int certificationNo, final HSPReportPhoneNoCB cb) {
		post(() -> {
			JSONObject certification = (JSONObject) data.get("certification");
			if (certification == null || num(certification, "no") != certificationNo) {
				cb.onReport(fail(CODE_CERTIFICATION, "certification number does not match"));
				return;
			}
			mData.put("phoneNo", certification.get("phoneNo"));
			data.remove("certification");
			cb.onReport(ok());
		});
	}

	@SuppressWarnings("unchecked")
	public void confirmToUseAddressbook(final boolean use, final HSPConfirmToUseAddressbookCB cb) {
		post(() -> {
			mData.put("useAddressBook", use);
			cb.onConfirm(ok());
		});
	}

	public void deleteProfileImage(final HSPDeleteProfileImageCB cb) {
		post(() -> {
			mData.remove("imageUrl");
			mData.remove("thumbnailUrl");
			cb.onDelete(ok());
		});
	}

	@SuppressWarnings("unchecked")
	public void reportBirthDate(final int year, final int month, final int day, final HSPReportBirthDateCB cb) {
		post(() -> {
			mData.put("birthDate", String.format("%04d-%02d-%02d", year, month, day));
			cb.onReport(ok());
		});
	}

	@SuppressWarnings("unchecked")
	public void reportGender(final HSPDetailedProfile.HSPGender gender, final HSPReportGenderCB cb) {
		post(() -> {
			mData.put("gender", key(gender));
			cb.onReport(ok());
		});
	}

	@SuppressWarnings("unchecked")
	private void report(final String key, final boolean value, final Consumer<HSPResult> cb) {
		post(() -> {
			mData.put(key, value);
			cb.accept(ok());
		});
	}

	public void reportOnlineExposed(boolean exposed, HSPReportOnlineExposedCB cb) {
		report("onlineExposed", exposed, cb::onReport);
	}

	public void reportAgeExposed(boolean exposed, HSPReportAgeExposedCB cb) {
		report("ageExposed", exposed, cb::onReport);
	}

	public void reportGenderExposed(boolean exposed, HSPReportGenderExposedCB cb) {
		report("genderExposed", exposed, cb::onReport);
	}

	public void reportPushEnabled(boolean enabled, HSPReportPushEnabledCB cb) {
		report("pushEnabled", enabled, cb::onReport);
	}

	public boolean isPushEnabled() {
		return bool(mData, "pushEnabled", true);
	}

	public String getIxrorioID() {
		return str(mData, "ixrorioId");
	}

	public String getPhoneNo() {
		return str(mData, "phoneNo");
	}

	public boolean useAddressBook() {
		return bool(mData, "useAddressBook", false);
	}
}
