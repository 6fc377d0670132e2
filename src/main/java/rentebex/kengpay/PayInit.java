/*
 * Remembers the Activity given to init, or null for any other Context, and reports whether its
 * window has a display cutout. isReady is false before init, below Android P, or while the decor
 * view has no root insets yet.
 */
package rentebex.kengpay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 记录游戏主Activity，判断其窗口是否有刘海（DisplayCutout）
 */
public class PayInit {
    private static Activity activity;

    public static void init(Context context) {
        activity = context instanceof Activity ? (Activity) context : null;
    }

    public static Boolean isReady() {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
