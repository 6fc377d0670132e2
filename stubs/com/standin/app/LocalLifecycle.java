/*
 * Part of the stand-ins for the third-party SDK adapters that the SDK's config files name: the
 * lifecycle calls that ComponentRegistry passes on, recorded so they can be seen.
 */
package com.standin.app;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import rentebex.lifecycle.LifecycleListener;
import rentebex.util.Logger;

public abstract class LocalLifecycle implements LifecycleListener {
	public final List<String> events = new ArrayList<String>();

	protected void record(String event) {
		events.add(event);
		Logger.log(getClass().getSimpleName() + " " + event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		record("onActivityResult");
	}

	@Override
	public void onDestroy() {
		record("onDestroy");
	}

	@Override
	public void onPause() {
		record("onPause");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		record("onRequestPermissionsResult");
	}

	@Override
	public void onRestart() {
		record("onRestart");
	}

	@Override
	public void onResume() {
		record("onResume");
	}

	@Override
	public void onStart() {
		record("onStart");
	}

	@Override
	public void onStop() {
		record("onStop");
	}
}
