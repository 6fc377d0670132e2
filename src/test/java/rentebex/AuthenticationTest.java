/*
 * Drives the age-verification and play-control code end to end under Robolectric, against the
 * local server that AppHost starts once per class and whose clock the tests fix with setTime.
 * Tests shift the JVM default time zone, seed preference counters, edit the holiday set and the
 * manifest meta-data, then read results from dialogs, toasts, started activities and
 * Authentication's getters. Authentication keeps static state (a handler with its minute timer, a
 * listener) and HolidayCalendar keeps a static instance, so restore runs after every test to
 * cancel the timer and clear these before the next test starts.
 */
package rentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ipeaksoft.square2.MainActivity;
import com.standin.server.LocalServer;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.AuthenticationActivity;
import rentebex.authentication.Authentication;
import rentebex.baseframe.kengsdk.R;
import rentebex.callback.AdCallback;
import rentebex.callback.SimpleCallback;
import rentebex.dialog.RealNameDialog;
import rentebex.kengpay.OrderVerifier;
import rentebex.util.DateUtils;
import rentebex.util.HolidayCalendar;
import rentebex.util.IdCardUtil;
import rentebex.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
	/**
	 * Milliseconds in one day, used to step server times forward from MARCH_1.
	 */
	private static final long DAY = 86400000L;
	/** 2026-03-01 12:00 UTC, a Sunday that holidays.json does not list. */
	private static final long MARCH_1 = 1772366400000L;
	private static final String REMINDER = "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。";
	/**
	 * Captured when the test instance is made, before any hour call changes the default, so
	 * restore can put the original zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@After
	public void restore() throws Exception {
		TimeZone.setDefault(zone);
		// Clears the server time that verifyAt and the flow tests fixed, so the next test starts
		// from the same server state.
		AppHost.server.setTime(0);
		// Several tests point the base URL at a stopped server; the next test needs the live one
		// again.
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();
		// The fields are read by reflection, and the pending runnable is removed before they are
		// nulled, since nulling first would lose the handle and the runnable could still fire
		// during a later test.
		Field handler = Authentication.class.getDeclaredField("handler");
		Field task = Authentication.class.getDeclaredField("timerTask");
		handler.setAccessible(true);
		task.setAccessible(true);
		if (handler.get(null) != null) {
			((android.os.Handler) handler.get(null)).removeCallbacks((Runnable) task.get(null));
		}
		handler.set(null, null);
		task.set(null, null);
		// Dropping the singleton makes the next getInstance build a fresh holiday set, undoing any
		// holidayToday edits.
		Field holidays = HolidayCalendar.class.getDeclaredField("instance");
		holidays.setAccessible(true);
		holidays.set(null, null);
	}

	/** Sets the default zone so that the local clock shows this hour now. */
	private static void hour(int h) {
		// Java's % can give a negative result, so (h - utc) % 24 + 36 is taken mod 24 again and
		// shifted by 12 to land in -12..+11. Example: h = 3 at 15:00 UTC gives -12, +36 = 24, mod
		// 24 = 0, -12 = -12, so GMT-12 shows 3:00; h = 12 at 05:00 UTC gives 7, +36 = 43, mod 24 =
		// 19, -12 = 7, so GMT+7 shows 12:00.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((h - utc) % 24 + 36) % 24 - 12)));
	}

	@SuppressWarnings("unchecked")
	private static void holidayToday(boolean on) throws Exception {
		Field field = HolidayCalendar.class.getDeclaredField("holidays");
		field.setAccessible(true);
		// Edits the set held by the singleton itself, so the change lasts until restore drops the
		// instance.
		Set<String> set = (Set<String>) field.get(HolidayCalendar.getInstance());
		if (on) {
			set.add(DateUtils.today());
		} else {
			set.remove(DateUtils.today());
		}
	}

	private static void meta(String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		// Writes into Robolectric's package info for this app, which is where RealNameDialog's
		// mode checks find these keys; values stay for the rest of the test, so later calls add to
		// earlier ones.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
	}

	/** A verified player of this age (born 1 January, identity saved at 2026-03-01). */
	private static void identity(int age) {
		// The birth-year digits are computed from the age, so the saved ID yields the requested
		// age at the save time.
		Authentication.saveIdentity("110105" + (2026 - age) + "0101001X", "张三", MARCH_1);
	}

	/**
	 * Depth-first search returning the first TextView whose text contains part and that is shown,
	 * meaning it and every ancestor are visible; a text inside a hidden layout does not count.
	 */
	private static TextView find(View root, String part) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part) && root.isShown()) {
			return (TextView) root;
		}
		// The instanceof test sits in the loop condition, so a plain View ends the search without
		// visiting any children.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), part);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** True when the latest dialog is showing a text that contains part. */
	private static boolean shows(String part) {
		Dialog dialog = AppHost.latestDialog();
		// Only the newest dialog is searched, so a matching text in an older dialog that is still
		// open is not found.
		return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), part) != null;
	}

	private static void click(Dialog dialog, String text) {
		// Fails with the button text when no view shows it, instead of a NullPointerException on
		// the click.
		View view = AppHost.findByText(dialog.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		view.performClick();
	}

	private static void fill(Dialog dialog, String id, String name, boolean agreed) {
		((EditText) dialog.findViewById(R.id.authid_edit)).setText(id);
		((EditText) dialog.findViewById(R.id.authname_edit)).setText(name);
		((CheckBox) dialog.findViewById(R.id.cheakbox)).setChecked(agreed);
	}

	private static String nextStarted() {
		// Consumes the intent, so each started activity is reported once and the next call sees
		// the one after it.
		android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static Dialog openRealName() throws Exception {
		Robolectric.buildActivity(AuthenticationActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> shows("隐私协议")));
		// Agreeing to the privacy dialog opens the real-name dialog, which is returned for the
		// test to fill.
		AppHost.clickInDialog("同意");
		assertTrue(shows("实名认证"));
		return AppHost.latestDialog();
	}

	/** A new user: network down then up, privacy refused then agreed, a wrong then a right ID. */
	@Test
	public void newUserFirstStart() throws Exception {
		hour(12);
		// A server that is started and then stopped gives a base URL with nothing listening, so
		// requests to it fail.
		LocalServer closed = new LocalServer("x");
		OrderVerifier.apiBaseUrl = closed.getBaseUrl();
		closed.stop();
		Robolectric.buildActivity(AuthenticationActivity.class).setup();
		assertTrue(AppHost.waitFor(() -> shows("网络异常")));
		// The URL is restored before OK is pressed, so the retry that follows reaches the live
		// server and the privacy dialog loads.
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();
		AppHost.clickInDialog("确定");
		assertTrue(AppHost.waitFor(() -> shows("【岛小栈游戏】隐私协议")));
		Dialog privacy = AppHost.latestDialog();
		// The privacy page's WebView must not let file URLs read from other origins.
		assertFalse(((WebView) privacy.findViewById(R.id.webview)).getSettings().getAllowUniversalAccessFromFileURLs());

		// Refusing keeps the privacy dialog open under a reminder; only agreeing closes it.
		click(privacy, "不同意");
		assertTrue(shows(REMINDER));
		assertTrue(privacy.isShowing());
		AppHost.clickInDialog("确定");
		click(privacy, "同意");
		assertFalse(privacy.isShowing());
		Dialog realName = AppHost.latestDialog();
		assertTrue(shows("实名认证"));

		// This ID differs from the later valid one only in its last character, and its submission
		// is rejected.
		fill(realName, "110105201401010011", "李雷", true);
		click(realName, "提交认证");
		assertTrue(shows("身份验证失败"));
		AppHost.clickInDialog("确定");
		// the server time can't be had: the player is told and can submit again
		fill(realName, "11010520140101001X", "李雷", true);
		OrderVerifier.apiBaseUrl = closed.getBaseUrl();
		click(realName, "提交认证");
		// Advances looper time so delayed steps of the submission can run before the poll.
		AppHost.idle(2500);
		assertTrue(AppHost.waitFor(() -> shows("网络异常")));
		assertTrue(realName.isShowing());
		AppHost.clickInDialog("确定");
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();
		// The age is worked out against the server time set here, which gives 12 for this ID.
		AppHost.server.setTime(MARCH_1 + 9 * DAY);
		click(realName, "提交认证");
		assertTrue(shows("身份信息认证中"));
		// While the in-progress dialog shows, no activity has started yet; the game starts only
		// after looper time has passed.
		assertNull(nextStarted());
		AppHost.idle(2500);
		assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals("实名信息认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals("rentebex.activitys.GameStartActivity", nextStarted());
		assertFalse(realName.isShowing());
		assertTrue(Authentication.isAuthenticated());
		assertEquals(12, Authentication.getAge());
		assertEquals("李雷", PrefsStore.getString("authentication_name"));
	}

	/**
	 * Written from the AdCallback and read by the waitFor lambda, so it is a field rather than a
	 * local.
	 */
	private boolean verified;

	private void verifyAt(long serverTime) throws Exception {
		AppHost.server.setTime(serverTime);
		verified = false;
		// onError does nothing, so a failed verification shows up as waitFor returning false
		// rather than as a separate failure.
		Authentication.verifyOnline(false, new AdCallback() {
			@Override
			public void onSuccess() {
				verified = true;
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		assertTrue(AppHost.waitFor(() -> verified));
	}

	private static void played(int minutes, int money) {
		// Writes the stored counters directly, skipping the timer and payment flows.
		PrefsStore.putInt("authentication_time", minutes);
		PrefsStore.putInt("keng_authentication_buymoney", money);
	}

	private static void assertCounters(int minutes, int money, String resetDate) {
		assertEquals(minutes, Authentication.getPlayMinutes());
		assertEquals(money, Authentication.getRechargeTotal());
		assertEquals(resetDate, Authentication.getResetDate());
	}

	@Test
	public void dailyAndFifteenDayResets() throws Exception {
		// GMT makes the local day match the UTC day of the server times used below, which the
		// expected reset dates rely on.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		played(50, 100);
		// The first check clears both counters and records the server's day as the reset date.
		verifyAt(MARCH_1);
		assertCounters(0, 0, "2026-03-01");
		// a guest: the minutes add up for 15 days
		played(50, 100);
		// For a guest, 15 days after the reset date the counters are kept; at 16 days the minutes
		// are cleared and the reset date moves to that day, while the money stays.
		verifyAt(MARCH_1 + 15 * DAY);
		assertCounters(50, 100, "2026-03-01");
		verifyAt(MARCH_1 + 16 * DAY);
		assertCounters(0, 100, "2026-03-17");
		// a verified player: reset every new day, the money every new month
		identity(12);
		played(30, 100);
		verifyAt(MARCH_1 + 16 * DAY + 3600000);
		assertCounters(30, 100, "2026-03-17");
		verifyAt(MARCH_1 + 17 * DAY);
		assertCounters(0, 100, "2026-03-18");
		played(30, 100);
		verifyAt(MARCH_1 + 31 * DAY);
		assertCounters(0, 0, "2026-04-01");
	}

	@Test
	public void realNameDialogModes() throws Exception {
		Dialog dialog = openRealName();
		((CheckBox) dialog.findViewById(R.id.cheakbox)).setChecked(false);
		// Both buttons refuse while the agreement box is unticked, each showing the reminder.
		click(dialog, "提交认证");
		assertTrue(shows(REMINDER));
		AppHost.clickInDialog("确定");
		click(dialog, "游客体验");
		assertTrue(shows(REMINDER));
		AppHost.clickInDialog("确定");
		((CheckBox) dialog.findViewById(R.id.cheakbox)).setChecked(true);
		// Guest mode enters the game without saving an identity.
		click(dialog, "游客体验");
		assertFalse(dialog.isShowing());
		assertEquals("rentebex.activitys.GameStartActivity", nextStarted());
		assertFalse(Authentication.isAuthenticated());

		final String[] result = new String[1];
		SimpleCallback listener = new SimpleCallback() {
			@Override
			public void onVerified() {
				result[0] = "verified";
			}

			@Override
			public void onUnverified() {
				result[0] = "unverified";
			}
		};
		// Meta-data set here stays for the rest of the test, so each later dialog sees every key
		// set so far; USE_THIRD_PARTY_LOGIN is still on when the pay core is switched back off.
		meta("KENGSDK_INIT_PAY_CORE", "use");
		// With the pay core on, the dialog only confirms the agreement, with the bottom label
		// hidden; submitting reports onUnverified and saves nothing.
		new RealNameDialog(listener).setAgreed(true);
		dialog = AppHost.latestDialog();
		assertTrue(shows("协议确认"));
		assertFalse(dialog.findViewById(R.id.bottomlabel).isShown());
		click(dialog, "提交认证");
		assertEquals("unverified", result[0]);
		assertFalse(Authentication.isAuthenticated());

		// Third-party login gives an enter-game dialog with no ID field.
		meta("USE_THIRD_PARTY_LOGIN", "use");
		new RealNameDialog(listener);
		assertTrue(shows("进入游戏"));
		assertTrue(shows("请确认星河的用户隐私以及用户服务协议"));
		assertNull(AppHost.latestDialog().findViewById(R.id.authid_edit));

		meta("KENGSDK_INIT_PAY_CORE", "unuse");
		new RealNameDialog(listener).setAgreed(true);
		dialog = AppHost.latestDialog();
		assertTrue(shows("实名认证") && shows("请完成实名认证"));
		// Account login leaves the dialog open with Authentication.listener set; calling its
		// onVerified forwards to the caller's listener, closes the dialog and clears the static
		// field.
		click(dialog, "账号登录");
		assertTrue(dialog.isShowing());
		Authentication.listener.onVerified();
		assertEquals("verified", result[0]);
		assertFalse(dialog.isShowing());
		assertNull(Authentication.listener);

		// Forbidding guests removes the guest button and keeps account login.
		meta("NOT_ALLOWED_GUEST", "use");
		new RealNameDialog(listener);
		assertTrue(shows("账号登录"));
		assertFalse(shows("游客体验"));
	}

	@Test
	public void idCardRules() throws Exception {
		// A lowercase check letter is accepted; a wrong check digit, a name in Latin letters, a
		// 16-character number and a future birth date are rejected; the 15-digit form is accepted.
		assertTrue(IdCardUtil.isValid("11010519491231002x", "张三"));
		assertFalse(IdCardUtil.isValid("110105194912310021", "张三"));
		assertFalse(IdCardUtil.isValid("11010519491231002X", "Zhang San"));
		assertFalse(IdCardUtil.isValid("1101051949123100", "张三"));
		assertFalse(IdCardUtil.isValid("110105209901010012", "张三"));
		assertTrue(IdCardUtil.isValid("110105491231002", "张三"));
		// An impossible date throws ParseException instead of returning false, so callers must
		// catch it.
		try {
			IdCardUtil.isValid("110105201402300019", "张三");
			fail("30 February accepted");
		} catch (ParseException expected) {
		}
		try {
			IdCardUtil.isValid("110105491331002", "张三");
			fail("month 13 accepted");
		} catch (ParseException expected) {
		}
		// through the dialog, the impossible date is an input error
		Dialog dialog = openRealName();
		// The dialog turns that exception into the input-error message.
		fill(dialog, "110105201402300019", "张三", true);
		click(dialog, "提交认证");
		assertTrue(shows("身份证号码或者姓名信息有误"));
	}

	private static void refuses(int payId, String message) {
		// The newest dialog is taken first so a fresh refusal dialog can be told apart from one
		// left from an earlier step.
		Dialog before = AppHost.latestDialog();
		assertFalse(Authentication.canRecharge(payId));
		assertNotSame(before, AppHost.latestDialog());
		assertTrue(message, shows(message));
	}

	private static void spent(int age, int money) {
		identity(age);
		PrefsStore.putInt("keng_authentication_buymoney", money);
	}

	@Test
	public void rechargeCaps() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no identity saved, recharge is refused and the real-name dialog offers to submit.
		refuses(1, "提交认证");
		// Adults are not capped: 10000 already spent still allows payId 5.
		spent(18, 10000);
		assertTrue(Authentication.canRecharge(5));
		// Under 8 is refused outright; the messages show 8 to 15 with a single-payment cap of 50
		// and a monthly total of 200, and 16 and 17 with 100 and 400.
		spent(7, 0);
		refuses(1, "您未满8周岁");
		spent(8, 0);
		assertTrue(Authentication.canRecharge(2));
		refuses(3, "单次充值金额不得超过50元");
		// payId 2 passes at 170 spent but fails at 180, so the monthly check counts the new
		// payment along with the stored total; at exactly 200 every payment is refused with its
		// own message.
		spent(15, 170);
		assertTrue(Authentication.canRecharge(2));
		spent(12, 180);
		refuses(2, "每月充值金额累计不得超过200元");
		spent(15, 200);
		refuses(1, "您未满16周岁，本月充值已累计200元");
		spent(16, 302);
		assertTrue(Authentication.canRecharge(4));
		refuses(5, "单次充值金额不得超过100元");
		spent(17, 400);
		refuses(1, "您未满18周岁，本月充值已累计400元");
		spent(12, 0);
		// payId 99 is refused with the maintenance message.
		refuses(99, "因服务器维护原因");
	}

	private static void limit(int state, String message) {
		// State 0 means play is allowed, and checkPlayLimit returns true only then; any other
		// state must open a new dialog with the message.
		assertEquals(state, Authentication.getLimitState());
		Dialog before = AppHost.latestDialog();
		assertEquals(state == 0, Authentication.checkPlayLimit());
		if (state != 0) {
			assertNotSame(before, AppHost.latestDialog());
			assertTrue(message, shows(message));
		}
	}

	@Test
	public void playLimits() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// At 3:00 local an adult plays freely, while a 17-year-old gets the night-curfew state 1
		// and a quit button.
		hour(3);
		identity(18);
		limit(0, null);
		identity(17);
		limit(1, "00:00~08:00—22:00~24:00期间无法登陆游戏");
		assertTrue(shows("确认并退出游戏"));
		hour(12);
		holidayToday(false);
		// On a working day 89 minutes pass and 90 trips state 2, so the limit takes effect at the
		// limit itself; on a holiday 90 is fine and 180 trips state 3.
		PrefsStore.putInt("authentication_time", 89);
		limit(0, null);
		PrefsStore.putInt("authentication_time", 90);
		limit(2, "非节假日游戏时间不得超过1.5小时");
		holidayToday(true);
		limit(0, null);
		PrefsStore.putInt("authentication_time", 180);
		limit(3, "节假日游戏时间不得超过3小时");
		// a guest: 60 minutes, holiday or not, and verification is offered
		PrefsStore.putInt("authentication", 0);
		PrefsStore.putInt("authentication_age", 0);
		PrefsStore.putInt("authentication_time", 59);
		limit(0, null);
		PrefsStore.putInt("authentication_time", 60);
		limit(4, "游客账号已累计游玩1小时");
		// The guest-limit dialog leads on to the real-name dialog.
		AppHost.clickInDialog("去实名认证");
		assertTrue(shows("实名认证") && shows("提交认证"));
	}

	@Test
	public void minuteTimer() throws Exception {
		// Starting at 88 minutes on a working day, each minute of looper time adds one; reaching
		// 90 opens the limit dialog.
		hour(12);
		identity(12);
		holidayToday(false);
		PrefsStore.putInt("authentication_time", 88);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.idle(60000);
		assertEquals(89, Authentication.getPlayMinutes());
		assertFalse(shows("确认并退出游戏"));
		AppHost.idle(60000);
		assertEquals(90, Authentication.getPlayMinutes());
		assertTrue(shows("非节假日游戏时间不得超过1.5小时"));
		// Three more minutes leave the count at 90, so the timer stops counting once the limit is
		// hit.
		AppHost.idle(180000);
		assertEquals(90, Authentication.getPlayMinutes());
	}

	/** A guest is timed from the game's start; at 60 minutes verifying is offered, and after it the counting goes on. */
	@Test
	public void guestTimedThenVerified() throws Exception {
		hour(12);
		holidayToday(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.idle(60 * 60000);
		assertEquals(60, Authentication.getPlayMinutes());
		assertTrue(shows("游客账号已累计游玩1小时"));
		AppHost.clickInDialog("去实名认证");
		// The server time is fixed so the ID's age is computed against it.
		AppHost.server.setTime(MARCH_1);
		fill(AppHost.latestDialog(), "11010520140101001X", "李雷", true);
		click(AppHost.latestDialog(), "提交认证");
		AppHost.idle(2500);
		assertTrue(AppHost.waitFor(() -> Authentication.isAuthenticated()));
		// The same timer keeps adding after verification: 60 before plus 10 gives 70.
		AppHost.idle(10 * 60000);
		assertEquals(70, Authentication.getPlayMinutes());
	}
}
