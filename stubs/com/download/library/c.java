/*
 * Stand-in for a downloader library (not served): fV() is its instance, V(context) its init.
 */
package com.download.library;

import android.content.Context;

public class c {
	private static final c instance = new c();
	private Context context;

	public static c fV() {
		return instance;
	}

	public void V(Context context) {
		this.context = context;
	}
}
