/*
 * Checks AppContext config lookup, the logging done by the application's onCreate, and the chain
 * of activities from the launcher to the game. The start chain test runs StartupPageActivity
 * through a denied permission request, the settings dialog, a granted return, the splash ad and
 * AuthenticationActivity, advancing looper time with AppHost.idle between steps. GameStartActivity
 * picks its next activity from two preference flags.
 */
package rentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import rentebex.activitys.AuthenticationActivity;
import rentebex.activitys.GameStartActivity;
import rentebex.activitys.IntroductoryPagesActivity;
import rentebex.activitys.StartupPageActivity;
import rentebex.activitys.VideoStartActivity;
import rentebex.authentication.Authentication;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

/** AppContext and Logger; the application and the start chain. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Each call consumes one started intent.
	 */
	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void configValueComesFromManifestMetaDataOrDefault() {
		// Meta-data present in the manifest wins over the default; an absent key falls back to it.
		assertEquals("com.selbera.app.StartActivity", AppContext.getConfigValue("KENG_ACTIVITY", ""));
		assertEquals("unuse", AppContext.getConfigValue("USE_THIRD_PARTY_LOGIN", "use"));
		assertEquals("dflt", AppContext.getConfigValue("NO_SUCH_META_KEY", "dflt"));
	}

	@Test
	public void applicationOnCreateRunsWhole() {
		List<String> log = Logger.verboseLogs;
		// lastIndexOf picks the most recent onCreate, so lines from earlier runs in the shared
		// list are ignored.
		int start = log.lastIndexOf("ZAppliction onCreate from " + app.getPackageName());
		assertTrue(start >= 0);
		List<String> block = log.subList(start, log.size());
		assertTrue(block.contains("APPID[ksxk20210601]"));
		assertTrue(block.contains("渠道[taptap]"));
		assertTrue(block.contains("VERSIONCODE[111]"));
		assertTrue(block.contains("KengSDK版本[1.2.0(v2)]"));
		assertNotNull(KengSdk.getInstance());
		assertSame(app, AppContext.getContext());
	}

	@Test
	public void startChainFromLauncherToGameStart() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartupPageActivity.class.getName(), launcher.getComponent().getClassName());
		Activity startup = Robolectric.buildActivity(StartupPageActivity.class, launcher).setup().get();
		ShadowActivity shadow = shadowOf(startup);
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		// The request uses code 1001, the same code onRequestPermissionsResult is called with
		// below.
		assertEquals(1001, asked.requestCode);
		List<String> requested = Arrays.asList(asked.requestedPermissions);
		assertTrue(requested.contains("android.permission.READ_PHONE_STATE"));
		// storage is left out on SDK 35, which denies it to this target without asking
		assertFalse(requested.contains("android.permission.READ_EXTERNAL_STORAGE") || requested.contains("android.permission.WRITE_EXTERNAL_STORAGE"));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

		// denied once: the dialog sends the player to the app's settings
		int[] denied = new int[asked.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// With every permission denied, nothing is started after 3.1 s and a dialog offers the
		// settings screen, opened for this package.
		startup.onRequestPermissionsResult(1001, asked.requestedPermissions, denied);
		AppHost.idle(3100);
		assertNull(shadowOf(app).getNextStartedActivity());
		AppHost.clickInDialog("去设置");
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// back from the settings with the permissions granted: 3 s, splash ad, then authentication
		AppHost.grantAll();
		// receiveResult delivers the settings screen's result to the startup activity as if the
		// player came back from it.
		shadow.receiveResult(settings, Activity.RESULT_OK, null);
		AppHost.idle(3000);
		assertNotNull(AppHost.findByText(startup.getWindow().getDecorView(), "开屏广告"));
		assertFalse(startup.isFinishing());
		AppHost.idle(1600);
		assertTrue(startup.isFinishing());
		assertNull(AppHost.findByText(startup.getWindow().getDecorView(), "开屏广告"));

		// an adult verified before: the server is asked for its time, then on to GameStartActivity
		Authentication.saveIdentity("110105199001011234", "张三", 1600000000000L); // 2020
		// Saving an identity sets the flag and an age computed against the given time.
		assertEquals(1, PrefsStore.getInt("authentication"));
		assertEquals(30, PrefsStore.getInt("authentication_age"));
		// The splash ending started AuthenticationActivity, which finishes itself and moves on to
		// GameStartActivity once the server answers.
		Activity auth = AppHost.startNext();
		assertTrue(auth instanceof AuthenticationActivity);
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		assertEquals(GameStartActivity.class.getName(), nextStarted());
		assertTrue(auth.isFinishing());
	}

	@Test
	public void gameStartGoesToVideoThenGuideThenGame() {
		// With neither flag set, GameStartActivity finishes and starts the video; the video flag
		// leads to the guide pages, and both flags lead to the class named in KENG_ACTIVITY.
		Activity first = Robolectric.buildActivity(GameStartActivity.class).setup().get();
		assertTrue(first.isFinishing());
		assertEquals(VideoStartActivity.class.getName(), nextStarted());

		PrefsStore.putValue("k_show_startvideo", "showed");
		Robolectric.buildActivity(GameStartActivity.class).setup();
		assertEquals(IntroductoryPagesActivity.class.getName(), nextStarted());

		PrefsStore.putValue("k_show_introductorypages", "showed");
		Robolectric.buildActivity(GameStartActivity.class).setup();
		assertEquals("com.selbera.app.StartActivity", nextStarted());
	}
}
