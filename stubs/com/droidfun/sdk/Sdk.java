/*
 * Stand-in for the ad aggregator (ad services are not rebuilt): one ad per slot id. A load takes
 * a moment and fails without a live activity; a shown interstitial or video closes after a
 * moment (the video rewards first); a banner sits in its container until hidden. Its remote
 * config (vf, ff) is null unless a test sets it.
 */
package com.droidfun.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Sdk {
	private static final long DELAY_MS = 300;
	private static final Sdk instance = new Sdk();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, AdListenerAdapter> loaded = new HashMap<String, AdListenerAdapter>();
	private final Map<String, View> banners = new HashMap<String, View>();
	private JSONObject config;

	public static Sdk get() {
		return instance;
	}

	public JSONObject getConfig() {
		return config;
	}

	/** Only tests call this. */
	public void setConfig(JSONObject config) {
		this.config = config;
	}

	public boolean isLoaded(String id) {
		return loaded.containsKey(id);
	}

	private void load(final Activity activity, final String id, final AdListenerAdapter listener, final char kind) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean ok = activity != null && !activity.isFinishing();
				if (ok) {
					loaded.put(id, listener);
				}
				if (kind == 'i') {
					if (ok) listener.onInterstitialLoaded(id); else listener.onInterstitialLoadFailed(id, "no activity");
				} else if (kind == 'b') {
					if (ok) listener.onBannerLoaded(id); else listener.onBannerLoadFailed(id, "no activity");
				} else {
					if (ok) listener.onVideoAdLoaded(id); else listener.onVideoAdFailed(id, "no activity");
				}
			}
		}, DELAY_MS);
	}

	public void loadInterstitial(Activity activity, String id, AdListenerAdapter listener) {
		load(activity, id, listener, 'i');
	}

	public void loadRewardedVideo(Activity activity, String id, AdListenerAdapter listener) {
		load(activity, id, listener, 'v');
	}

	public void loadBanner(Activity activity, String id, AdListenerAdapter listener, ViewGroup container, int width, int height) {
		TextView banner = new TextView(container.getContext());
		banner.setText("横幅广告");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(30, 140, 90));
		banner.setVisibility(View.GONE);
		container.addView(banner, new ViewGroup.LayoutParams(width, height == ViewGroup.LayoutParams.MATCH_PARENT ? 150 : height));
		banners.put(id, banner);
		load(activity, id, listener, 'b');
	}

	public void showInterstitial(final String id) {
		final AdListenerAdapter listener = loaded.remove(id);
		if (listener != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onInterstitialClosed(id);
				}
			}, DELAY_MS);
		}
	}

	/** The listener given at load hears the show; every caller passes null here. */
	public void showRewardedVideo(final String id, AdListenerAdapter listener) {
		final AdListenerAdapter loadListener = loaded.remove(id);
		if (loadListener != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadListener.onVideoAdReward(id);
					loadListener.onVideoAdClosed(id);
				}
			}, DELAY_MS);
		}
	}

	public void showBanner(String id, int position) {
		if (banners.containsKey(id)) {
			banners.get(id).setVisibility(View.VISIBLE);
		}
	}

	public void hideBanner(String id) {
		AdListenerAdapter listener = loaded.remove(id);
		View banner = banners.remove(id);
		if (banner != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		if (listener != null) {
			listener.onBannerClosed(id);
		}
	}
}
