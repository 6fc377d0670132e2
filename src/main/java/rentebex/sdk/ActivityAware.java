/*
 * Lets an SDK be handed the game's main Activity through onActivity.
 */
package rentebex.sdk;

import android.app.Activity;

/**
 * 需要游戏主Activity的SDK
 */
public interface ActivityAware {
	void onActivity(Activity activity);
}
