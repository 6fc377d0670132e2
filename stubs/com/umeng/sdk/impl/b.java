/*
 * Stand-in for the analytics SDK's base Application (not served): g(params) takes the game's
 * parameters before the SDKs start.
 */
package com.umeng.sdk.impl;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class b extends Application {
	protected final Map<String, Object> params = new HashMap<String, Object>();

	protected void g(Map<String, Object> gameParams) {
		params.putAll(gameParams);
	}
}
