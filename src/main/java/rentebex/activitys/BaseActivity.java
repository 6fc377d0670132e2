/*
 * Gives SDK screens one setup step that keeps the screen on and hides the status and navigation
 * bars in sticky immersive mode, so the bars hide again after a swipe.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * SDK页面基类：全屏、常亮
 */
public class BaseActivity extends Activity {

    protected void setupActivity() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
