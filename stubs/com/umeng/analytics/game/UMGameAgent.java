/*
 * Stand-in for the analytics SDK's game module (not served): hands level events on to the real
 * MobclickAgent as events with the level as label.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
	private static Context context;

	public static void init(Context c) {
		context = c;
	}

	public static void startLevel(String level) {
		MobclickAgent.onEvent(context, "level_start", level);
	}

	public static void finishLevel(String level) {
		MobclickAgent.onEvent(context, "level_finish", level);
	}

	public static void failLevel(String level) {
		MobclickAgent.onEvent(context, "level_fail", level);
	}
}
