/*
 * Acts as the game-facing entry point. Static setup creates shared managers, and instance methods
 * hand ads, payments, dialogs, feedback, comments, notices and config lookups to manager
 * singletons, starting activities through the shared context. The code needs a fixed call order:
 * initCore creates the instance and the managers, initWithContext registers the context and
 * returns that instance, and startSdkServices then starts authentication, callbacks, ads, login
 * and updates. Lifecycle hooks are forwarded to ComponentRegistry. Feedback settings and the last
 * video slot are kept in public static fields.
 */
package rentebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.DebugDialog;
import rentebex.activitys.EditActivity;
import rentebex.activitys.FloatView;
import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.authentication.Authentication;
import rentebex.ads.AdConfig;
import rentebex.ads.AdItem;
import rentebex.baseframe.kengsdk.R;
import rentebex.lifecycle.LifecycleListener;
import rentebex.listeners.Callback;
import rentebex.listeners.CloseListener;
import rentebex.listeners.ConfirmListener;
import rentebex.listeners.FeedbackInfo;
import rentebex.nativead.BigBannerAd;
import rentebex.kengpay.AdManager;
import rentebex.kengpay.AppStoreConfig;
import rentebex.kengpay.CallbackRegistry;
import rentebex.kengpay.ComponentRegistry;
import rentebex.kengpay.ConfigStore;
import rentebex.kengpay.ConfirmDialog;
import rentebex.kengpay.ExitManager;
import rentebex.kengpay.LoginCore;
import rentebex.kengpay.NoticeCore;
import rentebex.kengpay.OrderManager;
import rentebex.kengpay.PayInit;
import rentebex.kengpay.PayManager;
import rentebex.loader.AppSdkLoader;
import rentebex.loader.PaymentLoader;
import rentebex.kengpay.PluginManager;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

public class KengSdk implements LifecycleListener {
	public static FloatView floatIconView;
	public static FloatView floatPanelView;
	private static Boolean debugEnabled = false;
	private static KengSdk instance;
	private static ConfigStore configStore;
	public static PayManager payCore;
	private static LoginCore loginCore;
	private static PluginManager updateCore;
	private static ExitManager exitHandler;
	public static String payIdCache;
	public static String levelKeyCache;
	private static AppStoreConfig appStoreConfig;
	private static NoticeCore noticeCore;
	public static String externalDirPath;
	public static CloseListener feedbackListener;
	public static FeedbackInfo feedbackInputListener;
	public static String feedbackDefaultText;
	public static int feedbackMaxLength;

	public static int requestCode;
	public static int retryCount;
	public static int resultCodeA;
	public static int resultCodeB;

	public static String lastVideoSlot;

	private KengSdk() {
		Logger.debug("KengSDK init start!");
	}

	/**
	 * Casts the context to Activity, so a context that is not an Activity throws
	 * ClassCastException; returns null unless initCore ran earlier.
	 */
	public static KengSdk initWithContext(Context context) {
		AppContext.init(context);
		AppSdkLoader.dispatchActivity((Activity) context);
		PayInit.init(context);
		return instance;
	}

	public static String getVersion() {
		return "1.2.0";
	}

	public static void initCore() {
		CallbackHub.init();
		// Creates fresh managers on every call; payCore is a new PayManager here, which
		// loadPayCore replaces with the shared PayManager.getInstance().
		configStore = new ConfigStore();
		payCore = new PayManager();
		instance = new KengSdk();
		updateCore = new PluginManager();
		appStoreConfig = new AppStoreConfig("appstore_pkgname.json");
		noticeCore = new NoticeCore();
		// The trailing separator lets file names be appended directly, as the debug marker check
		// below does.
		externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		// a marker file on external storage turns on the test-device mode
		debugEnabled = new File(externalDirPath + "android.rentebex.debug.test").exists();
	}

	public static void loadPayCore() {
		payCore = PayManager.getInstance();
	}

	public static KengSdk getInstance() {
		return instance;
	}

	/**
	 * A key with no stored value, or a null one, yields defaultValue.
	 */
	public String getConfigValue(String key, String defaultValue) {
		String ret = configStore.getValue(key);
		if (ret != null) {
			return ret;
		}
		return defaultValue;
	}

