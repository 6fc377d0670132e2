/*
 * Stand-in for the game itself (the game engine is not rebuilt): a plain screen that does the
 * host's part only: it starts the SDK and its services, caches the game's ads in its container,
 * and hands its lifecycle calls and the back key to the SDK.
 */
package com.ipeaksoft.square2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import rentebex.sdk.KengSdk;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		TextView game = new TextView(this);
		game.setText("游戏画面");
		game.setTextSize(28);
		game.setTextColor(Color.WHITE);
		game.setGravity(Gravity.CENTER);
		game.setBackgroundColor(Color.rgb(40, 60, 110));
		container.addView(game, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(container);
		KengSdk.initWithContext(this);
		KengSdk.getInstance().startSdkServices();
		com.df.sdk.AdManager.cacheAds(this, container);
	}

	@Override
	protected void onStart() {
		super.onStart();
		KengSdk.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		KengSdk.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KengSdk.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		KengSdk.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		KengSdk.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KengSdk.getInstance().onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KengSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		KengSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		KengSdk.getInstance().exit();
	}
}
