/*
 * Shortens a member number to its last nine decimal digits, e.g. 12345678901 gives 345678901.
 */
package com.ixrorio.hsp.ui.util;

public class ProfileUtil {
	public static long getDisplayMemberNo(long memberNo) {
		return memberNo%1000000000L;
	}
}
