/*
 * Stand-in for a channel plugin (named in kengpluginv2.config): an event tracker whose public
 * String methods PluginManager.invokeAll can reach. It has no exit screen of its own.
 */
package com.standin.plugin;

import com.standin.app.LocalLifecycle;

import rentebex.callback.AdCallback;
import rentebex.sdk.ExitablePlugin;

public class LocalPlugin extends LocalLifecycle implements ExitablePlugin {

	@Override
	public void onInit(AdCallback callback) {
		record("onInit");
		callback.onSuccess();
	}

	public void trackEvent(String event) {
		record("trackEvent " + event);
	}

	public void trackEvent(String event, String value) {
		record("trackEvent " + event + "=" + value);
	}

	@Override
	public boolean onExit() {
		return false;
	}
}
