/*
 * Pairs a configured slot with its channel provider and ad instance, and closes that ad while
 * clearing the manager's record when it is the banner on screen.
 */
package rentebex.ads;

import rentebex.kengpay.AdManager;
import rentebex.sdk.Ad;
import rentebex.sdk.AdProvider;

/**
 * 已初始化的广告位
 */
public class AdItem {
	public final String slot;
	public final AdProvider provider;
	public final Ad ad;
	private final int type;

	public AdItem(String slot, int type, AdProvider provider, Ad ad) {
		this.slot = slot;
		this.type = type;
		this.provider = provider;
		this.ad = ad;
	}

	public int getType() {
		return type;
	}

	public void close() {
		if (ad == null) {
			return;
		}
		// Clearing the record lets AdManager show another banner afterwards.
		if (AdManager.getInstance().currentBanner == ad) {
			AdManager.getInstance().currentBanner = null;
		}
		ad.onClose();
	}
}
