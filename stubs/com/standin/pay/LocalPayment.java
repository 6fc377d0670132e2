/*
 * Stand-in for a billing channel (named in kengpaysdkv2.config; billing is not rebuilt). It
 * creates and saves the order, and answers unpaid unless a test's own call set it paid, and
 * always for a pay id with no product; a paid order is first reported to the game server, as a
 * billing backend would. Its sign-in answers not logged in.
 */
package com.standin.pay;

import com.standin.app.LocalLifecycle;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rentebex.callback.JsonCallback;
import rentebex.kengpay.HttpUtil;
import rentebex.kengpay.OrderManager;
import rentebex.kengpay.PayManager;
import rentebex.listeners.PayListener;
import rentebex.sdk.LoginRecord;
import rentebex.sdk.Payment;

public class LocalPayment extends LocalLifecycle implements Payment, LoginRecord {
	private static boolean paid = false;
	private PayListener listener;

	/** Only tests call this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public void onInit(PayListener listener) {
		this.listener = listener;
	}

	@Override
	public void pay(final int payId) {
		final String orderId = "LP" + System.currentTimeMillis() + payId;
		OrderManager.saveOrder(orderId, payId, 0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (!paid || PayManager.getInstance().productTable.getProduct(payId) == null) {
			listener.onPostPay(false, payId);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		HttpUtil.request("api/order/notify", params, new JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				listener.onPostPay(true, payId);
			}

			@Override
			public void onError(String msg) {
				listener.onPostPay(false, payId);
			}
		});
	}

	@Override
	public Boolean isLoggedIn() {
		return false;
	}
}
