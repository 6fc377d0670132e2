/*
 * Launch entry screen that picks the first run path from two stored flags: the launch video, then
 * the guide pages, then straight into the configured game activity.
 */
package rentebex.activitys;

import android.content.Intent;
import android.os.Bundle;

import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

/**
 * 进入游戏前：第一次播放启动视频，下一次展示引导页，之后直接进入游戏
 */
public class GameStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.init(this);
        setupActivity();
        // finish only marks this activity for closing, so the start calls below still run and this
        // screen does not stay behind them.
        finish();
        if (!"showed".equals(PrefsStore.getString("k_show_startvideo"))) {
            Logger.log("播放启动视频");
            startActivity(new Intent(this, VideoStartActivity.class));
        } else if (!"showed".equals(PrefsStore.getString("k_show_introductorypages"))) {
            Logger.log("展示引导页");
            startActivity(new Intent(this, IntroductoryPagesActivity.class));
        } else {
            // When KENG_ACTIVITY is not configured, an empty class name is passed on.
            IntroductoryPagesActivity.launchActivity(AppContext.getConfigValue("KENG_ACTIVITY", ""));
        }
    }
}
