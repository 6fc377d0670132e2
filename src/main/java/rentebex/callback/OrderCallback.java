/*
 * Reports an order check outcome as a status code plus the raw response body.
 */
package rentebex.callback;

/**
 * 订单校验回调
 */
public interface OrderCallback {
	void onResult(int code, String body);

	void onError(int code, String body);
}
