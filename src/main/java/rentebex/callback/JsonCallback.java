/*
 * Outcome of an HttpUtil request: the parsed JSON body, or an error message.
 */
package rentebex.callback;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface JsonCallback {
	void onSuccess(JSONObject data);

	void onError(String msg);
}
