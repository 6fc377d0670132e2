/*
 * Stand-in for an ad network's banner and its big info-flow form (see LocalAd): the banner stays
 * at the bottom until closed.
 */
package com.standin.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import rentebex.listeners.BannerAdListener;
import rentebex.sdk.BannerAd;
import rentebex.sdk.InfoFlowAd;

public class LocalBannerAd extends LocalAd implements BannerAd, InfoFlowAd {
	private View view;
	private View bigView;

	@Override
	int type() {
		return 2;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = label("横幅广告", Color.rgb(30, 140, 90));
			view.setMinimumHeight(150);
		}
		return view;
	}

	@Override
	public void loadAd(final BannerAdListener listener) {
		onLoad();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isLoaded()) {
					listener.onLoaded();
				} else {
					listener.onFailed(2, "no activity");
				}
			}
		}, LOAD_MS);
	}

	@Override
	public void onShow() {
		if (isLoaded() && activity() != null) {
			attach(getView(), ViewGroup.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM);
			params.listener.onShow();
		} else {
			onFailed(3, "not loaded");
		}
	}

	@Override
	public void onClose() {
		if (view != null && view.getParent() != null) {
			detach(view);
			params.listener.onClose();
		}
	}

	@Override
	public void showInfoFlow() {
		if (bigView == null) {
			bigView = label("信息流广告", Color.rgb(20, 110, 170));
		}
		attach(bigView, ViewGroup.LayoutParams.MATCH_PARENT, 600, Gravity.CENTER);
	}

	@Override
	public void closeInfoFlow() {
		detach(bigView);
	}
}
