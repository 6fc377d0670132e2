/*
 * Stand-in for an ad network's rewarded video (see LocalAd): plays for a moment, then rewards.
 */
package com.standin.ads;

import android.graphics.Color;
import android.view.View;

import rentebex.sdk.VideoAd;

public class LocalVideoAd extends LocalAd implements VideoAd {
	private View view;

	@Override
	int type() {
		return 3;
	}

	@Override
	public void onShow() {
		view = label("视频广告", Color.rgb(120, 40, 160));
		if (consume(view)) {
			params.rewardListener.onShow();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view.getParent() != null) {
						params.rewardListener.onReward();
						onClose();
					}
				}
			}, SHOW_MS);
		}
	}

	@Override
	public void onClose() {
		if (view != null && view.getParent() != null) {
			detach(view);
			onLoad();
		}
	}
}
