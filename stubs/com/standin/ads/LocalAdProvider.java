/*
 * Stand-in for an ad network's init class (named in kengadsdkv2.config): tells whether an ad of
 * a type is loaded.
 */
package com.standin.ads;

import rentebex.sdk.AdProvider;

public class LocalAdProvider implements AdProvider {
	@Override
	public boolean isAdAvailable(int type) {
		return LocalAd.hasLoaded(type);
	}
}
