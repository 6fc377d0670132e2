/*
 * Stand-in for the game shell's billing SDK (billing is not rebuilt): init only takes the
 * game's parameters; nothing is sold through it.
 */
package com.df.recharge;

import android.content.Context;

import java.util.Map;

public class Recharge {
	private static final Recharge instance = new Recharge();
	private Map<String, Object> params;

	public static Recharge get() {
		return instance;
	}

	public void init(Context context, Map<String, Object> params) {
		this.params = params;
	}
}
