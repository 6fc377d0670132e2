/*
 * Reports a payment's outcome as a success flag plus the payment id.
 */
package rentebex.listeners;

/**
 * 支付结果回调
 */
public interface PayListener {
	void onPostPay(Boolean isSuccess, int id);
}
