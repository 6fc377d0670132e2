/*
 * Two-way outcome callback with no data: verified or not verified.
 */
package rentebex.callback;

/**
 * 实名认证结果回调
 */
public interface SimpleCallback {
	void onVerified();

	void onUnverified();
}
