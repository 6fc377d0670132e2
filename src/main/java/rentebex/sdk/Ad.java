/*
 * Shared ad lifecycle: init with params, load, check loaded, show, close.
 */
package rentebex.sdk;

import rentebex.ad.AdParams;

/**
 * 广告
 */
public interface Ad {
	void onInit(AdParams params);

	void onLoad();

	boolean isLoaded();

	void onShow();

	void onClose();
}
