/*
 * Holds the info-flow ads taken from AdLoader and starts a load on each one not yet loaded at
 * init. Showing picks the first loaded ad in list order and reloads any unloaded ads it passes,
 * logging a warning if none is ready. Closing closes every ad. Before init the list is empty.
 */
package rentebex.nativead;

import java.util.ArrayList;

import rentebex.loader.AdLoader;
import rentebex.sdk.InfoFlowAd;
import rentebex.util.Logger;

/**
 * 大横幅：展示和关闭信息流广告
 */
public class BigBannerAd {
	private static ArrayList<InfoFlowAd> ads = new ArrayList<InfoFlowAd>();

	public static void init() {
		ads = new ArrayList<InfoFlowAd>(AdLoader.getInfoFlowAds().values());
		for (InfoFlowAd ad : ads) {
			if (!ad.isLoaded()) {
				ad.onLoad();
			}
		}
	}

	public static void showBigBannerAd() {
		for (InfoFlowAd ad : ads) {
			if (ad.isLoaded()) {
				ad.showInfoFlow();
				return;
			}
			ad.onLoad();
		}
		Logger.w("没有可展示的大横幅广告");
	}

	public static void closeBigBannerAd() {
		for (InfoFlowAd ad : ads) {
			ad.closeInfoFlow();
		}
	}
}
