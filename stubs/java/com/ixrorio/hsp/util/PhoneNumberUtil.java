// Stand-in for the platform SDK's PhoneNumberUtil.
package com.ixrorio.hsp.util;

public final class PhoneNumberUtil {
	private PhoneNumberUtil() {
	}

	/** A phone number holds 10 or 11 digits. */
	public static boolean checkPhoneNumberLength(String phoneNo) {
		int digits = phoneNo.replaceAll("[^0-9]", "").length();
		return digits == 10 || digits == 11;
	}

	/** The digits grouped with hyphens: 01012345678 gives 010-1234-5678, 0212345678 gives 02-1234-5678. */
	public static String getFormattedPhoneNumber(String phoneNo) {
		String d = phoneNo.replaceAll("[^0-9]", "");
		if (d.length() == 11) {
			return d.substring(0, 3) + "-" + d.substring(3, 7) + "-" + d.substring(7);
		}
		if (d.length() == 10) {
			int area = d.startsWith("02") ? 2 : 3;
			return d.substring(0, area) + "-" + d.substring(area, 6) + "-" + d.substring(6);
		}
		return phoneNo;
	}
}
