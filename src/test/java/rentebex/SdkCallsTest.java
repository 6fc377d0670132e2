/*
 * Checks how KengSdk wires the parts named in its configs. SDK apps, payments and plugins created
 * by class name must follow the game activity's lifecycle, and unknown class names are logged and
 * skipped. PluginManager dispatches by method name to plugins, and back press goes through an exit
 * plugin or an exit dialog. Confirm dialogs hand back typed text or a cancel, the crash handler
 * reports to the local server and passes the exception on, and config lookups fall back to
 * defaults. Several tests change static registries in place: PluginLoader.getPlugins,
 * PaymentLoader.getObservers and AppSdkLoader's private handlers map.
 */
package rentebex;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.ipeaksoft.square2.MainActivity;
import com.standin.app.LocalSdkApp;
import com.standin.pay.LocalPayment;
import com.standin.plugin.LocalPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import rentebex.activitys.DialogBuilder;
import rentebex.baseframe.kengsdk.R;
import rentebex.callback.AdCallback;
import rentebex.kengpay.PayManager;
import rentebex.kengpay.PluginManager;
import rentebex.listeners.ConfirmListener;
import rentebex.loader.AppSdkLoader;
import rentebex.loader.PaymentLoader;
import rentebex.loader.PluginLoader;
import rentebex.sdk.ExitablePlugin;
import rentebex.sdk.KengSdk;
import rentebex.sdk.Plugin;
import rentebex.util.CrashHandler;
import rentebex.util.Logger;

