/*
 * Stand-in for an ad network's splash (see LocalAd): covers the screen for a moment, then
 * closes; with no activity to show on it reports an error.
 */
package com.standin.ads;

import android.graphics.Color;
import android.view.View;

public class LocalSplashAd extends LocalAd {
	@Override
	int type() {
		return 0;
	}

	@Override
	public void onShow() {
		if (activity() == null) {
			onFailed(2, "no activity");
			return;
		}
		final View view = label("开屏广告", Color.rgb(200, 40, 60));
		attach(view);
		params.listener.onShow();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				detach(view);
				params.listener.onClose();
			}
		}, SHOW_MS);
	}

	@Override
	public void onClose() {
	}
}
