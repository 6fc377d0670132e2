/*
 * Stand-in for an ad network's adapters (named in kengadsdkv2.config; ad networks are not
 * rebuilt). A load takes a moment and needs a live activity; a shown ad is a plain coloured view
 * over the current activity. Each reports through the listeners in its AdParams.
 */
package com.standin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rentebex.ad.AdParams;
import rentebex.sdk.Ad;
import rentebex.util.AppContext;

public abstract class LocalAd implements Ad {
	static final long LOAD_MS = 300;
	static final long SHOW_MS = 1500;
	private static final List<LocalAd> instances = new ArrayList<LocalAd>();

	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected AdParams params;
	private boolean loaded;
	private boolean loading;

	/** 1 interstitial, 2 banner, 3 video, 0 splash */
	abstract int type();

	static boolean hasLoaded(int type) {
		for (LocalAd ad : instances) {
			if (ad.type() == type && ad.loaded) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onInit(AdParams params) {
		this.params = params;
		// a new init replaces this adapter's earlier instance, which AdLoader has dropped
		for (int i = instances.size() - 1; i >= 0; i--) {
			if (instances.get(i).getClass() == getClass()) {
				instances.remove(i);
			}
		}
		instances.add(this);
	}

	@Override
	public void onLoad() {
		if (loading || loaded) {
			return;
		}
		loading = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loading = false;
				if (activity() == null) {
					onFailed(2, "no activity");
					return;
				}
				loaded = true;
				onLoaded();
			}
		}, LOAD_MS);
	}

	protected void onLoaded() {
		if (params.listener != null) {
			params.listener.onDataResuest();
		}
		if (params.rewardListener != null) {
			params.rewardListener.onDataResuest();
		}
	}

	protected void onFailed(int code, String msg) {
		if (params.listener != null) {
			params.listener.onError(code, msg);
		}
		if (params.rewardListener != null) {
			params.rewardListener.onError(code, msg);
		}
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	/** Uses up the loaded ad and puts its view on screen; false when there is nothing to show. */
	protected boolean consume(View view) {
		if (!loaded || activity() == null) {
			onFailed(3, "not loaded");
			return false;
		}
		loaded = false;
		attach(view);
		return true;
	}

	static Activity activity() {
		Object context = AppContext.getContext();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			return (Activity) context;
		}
		return null;
	}

	static TextView label(String text, int color) {
		TextView view = new TextView(AppContext.getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(20);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(color);
		return view;
	}

	static void attach(View view, int width, int height, int gravity) {
		detach(view);
		Activity activity = activity();
		if (activity != null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(view, new FrameLayout.LayoutParams(width, height, gravity));
		}
	}

	void attach(View view) {
		attach(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	static void detach(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
