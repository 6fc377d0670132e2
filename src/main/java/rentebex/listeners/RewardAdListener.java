/*
 * Rewarded video callbacks; unlike AdListener, it has onReward and no onClose.
 */
package rentebex.listeners;

/**
 * 激励视频广告回调
 */
public interface RewardAdListener {
	void onDataResuest();

	void onError(int code, String msg);

	void onReward();

	void onShow();
}
