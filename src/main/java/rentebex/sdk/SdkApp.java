/*
 * Hook for a third-party SDK, with a single onInit that takes an AdCallback.
 */
package rentebex.sdk;

import rentebex.callback.AdCallback;

/**
 * 随应用启动的第三方SDK
 */
public interface SdkApp {
	void onInit(AdCallback callback);
}
