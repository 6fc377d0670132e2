package rentebex;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.activitys.StartupPageActivity;
import rentebex.sdk.KengSdk;
import rentebex.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void starts() throws Exception {
		assertNotNull(KengSdk.getInstance());
		Activity a = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
		AppHost.idle(5000);
		System.out.println(Logger.verboseLogs);
		System.out.println(Logger.errorLogs);
		System.out.println(AppHost.server.events);
	}
}