	/**
	 * Stores the feedback settings in static fields before starting EditActivity, replacing any
	 * earlier values until startSdkServices clears them.
	 */
	public void openFeedback(String defaultText, int maxLength, CloseListener listener, FeedbackInfo editListener) {
		feedbackDefaultText = defaultText;
		feedbackMaxLength = maxLength;
		feedbackListener = listener;
		feedbackInputListener = editListener;
		Intent intent = new Intent(AppContext.getContext(), EditActivity.class);
		AppContext.getContext().startActivity(intent);
	}

	public void showConfirmDialog(String title, String message, int requestCode, ConfirmListener callback) {
		// Always uses fixed confirm and cancel button labels.
		ConfirmDialog.getInstance().show(title, message, "确定", "取消", requestCode, callback);
	}

	public void registerCallback(Callback listener) {
		CallbackRegistry.getInstance().register(listener);
	}

	public Boolean isAdAvailable(String slot) {
		// Queries AdManager once for the log and again for the returned value.
		Logger.debug("输出游戏传入的广告位可用性：" + slot + ":" + AdManager.getInstance().isAdAvailable(slot));
		return AdManager.getInstance().isAdAvailable(slot);
	}

	public AdConfig findAdConfig(String slot) {
		return configStore.findAdConfig(slot);
	}

	public void closeAdItem(String slot) {
		AdItem ad = AdManager.getInstance().adItems.findBySlot(slot);
		if (ad != null) {
			ad.close();
		}
	}

	public Boolean isAdReady(String slot) {
		AdItem ad = AdManager.getInstance().adItems.findBySlot(slot);
		// When AdManager has an item for the slot, its provider is asked about that item's type;
		// otherwise the answer comes from the config store.
		return ad != null ? ad.provider.isAdAvailable(ad.getType()) : configStore.isAdReady(slot);
	}

	public void hideAd(String slot) {
		AdManager.getInstance().hideAd(slot);
	}

	public void exit() {
		if (exitHandler != null)
			exitHandler.exit();
	}

