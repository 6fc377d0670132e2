/*
 * Success-or-error result callback, used for example by the splash ad.
 */
package rentebex.callback;

/**
 * 通用结果回调
 */
public interface AdCallback {
	void onSuccess();

	void onError(int code, String msg);
}