/** SDK apps, payments and plugins from the configs, exit, dialogs, callbacks, crashes. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/** A plugin whose public String methods invokeAll can reach. */
	public static class Tracker implements Plugin {
		/**
		 * Each call joins its arguments with commas, so a call with no arguments records "".
		 */
		public final List<String> calls = new ArrayList<String>();

		@Override
		public void onInit(AdCallback callback) {
		}

		public void call(String... args) {
			calls.add(String.join(",", args));
		}

		/**
		 * Fixed-arity overloads for zero to five Strings all forward to the varargs form, so every
		 * arity is recorded the same way.
		 */
		public void call() { call(new String[0]); }
		public void call(String a) { call(new String[] { a }); }
		public void call(String a, String b) { call(new String[] { a, b }); }
		public void call(String a, String b, String c) { call(new String[] { a, b, c }); }
		public void call(String a, String b, String c, String d) { call(new String[] { a, b, c, d }); }
		public void call(String a, String b, String c, String d, String e) { call(new String[] { a, b, c, d, e }); }
	}

	private static MainActivity startGame() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void configuredSdkPartsAreCreatedAndFollowTheGame() throws Exception {
		// The app's statics outlive Robolectric's per-test Application, and PayManager.initialize
		// builds the manager (which starts the configured SDK apps) only once per process: do it
		// here as the first start does.
		new PayManager();
		KengSdk.loadPayCore();
		KengSdk.payCore.init();
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// handlers is a private static map keyed by class name, read by reflection to get the SDK
		// app instance.
		Field field = AppSdkLoader.class.getDeclaredField("handlers");
		field.setAccessible(true);
		LocalSdkApp sdkApp = (LocalSdkApp) ((Map<?, ?>) field.get(null)).get("com.standin.app.LocalSdkApp");
		LocalPayment payment = (LocalPayment) PaymentLoader.getObservers().get(0);
		LocalPlugin plugin = (LocalPlugin) PluginLoader.getPlugins().get("com.standin.plugin.LocalPlugin");
		assertSame(game.get(), sdkApp.activity);
		// Only the SDK app receives onActivity, and it is handed the running game activity.
		assertEquals(Arrays.asList("onInit", "onActivity", "onStart", "onResume"), sdkApp.events);
		assertEquals(Arrays.asList("onInit", "onStart", "onResume"), plugin.events);
		game.pause();
		// The payment's events begin at onStart, without an onInit entry.
		assertEquals(Arrays.asList("onStart", "onResume", "onPause"), payment.events);
		assertEquals("onPause", plugin.events.get(plugin.events.size() - 1));
		assertEquals("onPause", sdkApp.events.get(sdkApp.events.size() - 1));
	}

	@Test
	public void missingConfiguredClassIsLoggedAndSkipped() {
		int apps = AppSdkLoader.getNames().size();
		// The count of app names is compared, so an unknown class must neither throw nor be
		// registered.
		AppSdkLoader.initApplication("no.such.Cls");
		assertTrue(Logger.verboseLogs.contains("SDKapplication初始化类不存在：no.such.Cls"));
		assertEquals(apps, AppSdkLoader.getNames().size());
		assertNull(PluginLoader.createPlugin("no.such.Plugin"));
		assertTrue(Logger.verboseLogs.contains("拓展插件类不存在：no.such.Plugin"));
		assertNull(PaymentLoader.createPayment("no.such.Pay"));
		assertTrue(Logger.verboseLogs.contains("支付类不存在：no.such.Pay"));
	}

	@Test
	public void invokeCallsFirstPluginThatHasTheMethod() {
		Map<String, Plugin> plugins = PluginLoader.getPlugins();
		// Cleared so only the three entries below are candidates.
		plugins.clear();
		Tracker first = new Tracker(), second = new Tracker();
		// HashMap order of these keys: a, b, c; "a" has no such method
		plugins.put("a", new LocalPlugin());
		plugins.put("b", first);
		plugins.put("c", second);
		PluginManager manager = PluginManager.getInstance();
		manager.invoke2("call");
		manager.invoke2("call", "1");
		manager.invoke2("call", "1", "2");
		manager.invokeAll("call", new String[] { "1", "2", "3" });
		manager.invoke2("call", "1", "2", "3", "4");
		manager.invoke2("call", "1", "2", "3", "4", "5");
		manager.invoke2("nothing", "1");
		// Every invoke2 and the invokeAll with three arguments went to the first candidate that
		// has call; second got nothing; "nothing" matched no plugin and recorded nothing, without
		// throwing.
		assertEquals(Arrays.asList("", "1", "1,2", "1,2,3", "1,2,3,4", "1,2,3,4,5"), first.calls);
		assertTrue(second.calls.isEmpty());
	}

	@Test
	public void exitIsLeftToAnExitPluginElseAsksAndCloses() {
		MainActivity game = startGame();
		final List<String> asked = new ArrayList<String>();
		PluginLoader.getPlugins().put("exit", new ExitablePlugin() {
			@Override
			public void onInit(AdCallback callback) {
			}

			@Override
			public boolean onExit() {
				asked.add("onExit");
				// Returning true means the plugin handled exit, so back press shows no dialog.
				return true;
			}
		});
		int shown = ShadowDialog.getShownDialogs().size();
		game.onBackPressed();
		assertEquals(Arrays.asList("onExit"), asked);
		// No new dialog was shown while the exit plugin was present.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		PluginLoader.getPlugins().remove("exit");
		game.onBackPressed();
		assertNotNull(AppHost.findByText(AppHost.latestDialog().getWindow().getDecorView(), "退出游戏"));
		// Without an exit plugin, back press shows the exit dialog, and the process is killed only
		// after the exit button is pressed.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		AppHost.clickInDialog("退出");
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void confirmDialogGivesTypedTextOrCancel() {
		startGame();
		final List<String> heard = new ArrayList<String>();
		ConfirmListener listener = new ConfirmListener() {
			@Override
			public void onChannel() {
				heard.add("cancel");
			}

			@Override
			public void onSure(DialogBuilder sender) {
				heard.add("sure " + sender.getInputText());
			}
		};
		KengSdk.getInstance().showConfirmDialog("兑换码", "请输入兑换码", 7, listener);
		assertNotNull(AppHost.findByText(AppHost.latestDialog().getWindow().getDecorView(), "请输入兑换码"));
		((EditText) AppHost.latestDialog().findViewById(R.id.edit_msg)).setText("CODE-42");
		AppHost.clickInDialog("确定");
		// Confirming dismisses the dialog after passing the typed text to onSure.
		assertFalse(AppHost.latestDialog().isShowing());
		KengSdk.getInstance().showConfirmDialog("兑换码", "请输入兑换码", 7, listener);
		AppHost.clickInDialog("取消");
		// The cancel button reaches the listener through onChannel.
		assertEquals(Arrays.asList("sure CODE-42", "cancel"), heard);
	}

	@Test
	public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
		// The default handler is saved and restored in finally so later tests keep the JVM's
		// handler.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			// init runs after the recording handler is installed, and the assertion below needs
			// that handler to receive the crash.
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			// System.nanoTime makes the message unique, so the search below matches only this
			// crash and not one reported earlier.
			final Throwable crash = new IllegalStateException("boom-" + System.nanoTime());
			CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), handedOn);
			assertTrue(AppHost.waitFor(() -> {
				// Locks on the server while iterating its events list.
				synchronized (AppHost.server) {
					for (Map<String, String> event : AppHost.server.events) {
						String content = event.get("content");
						if ("CRASH".equals(event.get("event")) && content.contains(crash.getMessage())) {
							// The report must begin with header lines for package, channel,
							// version name and version code, followed by the crash text.
							return content.startsWith("游戏包体：com.df.game.sxkhdqs\n游戏渠道：taptap\n游戏版本名：1.1.1\n111\n");
						}
					}
				}
				return false;
			}));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void smallCalls() {
		KengSdk sdk = KengSdk.getInstance();
		assertEquals("use", sdk.getConfigValue("ADDICTION_NOT_USE", "x"));
		// A key missing from the config returns the given default.
		assertEquals("dflt", sdk.getConfigValue("NO_SUCH_VALUE", "dflt"));
		KengSdk.loadPayCore();
		KengSdk.payCore.init();
		// the billing stand-in is not logged in; a record answering null is passed over
		PaymentLoader.getObservers().add(0, () -> null);
		assertFalse(sdk.hasValidThirdPartyLogin());
		PaymentLoader.getObservers().add(() -> true);
		// After an observer answering true is appended behind those that give null or false, the
		// check passes.
		assertTrue(sdk.hasValidThirdPartyLogin());
	}
}
