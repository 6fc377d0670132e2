/*
 * Immutable bundle handed to an ad when it is initialised: channel, display name, ad listener and
 * reward listener, which may be null as the splash ad passes it.
 */
package rentebex.ad;

import rentebex.listeners.AdListener;
import rentebex.listeners.RewardAdListener;

/**
 * 广告初始化参数
 */
public class AdParams {
	public final String channel;
	public final String name;
	public final AdListener listener;
	public final RewardAdListener rewardListener;

	public AdParams(String channel, String name, AdListener listener, RewardAdListener rewardListener) {
		this.channel = channel;
		this.name = name;
		this.listener = listener;
		this.rewardListener = rewardListener;
	}
}
