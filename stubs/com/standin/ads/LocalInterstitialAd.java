/*
 * Stand-in for an ad network's interstitial (see LocalAd): shown for a moment, then closed.
 */
package com.standin.ads;

import android.graphics.Color;
import android.view.View;

import rentebex.sdk.InterstitialAd;

public class LocalInterstitialAd extends LocalAd implements InterstitialAd {
	private View view;

	@Override
	int type() {
		return 1;
	}

	@Override
	public void onShow() {
		view = label("插屏广告", Color.rgb(230, 120, 20));
		if (consume(view)) {
			params.listener.onShow();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onClose();
				}
			}, SHOW_MS);
		}
	}

	@Override
	public void onClose() {
		if (view != null && view.getParent() != null) {
			detach(view);
			params.listener.onClose();
			onLoad();
		}
	}
}
