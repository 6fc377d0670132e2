/*
 * Loads a JSON asset holding two sections, application entries and channel-to-class entries, and
 * answers key listings and single lookups on either. If the asset cannot be read or parsed, or a
 * section is absent, that section stays null and every method returns null instead of throwing, so
 * callers must check for null rather than for an empty array.
 */
package rentebex.config;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 映射配置表：{"application": {key: SDK应用类名}, "channels": {渠道: 类名}}
 */
public class ConfigFile {
	private JSONObject application;
	private JSONObject channels;

	public ConfigFile(String asset) {
		try {
			JSONObject json = new JSONObject(AppContext.readAsset(asset));
			application = json.optJSONObject("application");
			channels = json.optJSONObject("channels");
		} catch (Exception e) {
			Logger.w("读取配置表失败：" + asset + "(" + e.getMessage() + ")");
		}
	}

	/**
	 * Keys come out in the JSONObject's iteration order; a null section gives null, not an empty
	 * array.
	 */
	private static String[] keysOf(JSONObject json) {
		if (json == null) {
			return null;
		}
		ArrayList<String> keys = new ArrayList<String>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			keys.add(iterator.next());
		}
		return keys.toArray(new String[0]);
	}

	public String[] getKeys() {
		return keysOf(application);
	}

	public String getValue(String key) {
		// optString with a null fallback makes a missing key return null.
		return application == null ? null : application.optString(key, null);
	}

	public String[] getPaymentNames() {
		return keysOf(channels);
	}

	public String getPayClassName(String channel) {
		return channels == null ? null : channels.optString(channel, null);
	}
}
