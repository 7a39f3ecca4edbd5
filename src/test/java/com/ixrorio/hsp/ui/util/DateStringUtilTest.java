package com.ixrorio.hsp.ui.util;

import static com.ixrorio.hsp.ui.UiTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateStringUtilTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** On the 1st of a month the day before is yesterday, though its month differs. */
	@Test
	public void dayBeforeTheFirstIsYesterday() {
		start("{\"session\": {\"memberNo\": 1, \"gameNo\": 7}, \"members\": [{\"memberNo\": 1, \"nickname\": \"Me\"}]}", null);
		TimeZone zone = TimeZone.getDefault();
		try {
			// A made-up zone puts the device clock at noon on the 1st of this month or the next.
			long now = System.currentTimeMillis();
			Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			first.setTimeInMillis(now);
			first.set(Calendar.DAY_OF_MONTH, 1);
			first.set(Calendar.HOUR_OF_DAY, 12);
			if (now - first.getTimeInMillis() > 20 * DAY) {
				first.add(Calendar.MONTH, 1);
			}
			TimeZone.setDefault(new SimpleTimeZone((int) (first.getTimeInMillis() - now), "first"));
			assertEquals(ResourceUtil.getString("hsp.view.date.yesterday"), DateStringUtil.getDateString(new Date(now - DAY)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
