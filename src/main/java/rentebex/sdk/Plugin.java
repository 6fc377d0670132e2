/*
 * Extension point whose only call is onInit, which takes an AdCallback.
 */
package rentebex.sdk;

import rentebex.callback.AdCallback;

/**
 * 拓展插件
 */
public interface Plugin {
	void onInit(AdCallback callback);
}
