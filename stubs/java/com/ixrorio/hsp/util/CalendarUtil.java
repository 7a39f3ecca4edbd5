// Stand-in for the platform SDK's CalendarUtil.
package com.ixrorio.hsp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CalendarUtil {
	private CalendarUtil() {
	}

	/** The end of a punishment as "yyyy.MM.dd HH:mm"; empty without one. */
	public static String getPunishmentDateString(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
	}
}
