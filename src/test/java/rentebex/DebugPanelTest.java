/*
 * Drives the SDK's debug panel inside Robolectric. Each test starts the game activity with a
 * marker file on external storage, which makes the SDK show its floating icon, then clicks that
 * icon to open the panel dialog. It presses panel buttons and reads back the dialog AppHost
 * reports after each click. click and type return that next dialog, so a test can walk from panel
 * to input dialog to result dialog in one expression. Listeners registered with CallbackHub fill
 * the shared events list, and tearDown deletes the marker and clears both listeners so no test
 * inherits them.
 */
package rentebex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ipeaksoft.square2.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rentebex.authentication.Authentication;
import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.CallbackRegistry;
import rentebex.kengpay.ConfirmDialog;
import rentebex.kengpay.OrderManager;
import rentebex.listeners.AdListener;
import rentebex.listeners.PayListener;
import rentebex.loader.AdLoader;
import rentebex.sdk.CallbackHub;
import rentebex.sdk.KengSdk;
import rentebex.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
	/**
	 * Listener callbacks in arrival order, written as "payId:success" for payments or "show" for
	 * interstitials; assertions compare the whole list, so an extra or missing callback fails the
	 * test.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity game;
	/**
	 * Set only by startOnTestDevice; null means the test ran as an ordinary device, so tearDown
	 * has nothing to delete.
	 */
	private File marker;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		// The marker is removed before the next test so that test starts as an ordinary device
		// unless it creates the marker again.
		if (marker != null) {
			marker.delete();
		}
		CallbackHub.setPayListener(null);
		CallbackHub.setInterstitialAdListener(null);
	}

	private void startGame() {
		// setup() runs the activity through create, start and resume; the idle afterwards lets
		// work queued on the main looper run before any assertion looks at the views.
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle(1000);
	}

	/** Puts the marker file in place and starts the SDK again, which reads it, then the game. */
	private void startOnTestDevice() throws Exception {
		marker = new File(Environment.getExternalStorageDirectory(), "android.rentebex.debug.test");
		// createNewFile returns false when the file already exists, so a marker left by an aborted
		// run fails here instead of going unnoticed.
		assertTrue(marker.createNewFile());
		// Order matters: the marker must exist before initCore runs, and the game must start after
		// initCore.
		KengSdk.initCore();
		startGame();
	}

	private Dialog openPanel() {
		// floatIconView stays null without the marker (see the first test), so this helper throws
		// NullPointerException unless startOnTestDevice ran first.
		KengSdk.floatIconView.findViewById(R.id.rentebex_float_icon).performClick();
		return AppHost.latestDialog();
	}

	private static Dialog click(Dialog dialog, int id) {
		// If the button opens nothing, the dialog returned afterwards can be the same one that was
		// clicked.
		dialog.findViewById(id).performClick();
		return AppHost.latestDialog();
	}

	/** Clicks a panel button, types into the input dialog it opens and confirms. */
	private static Dialog type(Dialog panel, int id, String text, String button) {
		((EditText) click(panel, id).findViewById(R.id.edit_msg)).setText(text);
		// The dialog button is matched by its visible label, for example "支付" for pay or "展示" for
		// show.
		AppHost.clickInDialog(button);
		return AppHost.latestDialog();
	}

	/**
	 * Depth-first walk: a TextView, and so any Button or EditText, gives its text plus a newline,
	 * a ViewGroup joins its children in order, and any other view gives "". For example, a layout
	 * holding a TextView "A" and a Button "OK" yields "A\nOK\n".
	 */
	private static String allText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		// With the instanceof test in the loop condition, a view that is neither text nor group
		// runs zero iterations and returns "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(allText(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	private static String message(Dialog dialog) {
		// The dialog must still be showing, so a dismissed dialog fails here instead of handing
		// back stale text.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
	}

	private boolean onScreen(String text) {
		return AppHost.findByText(game.getWindow().getDecorView(), text) != null;
	}

	private static List<String> items(Dialog dialog) {
		return items(dialog, R.id.listview);
	}

	private static List<String> items(Dialog dialog, int listId) {
		// Items are read from the adapter, not from child views, so rows that are not laid out
		// still count; String.valueOf turns a null item into "null".
		ListAdapter adapter = ((ListView) dialog.findViewById(listId)).getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(String.valueOf(adapter.getItem(i)));
		}
		return list;
	}

	@Test
	public void floatButtonOnlyOnTestDeviceOpensPanel() throws Exception {
		startGame();
		// Without the marker the SDK creates no floating icon at all.
		assertNull(KengSdk.floatIconView);
		startOnTestDevice();
		assertTrue(KengSdk.floatIconView.isAttachedToWindow());
		// On a test device the SDK starts in icon mode, with the expanded panel view hidden.
		assertEquals(View.GONE, KengSdk.floatPanelView.getVisibility());
		Dialog panel = openPanel();
		assertTrue(panel.isShowing() && allText(panel.getWindow().getDecorView()).contains("测试面板"));
		assertNotNull(panel.findViewById(R.id.scrollView));
		AppHost.clickInDialog("确定");
		assertFalse(panel.isShowing());
	}

	@Test
	public void infoDialogs() throws Exception {
		startOnTestDevice();
		Dialog panel = openPanel();
		assertEquals("ksxk20210601", message(click(panel, R.id.get_appid)));
		assertEquals("taptap", message(click(panel, R.id.initad)));
		assertEquals("非审核", message(click(panel, R.id.shenhe)));
		// Fixes the local server's clock so the server-time reply has a known body.
		AppHost.server.setTime(1700000000123L);
		// The server-time reply arrives asynchronously. Keeping the dialog current before the
		// click and waiting until another one replaces it stops message() from reading the old
		// dialog.
		final Dialog before = click(panel, R.id.servertime);
		assertTrue(AppHost.waitFor(() -> AppHost.latestDialog() != before));
		assertEquals("{\"code\":0,\"data\":1700000000123}", message(AppHost.latestDialog()));
		String sdks = items(click(panel, R.id.sdklist)).toString();
		assertTrue(sdks, sdks.contains("com.standin.app.LocalSdkApp") && sdks.contains("com.standin.ads.LocalVideoAd"));
		List<String> codes = items(click(panel, R.id.paycodes));
		// Five pay codes are configured; each row reads "id：name（price元）", as in the first row
		// checked below.
		assertEquals(5, codes.size());
		assertEquals("1：60钻石（6.0元）", codes.get(0));
		assertTrue(items(click(panel, R.id.adParam)).get(0).contains("video: com.standin.ads.LocalVideoAd"));
		// One row per ad position, giving its type number and load state.
		assertEquals(Arrays.asList("game_pause（类型1）：已加载", "game_banner（类型2）：已加载", "game_reward（类型3）：已加载"),
				items(click(panel, R.id.cheakAdPos)));
		assertTrue(message(click(panel, R.id.cheakPhoneDebug)).startsWith("属于测试机器"));
		assertTrue(message(click(panel, R.id.cheakLiuHai)).startsWith("不属于刘海屏"));
	}

	@Test
	public void payButtons() throws Exception {
		startOnTestDevice();
		// Same setup as PayTest's adultInGame: pay core loaded and initialised and an identity
		// saved before any pay button is used.
		KengSdk.loadPayCore();
		KengSdk.payCore.init();
		Authentication.saveIdentity("11010519491231002X", "张三", System.currentTimeMillis());
		CallbackHub.setPayListener(new PayListener() {
			public void onPostPay(Boolean isSuccess, int id) { events.add(id + ":" + isSuccess); }
		});
		Dialog panel = openPanel();
		type(panel, R.id.pay_btn, "2", "支付");
		assertNotNull(OrderManager.findOrderByPayId(2));
		// Paying through the panel creates an order for id 2, and the listener hears it as not
		// paid.
		assertTrue(AppHost.waitFor(() -> events.contains("2:false")));
		// pay_btntest flips this flag; the starting value is read rather than assumed, and two
		// clicks must bring it back.
		boolean testPay = KengSdk.getInstance().isFeatureOn();
		click(panel, R.id.pay_btntest);
		assertEquals(!testPay, KengSdk.getInstance().isFeatureOn());
		click(panel, R.id.pay_btntest);
		assertEquals(testPay, KengSdk.getInstance().isFeatureOn());
		// Simulated delivery for id 3 is reported to the listener at once; no waitFor is needed
		// before the next assertion.
		type(panel, R.id.pay_moni, "3", "到账");
		assertTrue(events.contains("3:true"));
		// Empty input only has to pass without throwing; non-numeric input on the delivery button
		// produces the toast checked below.
		type(panel, R.id.pay_btn, "", "支付");
		type(panel, R.id.pay_moni, "x", "到账");
		assertEquals("计费点须为数字：x", ShadowToast.getTextOfLatestToast());
		// The version button opens the dialog holding the identity field authid_edit.
		assertNotNull(click(panel, R.id.sdkVersion).findViewById(R.id.authid_edit));
	}

	@Test
	public void adButtons() throws Exception {
		startOnTestDevice();
		CallbackHub.setInterstitialAdListener(new AdListener() {
			public void onClose() { }
			public void onDataResuest() { }
			public void onError(int code, String msg) { }
			public void onShow() { events.add("show"); }
		});
		Dialog panel = openPanel();
		// game_banner has no interstitial mapping, so a dialog gives the reason instead of showing
		// an ad.
		assertEquals("原因：game_banner没有插屏映射配置信息。", message(type(panel, R.id.showinter, "game_banner", "展示")));
		type(panel, R.id.showinter, "game_pause", "展示");
		assertTrue(onScreen("插屏广告"));
		// Exactly one onShow reached the listener, from the game_pause interstitial.
		assertEquals(Arrays.asList("show"), events);
		type(panel, R.id.shoevideo, "game_reward", "展示");
		assertTrue(onScreen("视频广告"));
		// The first show used the loaded video, so an immediate second request reports it as not
		// loaded and triggers a reload.
		assertEquals("原因：game_reward没有成功加载视频广告，已重新进行加载操作。",
				message(type(panel, R.id.shoevideo, "game_reward", "展示")));
		type(panel, R.id.shoebanner, "game_banner", "展示");
		assertTrue(onScreen("横幅广告"));
		// A second banner is refused while the first one is still shown.
		assertEquals("原因：已有横幅在展示状态中，需要关闭横幅后才能展示第二次。",
				message(type(panel, R.id.shoebanner, "game_banner", "展示")));
		click(panel, R.id.closebanner);
		assertFalse(onScreen("横幅广告"));
		click(panel, R.id.shownative);
		// The native ad is clicked twice; the test asserts only that it is on screen after the
		// second click.
		click(panel, R.id.shownative);
		assertTrue(onScreen("信息流广告"));
		click(panel, R.id.closenative);
		assertFalse(onScreen("信息流广告"));
		// instances dropped, as by AdManager.initialize() before the game's init
		AdLoader.init();
		assertEquals("原因：game_banner没有初始化成功横幅实例(com.standin.ads.LocalBannerAd)。",
				message(type(panel, R.id.shoebanner, "game_banner", "展示")));
	}

	@Test
	public void floatModeLogPanelNoticesExchangeAndClose() throws Exception {
		startOnTestDevice();
		Dialog panel = openPanel();
		// change_float switches between icon mode and expanded-panel mode; a second click restores
		// icon mode.
		click(panel, R.id.change_float);
		assertEquals(View.GONE, KengSdk.floatIconView.getVisibility());
		assertEquals(View.VISIBLE, KengSdk.floatPanelView.getVisibility());
		click(panel, R.id.change_float);
		assertEquals(View.VISIBLE, KengSdk.floatIconView.getVisibility());
		assertEquals(View.GONE, KengSdk.floatPanelView.getVisibility());

		Logger.w("warn line for the panel");
		Logger.e("error line for the panel");
		Dialog log = click(panel, R.id.comment_log);
		// The log dialog opens on the verbose list; the warn and error buttons switch the same
		// ListView to lines logged through Logger.w and Logger.e.
		assertEquals(Logger.verboseLogs, items(log, R.id.listview2));
		click(log, R.id.dialog_logwarn);
		assertTrue(items(log, R.id.listview2).contains("warn line for the panel"));
		click(log, R.id.dialog_error);
		assertTrue(items(log, R.id.listview2).contains("error line for the panel"));
		AppHost.clickInDialog("关闭");
		// Closing the log dialog clears the static showLogPanel flag.
		assertFalse(ConfirmDialog.showLogPanel);

		click(panel, R.id.showexchangecode);
		// Feeds the exchange-code dialog's success callback directly, and its toast echoes the
		// JSON it received.
		CallbackRegistry.getInstance().onSuccess(new JSONObject("{\"code\":\"X1\"}"));
		assertEquals("兑换成功：{\"code\":\"X1\"}", ShadowToast.getTextOfLatestToast());

		String[] notices = {"22:00~次日8:00无法登陆游戏", "你今天已经进行游戏1小时", "你今天已经进行游戏1.5小时"};
		int[] buttons = {R.id.show_healthytime1, R.id.show_healthytime2, R.id.show_healthytime3};
		// A fresh panel is opened for each of the three notice buttons, and each notice dialog
		// must contain its matching text.
		for (int i = 0; i < 3; i++) {
			Dialog notice = click(openPanel(), buttons[i]);
			assertTrue(notices[i], allText(notice.getWindow().getDecorView()).contains(notices[i]));
		}
		panel = openPanel();
		// The panel's own close button dismisses it.
		click(panel, R.id.dialogclose);
		assertFalse(panel.isShowing());
	}
}
