/*
 * Stand-in for a third-party SDK that starts with the application (named in
 * kengpaysdkv2.config): it reports its init and is told of the game's activity.
 */
package com.standin.app;

import android.app.Activity;

import rentebex.callback.AdCallback;
import rentebex.sdk.ActivityAware;
import rentebex.sdk.SdkApp;

public class LocalSdkApp extends LocalLifecycle implements SdkApp, ActivityAware {
	public Activity activity;

	@Override
	public void onInit(AdCallback callback) {
		record("onInit");
		callback.onSuccess();
	}

	@Override
	public void onActivity(Activity activity) {
		this.activity = activity;
		record("onActivity");
	}
}