	public int getAppVersion() {
		// Stays 0 when the package lookup fails, so 0 means the version could not be read.
		int versionCode = 0;
		try {
			versionCode = AppContext.getContext().getPackageManager()
					.getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Each lifecycle hook logs and forwards its arguments unchanged to the ComponentRegistry
	 * singleton.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("onActivityResult");
		ComponentRegistry.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		Logger.debug("onDestroy");
		ComponentRegistry.getInstance().onDestroy();
	}

	@Override
	public void onPause() {
		Logger.debug("onPause");
		ComponentRegistry.getInstance().onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.debug("onRequestPermissionsResult");
		ComponentRegistry.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart() {
		Logger.debug("ononRestartResume");
		ComponentRegistry.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");
		ComponentRegistry.getInstance().onResume();
	}

	@Override
	public void onStart() {
		Logger.debug("onStart");
		ComponentRegistry.getInstance().onStart();
	}

	@Override
	public void onStop() {
		Logger.debug("onStop");
		ComponentRegistry.getInstance().onStop();
	}

	public void showVideoAd(String slot) {
		Logger.debug("输出从游戏那边传过来的广告位：" + slot);
		// Cleared first so a null slot leaves lastVideoSlot null and shows no ad.
		lastVideoSlot = null;
		if (slot != null) {
			lastVideoSlot = slot;
			AdManager.getInstance().showVideoAd(slot);
		}
	}

	public void openAnnouncement() {
		Intent notice = new Intent(AppContext.getContext(), NoticeAcyivity.class);
		AppContext.getContext().startActivity(notice);
	}



	public void openCommentView(String levelKey, String group, String token) {
		// The token is masked in the log, and only whether it is null is recorded.
		Logger.debug("~~~~~~~输出游戏传过来的token:" + (token != null ? "***" : "null"));
		Intent intent = new Intent(AppContext.getContext(), CommentViewActivity.class);
		intent.putExtra("token", token);
		intent.putExtra("levelKey", levelKey);
		intent.putExtra("group", group);
		((Activity) AppContext.getContext()).startActivity(intent);
		((Activity) AppContext.getContext()).overridePendingTransition(R.anim.comment_enter, R.anim.comment_exit);
	}

	public void pay(int key) {
		// an order already stored for this pay id is shown instead of starting a new payment
		if (null == OrderManager.findOrderByPayId(key)) {
			PayManager.getInstance().pay(key);
		} else {
			showOrderList();
		}
	}

	public boolean isInReview() {
	    String str = configStore.getFlag("IN_REVIEW");
	    // A missing flag counts as in review: null or "1" gives true, and any other value, such as
	    // "0", gives false.
	    return str == null || "1".equals(str) ;
    }

	public boolean isFeatureOn() {
		return DebugDialog.isTestPay();
	}

	public void closeBannerAd2() {
		AdManager.getInstance().closeBannerAd();
	}

	public void startSdkServices() {
		// Cleared before the delayed task recreates them, so on a non-debug device, or when the
		// activity is finishing, they remain null.
		floatIconView = null;
		floatPanelView = null;
		Authentication.start();

		CallbackHub.init();

		AdManager.getInstance().init();

		exitHandler = new ExitManager();

		// When third-party login is configured, authentication still needs SDK login and some
		// record is logged in, the stored isNeedKengSdkLogin flag is set to 0.
		if (AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
			if (Authentication.isNeedSdkLogin() && hasValidThirdPartyLogin()) {
				PrefsStore.putInt("isNeedKengSdkLogin", 0);
			}
		}
		if (AppContext.getConfigValue("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
			// Only runs when enabled in config, and needs payCore to have been set by initCore or
			// loadPayCore.
			payCore.init();
		}

		loginCore = new LoginCore();

		// updateCore is created in initCore, so initCore has to run before this method.
		updateCore.init();

		// floating debug views, only on test devices
		if (isDebugDevice()) {
			Logger.info("当前为测试设备");
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					WindowManager wm = (WindowManager) AppContext.getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					if (!((Activity) AppContext.getContext()).isFinishing()) {
						floatIconView = new FloatView((Activity) AppContext.getContext(), 50, 50);
						// The panel's x offset is width minus 270; for example a 1080-pixel
						// display puts it at 810, and it starts hidden.
						floatPanelView = new FloatView((Activity) AppContext.getContext(), width - (170 + 50 + 50),
								50);
						floatPanelView.setVisibility(View.GONE);
					}

				}
			}, 1000);

		}

		// Resets the feedback state that openFeedback stores.
		feedbackListener = null;
		feedbackInputListener = null;
		feedbackDefaultText = null;
		feedbackMaxLength = 0;
		// BigBannerAd.init runs 500 ms later on the same Handler thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BigBannerAd.init();
			}
		}, 500);
	}

	public boolean hasValidThirdPartyLogin() {
		// Returns true once any non-null record reports isLoggedIn true; null records and null
		// flags are skipped, and an empty list gives false.
		ArrayList<LoginRecord> list = PaymentLoader.getObservers();
		boolean bSuccess = false;
		if (list.size() != 0) {
			for (LoginRecord info : list) {
				if (info != null) {
					if (info.isLoggedIn() != null) {
						if (info.isLoggedIn()) {
							bSuccess = true;
							break;
						}
					}
				}
			}
		}
		return bSuccess;
	}

	public void showOrderList() {
		// The order exchange screen opens only when OrderManager reports pending orders; otherwise
		// only a log line is written.
		if (OrderManager.hasPendingOrders()) {
			Logger.debug("调起订单列表");
			PayOrderIDExchangeActivity.show();
		} else {
			Logger.debug("当前没有未发放道具的订单！");
		}
	}

	public boolean hasPayRecord() {
		// True when PaymentLoader has a primary entry.
		return PaymentLoader.getPrimary() != null;
	}

	public Boolean isPayReady() {
		return PayInit.isReady();
	}

	public AppStoreConfig getAppStoreConfig() {
		return appStoreConfig;
	}

	public NoticeCore getNoticeCore() {
		return noticeCore;
	}

	public Boolean isDebugDevice() {
		return debugEnabled;
	}

	public PluginManager getUpdateCore() {
		return updateCore;
	}

	public void showBannerAd(String gameSlot) {
		AdManager.getInstance().showBannerAd(gameSlot);
	}
}
