/*
 * Stand-in for the ad aggregator's splash activity (ad services are not rebuilt): starts the
 * game's main activity at once.
 */
package com.droidfun.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseStartActivity extends Activity {

	protected abstract Class<?> getMainActivityClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, getMainActivityClass()));
		finish();
	}
}
