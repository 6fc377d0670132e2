/*
 * Stand-in for a keep-alive daemon SDK (a device service, not rebuilt): init does nothing.
 */
package android.deamon.sdk;

import android.content.Context;

public class Sdk {
	public static void init(Context context) {
	}
}
