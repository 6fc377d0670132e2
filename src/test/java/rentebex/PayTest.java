/*
 * Tests payments end to end through KengSdk against the local server that AppHost starts.
 * adultInGame starts the game, initialises the pay core, saves an identity and registers a pay
 * listener that appends "id:ok" to heard. pay() then calls KengSdk.pay, waits until heard grows
 * and looks the order up in OrderManager. Other tests check orders across a restart, a repeated
 * pay of a pending order and redemption in PayOrderIDExchangeActivity, including against a server
 * that is down and one that signs with another secret. reset restores the payment result and the
 * verifier URL after each test because both are static.
 */
package rentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ipeaksoft.square2.MainActivity;
import com.standin.pay.LocalPayment;
import com.standin.server.LocalServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.authentication.Authentication;
import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.OrderManager;
import rentebex.kengpay.OrderVerifier;
import rentebex.model.Option;
import rentebex.sdk.CallbackHub;
import rentebex.sdk.KengSdk;
import rentebex.util.SignUtils;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Pay results as "payId:true|false" in callback order; pay() uses its size before a call to
	 * find that call's entry.
	 */
	private final List<String> heard = new ArrayList<String>();

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void reset() {
		LocalPayment.setPaid(false);
		// Some tests point the verifier at other servers, so the shared server's URL is put back
		// here.
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();
	}

	/** The game running after the real-name step (which sets up the payments) as a verified adult. */
	private void adultInGame() {
		Robolectric.buildActivity(MainActivity.class).setup();
		KengSdk.loadPayCore();
		KengSdk.payCore.init();
		Authentication.saveIdentity("11010519491231002X", "张三", System.currentTimeMillis());
		CallbackHub.setPayListener((ok, id) -> heard.add(id + ":" + ok));
	}

	/** Pays through the SDK and waits until the game hears the result; returns the order id. */
	private String pay(int id) throws Exception {
		int before = heard.size();
		KengSdk.getInstance().pay(id);
		// The callback can arrive on a later looper turn, so the test waits until heard grows past
		// its earlier size.
		assertTrue(AppHost.waitFor(() -> heard.size() > before));
		// The entry at index before belongs to this call: "true" selects state 1 and anything else
		// state 0. For example, a paid pay(2) appends "2:true" and looks up
		// findOrderByPayIdAndState(2, 1); name is the order id.
		return OrderManager.findOrderByPayIdAndState(id, heard.get(before).endsWith("true") ? 1 : 0).name;
	}

	private static void call(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + path).openConnection();
		// HttpURLConnection connects lazily, and getResponseCode sends the request; any status
		// other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * PaymentLoader.primary is never reset, so once any test in this JVM has set up a channel, pay
	 * always has one. Its own sandbox (another instrumentation config) is a fresh process in which
	 * no payment was set up.
	 */
	@Test
	@Config(instrumentedPackages = "com.standin.pay")
	public void payWithoutChannelShowsNotice() {
		Robolectric.buildActivity(MainActivity.class).setup();
		KengSdk.getInstance().pay(1);
		// With no channel the SDK shows a notice dialog and must not save an order.
		assertNotNull(AppHost.findByText(AppHost.latestDialog().getWindow().getDecorView(), "该游戏的支付通道已关闭或不可用。"));
		assertTrue(OrderManager.getUnprocessedOrders().isEmpty());
	}

	private static long volleyDispatchers() {
		// Counts live Volley NetworkDispatcher threads; the test checks the count is the same
		// after further payments.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void adultPayIsSavedVerifiedAndCounted() throws Exception {
		adultInGame();
		LocalPayment.setPaid(true);
		String paid = pay(2);
		long dispatchers = volleyDispatchers();
		// Called directly, without pay(): id 99's "99:false" must still appear in heard before the
		// next payment's result.
		KengSdk.getInstance().pay(99);
		LocalPayment.setPaid(false);
		String unpaid = pay(1);
		assertEquals("[2:true, 99:false, 1:false]", heard.toString());
		assertEquals(dispatchers, volleyDispatchers());
		assertEquals(1, OrderManager.findOrder(paid).state);
		assertEquals(0, OrderManager.findOrder(unpaid).state);
		// Only the paid order adds to the recharge total; the unpaid id 1 adds nothing.
		assertEquals(30, Authentication.getRechargeTotal());
	}

	@Test
	public void payAgainWhilePendingOpensOrderList() throws Exception {
		adultInGame();
		pay(3);
		// Id 3 already has an unprocessed order, so paying it again starts the order-list activity
		// instead of adding a second order.
		KengSdk.getInstance().pay(3);
		assertEquals(PayOrderIDExchangeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, OrderManager.getUnprocessedOrders().size());
	}

	@Test
	public void ordersSurviveRestart() throws Exception {
		adultInGame();
		Option before = OrderManager.findOrder(pay(4));
		// Running the application's onCreate again reloads orders from storage, and the reloaded
		// order must keep its name and extra.
		RuntimeEnvironment.getApplication().onCreate();
		Option after = OrderManager.findOrderByPayId(4);
		assertEquals(before.name, after.name);
		assertEquals(before.extra, after.extra);
		assertEquals(98f, after.weight, 0);
	}

	/**
	 * Scans laid-out child rows only, so rows off-screen are missed; the h800dp qualifier on
	 * orderListRedeems gives room for all three. Returns null when no row shows the id.
	 */
	private Button button(Activity list, String orderId) {
		ListView rows = list.findViewById(R.id.payorder_listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (orderId.contentEquals(((TextView) row.findViewById(R.id.payorder_listview_orderidmsg)).getText())) {
				return row.findViewById(R.id.payorder_listview_button);
			}
		}
		return null;
	}

	private void redeem(Button button, String toast) throws Exception {
		// Clearing toasts first makes waitFor see this click's toast rather than one left by an
		// earlier step.
		ShadowToast.reset();
		button.performClick();
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(toast));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void orderListRedeems() throws Exception {
		adultInGame();
		// All three are paid while the payment result is false, so the listener hears false for
		// each.
		String paid = pay(1), unknown = pay(2), delivered = pay(3);
		// paid is only notified; delivered is notified and then verified with a signature over its
		// orderId made with APP_SECRET; unknown never reaches the server.
		call("api/order/notify?orderId=" + paid);
		call("api/order/notify?orderId=" + delivered);
		call("api/order/verify/" + delivered + "/" + SignUtils.sign(Collections.singletonMap("orderId", delivered), AppHost.APP_SECRET));
		KengSdk.getInstance().showOrderList();
		Activity list = AppHost.startNext();
		assertEquals(3, ((ListView) list.findViewById(R.id.payorder_listview)).getCount());
		Button paidButton = button(list, paid);

		// The server is stopped right after its URL is taken, leaving an address with nothing
		// listening, so redeeming fails with a network error.
		LocalServer closed = new LocalServer("x");
		OrderVerifier.apiBaseUrl = closed.getBaseUrl();
		closed.stop();
		redeem(paidButton, "网络异常，无法兑换订单");
		LocalServer otherSecret = new LocalServer("another");
		OrderVerifier.apiBaseUrl = otherSecret.getBaseUrl();
		redeem(paidButton, "签名异常");
		otherSecret.stop();
		// Neither failure changes the button; it still offers redemption.
		assertEquals("兑换", paidButton.getText());
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();

		redeem(paidButton, "订单已发货成功");
		assertEquals("已兑换", paidButton.getText());
		// Redeeming the paid order delivers it to the game as "1:true" after the three earlier
		// results.
		assertEquals("[1:false, 2:false, 3:false, 1:true]", heard.toString());
		// The recharge total now counts only that order, id 1.
		assertEquals(6, Authentication.getRechargeTotal());
		redeem(button(list, unknown), "订单无效");
		assertEquals("订单无效", button(list, unknown).getText());
		redeem(button(list, delivered), "已经完成兑换");
		assertEquals("已兑换", button(list, delivered).getText());
		assertTrue(OrderManager.getUnprocessedOrders().isEmpty());
		// drawn again, each row keeps its order's state
		((BaseAdapter) ((ListView) list.findViewById(R.id.payorder_listview)).getAdapter()).notifyDataSetChanged();
		AppHost.idle(100);
		assertEquals("已兑换", button(list, paid).getText());
		assertFalse(button(list, paid).isEnabled());
		assertEquals("订单无效", button(list, unknown).getText());
	}
}
