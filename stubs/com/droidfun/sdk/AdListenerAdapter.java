/*
 * Stand-in for the ad aggregator's listener (ad services are not rebuilt): every event is a
 * no-op to override.
 */
package com.droidfun.sdk;

public class AdListenerAdapter {
	public void onInterstitialLoaded(String id) {
	}

	public void onInterstitialLoadFailed(String id, String error) {
	}

	public void onInterstitialClosed(String id) {
	}

	public void onBannerLoaded(String id) {
	}

	public void onBannerLoadFailed(String id, String error) {
	}

	public void onBannerClosed(String id) {
	}

	public void onVideoAdLoaded(String id) {
	}

	public void onVideoAdFailed(String id, String error) {
	}

	public void onVideoAdReward(String id) {
	}

	public void onVideoAdClosed(String id) {
	}

	public void onSplashLoaded() {
	}

	public void onSplashLoadFailed(String error) {
	}

	public void onSplashShow() {
	}

	public void onSplashClicked() {
	}

	public void onSplashSkip() {
	}

	public void onSplashTimeOver() {
	}
}
