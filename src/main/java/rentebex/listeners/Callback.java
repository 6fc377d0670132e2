/*
 * Two-method event callback; only onSuccess carries data, as a JSONObject.
 */
package rentebex.listeners;

import org.json.JSONObject;

/**
 * 游戏注册的通用事件回调
 */
public interface Callback {
	void onChannel();

	void onSuccess(JSONObject data);
}
