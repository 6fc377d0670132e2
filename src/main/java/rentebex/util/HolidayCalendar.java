/*
 * Lazily built singleton that loads holidays.json from the assets into a set of date strings and
 * answers by exact string match. A missing asset or bad JSON is logged and keeps the dates read so
 * far, possibly none, so isHoliday then returns false.
 */
package rentebex.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 法定节假日表，读取assets中的日期列表（yyyy-MM-dd）
 */
public class HolidayCalendar {
	private static HolidayCalendar instance;
	private final Set<String> holidays = new HashSet<String>();

	private HolidayCalendar() {
		try {
			JSONArray dates = new JSONArray(AppContext.readAsset("holidays.json"));
			for (int i = 0; i < dates.length(); i++) {
				holidays.add(dates.getString(i));
			}
		} catch (JSONException | IOException e) {
			Logger.e("节假日配置读取失败：" + e.getMessage());
		}
	}

	public static HolidayCalendar getInstance() {
		if (instance == null) {
			instance = new HolidayCalendar();
		}
		return instance;
	}

	public Boolean isHoliday(String date) {
		return holidays.contains(date);
	}
}
