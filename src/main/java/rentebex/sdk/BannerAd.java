/*
 * Banner ad that also exposes its View and loads with a BannerAdListener.
 */
package rentebex.sdk;

import android.view.View;

import rentebex.listeners.BannerAdListener;

public interface BannerAd extends Ad {
	View getView();

	void loadAd(BannerAdListener listener);
}
