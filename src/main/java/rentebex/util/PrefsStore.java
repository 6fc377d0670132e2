/*
 * Static string store over one private SharedPreferences file named after the package. init must
 * run first; before that, writes are logged and dropped and reads return 0 or null.
 */
package rentebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;

	public static void putValue(String key, String value) {
		if (prefs == null) {
			Logger.log("异常保存：" + key + "(" + value + ")");
			return;
		}
		// When the stored "debug" value is "true", every write is logged.
		if (PrefsStore.getString("debug") != null && PrefsStore.getString("debug").equals("true")) {
			Logger.log("ShareData " + key + "=" + value);
		}
		// 保存内容到本地文件
		editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void removeKey(String key) {
		editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void putInt(String key, int value) {
		putValue(key, String.valueOf(value));
	}

	public static int getInt(String key) {
		if (prefs == null) {
			return 0;
		}
		String value = prefs.getString(key, null);
		if (value == null) {
			return 0;
		} else {
			// putInt stores integers as strings, so a non-numeric value under the key throws
			// NumberFormatException here.
			return Integer.valueOf(value);
		}
	}

	public static String getString(String key) {
		if (prefs == null) {
			return null;
		}
		String value = prefs.getString(key, null);
		return value;
	}

	public static void init(Context c) {
		prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
	}
}
