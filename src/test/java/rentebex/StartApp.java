/*
 * Walks the app's start flow in Robolectric with native graphics and saves a numbered screenshot
 * of each screen. The first launch grants permissions, waits out the splash, accepts the privacy
 * dialog and submits the real-name form. followToGame then follows each started activity, skipping
 * the start video and paging the guide, until MainActivity is reached. Two more launches repeat
 * only followToGame, and the app log is printed at the end.
 */
package rentebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.Logger;

/**
 * The start: runs the app in Robolectric as a device would, three launches in a row, and saves a
 * PNG of each screen under target/screens. Asserts nothing.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * Numbers file names as "01-…", "02-…" so the saved screens sort in capture order.
	 */
	private int shots = 0;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	private void shot(Activity activity, String what) throws Exception {
		AppHost.screenshot(activity.getWindow().getDecorView(), String.format("%02d-%s", ++shots, what));
	}

	private void shotDialog(String what) throws Exception {
		AppHost.screenshot(AppHost.latestDialog().getWindow().getDecorView(), String.format("%02d-%s", ++shots, what));
	}

	private Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, as a home screen would send it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(rentebex.activitys.StartupPageActivity.class, launcher).setup().get();
	}

	/** Follows the activities the app starts, letting time pass, until the game's screen. */
	private Activity followToGame(Activity current) throws Exception {
		// At most 20 rounds, so a flow that never reaches the game returns its last activity
		// instead of looping forever.
		for (int i = 0; i < 20 && !(current instanceof com.ipeaksoft.square2.MainActivity); i++) {
			Thread.sleep(50);
			AppHost.idle(1000);
			// The skip button is clicked only once it is shown.
			if (current instanceof rentebex.activitys.VideoStartActivity && current.findViewById(R.id.keng_videoskip).isShown()) {
				current.findViewById(R.id.keng_videoskip).performClick();
				AppHost.idle(600);
			} else if (current instanceof rentebex.activitys.IntroductoryPagesActivity) {
				((android.support.v4.view.ViewPager) current.findViewById(R.id.keng_viewpager_v)).setCurrentItem(2);
				shot(current, "guide-last-page");
				current.findViewById(R.id.iv_start).performClick();
				AppHost.idle(600);
			}
			// Takes the activity started since the last check, if any, and makes it the current
			// one.
			Activity next = AppHost.startNext();
			if (next != null) {
				current = next;
				AppHost.idle(200);
				shot(current, current.getClass().getSimpleName());
			}
		}
		return current;
	}

	@Test
	public void run() throws Exception {
		Activity startup = launch();
		shot(startup, "StartupPageActivity");
		AppHost.grantAll();
		// Permissions are granted beforehand, so this call only tells the startup page that the
		// request finished.
		startup.onRequestPermissionsResult(1001, new String[0], new int[0]);
		AppHost.idle(3100);
		shot(startup, "splash-ad");
		AppHost.idle(1600);
		Activity auth = AppHost.startNext();
		// The wait's result is not checked, matching the class's rule of asserting nothing.
		AppHost.waitFor(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing());
		shotDialog("privacy");
		AppHost.clickInDialog("同意");
		((EditText) AppHost.latestDialog().findViewById(R.id.authid_edit)).setText("11010519491231002X");
		((EditText) AppHost.latestDialog().findViewById(R.id.authname_edit)).setText("张三");
		((CheckBox) AppHost.latestDialog().findViewById(R.id.cheakbox)).setChecked(true);
		shotDialog("real-name");
		AppHost.clickInDialog("提交认证");
		AppHost.idle(2600);
		// Waits until submitting the real-name form has started another activity before following
		// the flow.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		followToGame(auth);
		for (int launchNo = 2; launchNo <= 3; launchNo++) {
			System.out.println("---- launch " + launchNo);
			Activity again = launch();
			// Later launches go straight to followToGame; the test drives no permission or consent
			// step for them.
			AppHost.idle(4700);
			followToGame(again);
		}
		System.out.println("---- app log");
		for (String line : Logger.verboseLogs) {
			System.out.println(line);
		}
		System.out.println("---- warnings and errors: " + Logger.warnLogs + " " + Logger.errorLogs);
	}
}
