/*
 * Date helpers that work on "yyyy-MM-dd" strings and on the device's local clock.
 */
package rentebex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 判断是否同年同月
	 * */
	public static Boolean sameMonth(String lastCommitDate, String date) {
		// Compares only the first seven characters, the year and month, so both strings need at
		// least that length.
		return (lastCommitDate.substring(0, 7).equals(date.substring(0, 7)));
	}

	/**
	 * 计算日期差值
	 * */
	public static long daysBetween(String lastCommitDate, String date) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		long between_days = 0;
		try {
			Date end = dfs.parse(date);
			Date begin = dfs.parse(lastCommitDate);
			// Counts whole days with truncation, so a gap of 47 hours gives 1; the branches below
			// turn 0 days into 1, and a negative gap or a parse failure into 0.
			between_days = (end.getTime() - begin.getTime()) / (1000 * 3600 * 24);
			if (between_days >= 1) {
				return between_days;
			} else if (between_days == 0) {
				return 1;
			} else {
				return 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static String formatDate(long timeMillis) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(new Date(timeMillis));

	}

	public static boolean isInTimeRange(int fromH, int fromM, int toH, int toM) {
		Calendar c = Calendar.getInstance();
		int curValue = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int cfromValue = fromH * 60 + fromM;
		int ctoValue = toH * 60 + toM;
		// Both ends are inclusive and are counted in minutes since midnight, so 9:30 to 17:00
		// becomes 570 to 1020; a range whose start is after its end never matches.
		if (curValue >= cfromValue && curValue <= ctoValue) {
			return true;
		}
		return false;
	}

	public static String today() {
		return formatDate(System.currentTimeMillis());
	}
}
