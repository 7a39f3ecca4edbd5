// Stand-in for the platform SDK's HSPDetailedProfile.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import org.json.simple.JSONObject;

import java.util.Calendar;
import java.util.Date;

/**
 * The detailed part of a member's profile, and the member's relation to the signed-in member.
 */
public class HSPDetailedProfile {
	public enum HSPGender {
		HSP_GENDER_UNKNOWN, HSP_GENDER_MALE, HSP_GENDER_FEMALE
	}

	public enum HSPRelationType {
		HSP_RELATIONTYPE_NONE, HSP_RELATIONTYPE_FOLLOW, HSP_RELATIONTYPE_BLOCK
	}

	public enum HSPPunishmentType {
		HSP_PUNISHTYPE_PROFILEIMAGE, HSP_PUNISHTYPE_TODAYWORDS
	}

	public enum HSPIDPCode {
		HSP_IDP_TWITTER, HSP_IDP_ME2DAY, HSP_IDP_FACEBOOK
	}

	public interface HSPLoadNameInAddressBookCB {
		void onNameLoad(String name, HSPResult result);
	}

	private final JSONObject mData;

	HSPDetailedProfile(JSONObject data) {
		mData = data;
	}

	public String getTodayWords() {
		return str(mData, "todayWords");
	}

	public HSPGender getGender() {
		String gender = str(mData, "gender");
		return gender == null ? HSPGender.HSP_GENDER_UNKNOWN : HSPGender.valueOf("HSP_GENDER_" + gender.toUpperCase());
	}

	public boolean isGenderExposed() {
		return bool(mData, "genderExposed", true);
	}

	/** Whole years since the birth date; 0 without one. */
	public int getAge() {
		Date birth = date(mData.get("birthDate"));
		if (birth == null) {
			return 0;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		born.set(Calendar.YEAR, now.get(Calendar.YEAR));
		return born.after(now) ? age - 1 : age;
	}

	public boolean isAgeExposed() {
		return bool(mData, "ageExposed", true);
	}

	/** The game's own data of the member, a JSON array as text. */
	public String getGameUserData() {
		Object data = mData.get("gameUserData");
		return data == null ? null : org.json.simple.JSONValue.toJSONString(data);
	}

	public HSPRelationType getRelationTypeFromMe() {
		Long memberNo = num(mData, "memberNo");
		if (list(me(), "following").contains(memberNo)) {
			return HSPRelationType.HSP_RELATIONTYPE_FOLLOW;
		}
		return list(me(), "blocking").contains(memberNo) ? HSPRelationType.HSP_RELATIONTYPE_BLOCK : HSPRelationType.HSP_RELATIONTYPE_NONE;
	}

	public int getPunishmentCount(HSPPunishmentType type) {
		return (int) num(obj(obj(mData, "punishments"), key(type)), "count");
	}

	public Date getPunishmentEndDate(HSPPunishmentType type) {
		return date(obj(obj(mData, "punishments"), key(type)).get("end"));
	}

	public String getIdpID(HSPIDPCode code) {
		return str(obj(mData, "idp"), key(code));
	}

	public boolean isIdpIDExposed(HSPIDPCode code) {
		return !list(mData, "idpHidden").contains(key(code));
	}

	/** The member's name in the signed-in member's address book, found by phone number. */
	public void loadNameInAddressBook(final HSPLoadNameInAddressBookCB cb) {
		post(() -> {
			String name = null;
			String phoneNo = str(mData, "phoneNo");
			if (phoneNo != null && bool(me(), "useAddressBook", false)) {
				for (Object contact : list(data, "contacts")) {
					if (digits(phoneNo).equals(digits(str((JSONObject) contact, "phone")))) {
						name = str((JSONObject) contact, "name");
					}
				}
			}
			cb.onNameLoad(name, ok());
		});
	}

	static String digits(String phoneNo) {
		return phoneNo == null ? "" : phoneNo.replaceAll("[^0-9]", "");
	}
}
