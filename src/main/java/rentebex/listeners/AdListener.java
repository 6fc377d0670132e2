/*
 * Receives show, close, data-request and error events from an interstitial or banner ad.
 */
package rentebex.listeners;

/**
 * 插屏、横幅广告回调
 */
public interface AdListener {
	void onClose();

	void onDataResuest();

	void onError(int code, String msg);

	void onShow();
}
