/*
 * Sits between the SDK's ad and payment code and the game's listeners. The game registers
 * listeners through the setters, init builds forwarding callbacks that log each event and pass it
 * on when a listener is set, and the getters hand those callbacks to the rest of the SDK. The
 * callbacks read the listener fields only when an event fires, so a setter called after init still
 * takes effect. The pay callback checks the order with OrderManager first and picks the result
 * reported to the game from the server's code. All state is static and shared.
 */
package rentebex.sdk;

import rentebex.callback.AdCallback;
import rentebex.listeners.AdEmptyListener;
import rentebex.listeners.AdListener;
import rentebex.callback.OrderCallback;
import rentebex.listeners.PayListener;
import rentebex.listeners.RewardAdListener;
import rentebex.kengpay.OrderManager;
import rentebex.authentication.Authentication;
import rentebex.util.Logger;

public class CallbackHub {
	/**
	 * Listeners supplied by the game through the setters; any of them may be null, and each
	 * forwarding callback checks for null before calling it.
	 */
	private static AdListener normalAdListener;
	private static PayListener payListener;
	private static RewardAdListener rewardAdListener;
	private static  AdListener bannerAdListener;
	
	/**
	 * Forwarding callbacks created by init and returned by the getters; they stay null until init
	 * has run.
	 */
	private static AdListener normalAdCallback;
	private static AdListener bannerAdCallback;
	private static PayListener payCallback;
	private static AdCallback commonCallback;
	/**
	 * Set by setCommonListener and read by commonCallback, like the game listeners above.
	 */
	private static AdCallback commonListener;
	private static RewardAdListener rewardAdCallback;
	private static AdEmptyListener videoAdCallback;
	
	
	public static void setRewardAdListener(RewardAdListener listener) {
		rewardAdListener = listener;
		
	}
	public static void setInterstitialAdListener(AdListener listener) {
		normalAdListener = listener;
		
	}

	public static void setPayListener(PayListener listener) {
		payListener = listener;
	
	}

	public static void setBannerAdListener(AdListener listener) {
		bannerAdListener = listener;
	}

	public static void setCommonListener(AdCallback listener) {
		commonListener = listener;
	}


	/**
	 * Each call builds new callback objects and overwrites every callback field, so an object
	 * fetched through a getter earlier is not the one returned afterwards; KengSdk calls this from
	 * both initCore and startSdkServices.
	 */
	public static void init() {
		// The banner and interstitial callbacks follow one pattern: log the event, then forward it
		// with the same arguments if the matching listener is set.
		bannerAdCallback = new AdListener() {
			@Override
			public void onClose() {
				Logger.debug("横幅广告关闭成功");
				if (bannerAdListener != null) {
					bannerAdListener.onClose();
				}
			}

			@Override
			public void onDataResuest() {
				Logger.debug("横幅广告请求成功");
				if (bannerAdListener != null) {
					bannerAdListener.onDataResuest();
				}
			}

			@Override
			public void onError(int code, String msg) {
				Logger.debug("横幅广告错误码:" + code + "(" + msg + ")");
				if (bannerAdListener != null) {
					bannerAdListener.onError(code, msg);
				}
			}

			@Override
			public void onShow() {
				Logger.debug("横幅广告展示成功");
				if (bannerAdListener != null) {
					bannerAdListener.onShow();
				}
			}
		};

		normalAdCallback = new AdListener() {
			@Override
			public void onClose() {
				Logger.debug("广告关闭成功");
				if (normalAdListener != null) {
					normalAdListener.onClose();
				}
			}

			@Override
			public void onDataResuest() {
				Logger.debug("广告请求成功");
				if (normalAdListener != null) {
					normalAdListener.onDataResuest();
				}
			}

			@Override
			public void onError(int code, String msg) {
				Logger.debug("错误码:" + code + "(" + msg + ")");
				if (normalAdListener != null) {
					normalAdListener.onError(code, msg);
				}
			}

			@Override
			public void onShow() {
				Logger.debug("广告展示成功");
				if (normalAdListener != null) {
					normalAdListener.onShow();
				}
			}
		};

		videoAdCallback = new AdEmptyListener () {
		};
		
		// Passes errors, rewards and shows on to the game's reward listener when one is set.
		rewardAdCallback = new RewardAdListener() {
			@Override
			public void onDataResuest() {

			}

			@Override
			public void onError(int code, String msg) {
				if (rewardAdListener != null) {
					rewardAdListener.onError(code, msg);
				}
			}

			@Override
			public void onReward() {
				if (rewardAdListener != null) {
					rewardAdListener.onReward();
				}
			}

			@Override
			public void onShow() {
				if (rewardAdListener != null) {
					rewardAdListener.onShow();
				}
			}
		};

		// For each verification result, the game's pay listener receives one onPostPay call. Its
		// value comes from the server code, except on a server error, where the store's own flag
		// is used.
		payCallback = new PayListener() {

			@Override
			public void onPostPay(final Boolean isSuccess, final int id) {
				// the payment is verified with the server before the game is told
				OrderManager.verifyLocalOrder(id, new OrderCallback() {

					@Override
					public void onError(int code, String body) {
						// A failed verification request always reports failure, whatever the store
						// said, and adds no buy money.
						Logger.debug("verifyPayID.onError code=" + code + " msg=" + body + " isSuccess=" + isSuccess);
						if (payListener != null) {
							payListener.onPostPay(false, id);
						}
					}

					@Override
					public void onResult(int code, String body) {
						Logger.debug("verifyPayID.onCallBack code=" + code + " msg=" + body + " isSuccess=" + isSuccess);
						// Code 600 passes the store's own isSuccess through unchanged.
						if (code == ResultCodes.codeServerError) {
							if (payListener != null) {
								payListener.onPostPay(isSuccess, id);
							}
						} else if (code == ResultCodes.codeSuccess) {
							// Code 200 reports success, then marks the stored order for this pay
							// id as delivered.
							if (payListener != null) {
								payListener.onPostPay(true, id);
							}
							OrderManager.markDelivered(OrderManager.findOrderByPayId(id).name);
						} else {
							// Any other code reports failure, and 402 also marks the stored order
							// invalid first; for example, 402 with isSuccess true gives
							// onPostPay(false, id), and addBuyMoney still runs below.
							if (code == ResultCodes.codeAlreadyPaid) {
								OrderManager.markInvalid(OrderManager.findOrderByPayId(id).name);
							}

							if (payListener != null) {
								payListener.onPostPay(false, id);
							}
						}
						// Depends on the store's flag rather than the server code, and runs after
						// every branch of onResult.
						if (isSuccess) {
							Authentication.addBuyMoney(id);
						}
					}
				});

			}
		};

		// Forwards errors and successes to the listener set through setCommonListener.
		commonCallback = new AdCallback() {
			@Override
			public void onError(int code, String msg) {
				Logger.debug("通用回调：失败：" + code + "(" + msg + ")");
				if (commonListener != null) {
					commonListener.onError(code, msg);
				}
			}

			@Override
			public void onSuccess() {
				Logger.debug("通用回调：成功");
				if (commonListener != null) {
					commonListener.onSuccess();
				}
			}
		};
	}

	/**
	 * Each getter returns what init last built, or null before init has run.
	 */
	public static RewardAdListener getRewardAdCallback() {
		return rewardAdCallback;
	}

	public static AdListener getNormalAdCallback() {
		return normalAdCallback;
	}

	public static AdListener getBannerAdCallback() {
		return bannerAdCallback;
	}

	public static PayListener getPayCallback() {
		return payCallback;
	}

	public static AdCallback getCommonCallback() {
		return commonCallback;
	}
}
