/*
 * Reports the outcome of a banner load: loaded, or failed with a code and message.
 */
package rentebex.listeners;

/**
 * 横幅广告加载回调
 */
public interface BannerAdListener {
	void onLoaded();

	void onFailed(int code, String msg);
}
