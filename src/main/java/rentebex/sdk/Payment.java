/*
 * Payment channel: init with a PayListener for results, then pay by an integer id.
 */
package rentebex.sdk;

import rentebex.listeners.PayListener;

/**
 * 支付渠道
 */
public interface Payment {
	void onInit(PayListener listener);

	void pay(int payId);
}
