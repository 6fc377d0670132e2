/*
 * Handles an exit request: when a plugin reports an exit handler nothing more happens here;
 * otherwise a dialog asks the player and closes the app on confirm.
 */
package rentebex.kengpay;

import rentebex.callback.ConfirmCallback;
import rentebex.dialog.AlertDialog2;
import rentebex.loader.PluginLoader;
import rentebex.util.AppContext;

/**
 * 退出游戏：先交给可处理退出的插件，否则询问玩家
 */
public class ExitManager {
    public void exit() {
        if (PluginLoader.hasExitHandler()) {
            return;
        }
        AlertDialog2.create("退出游戏", "确定要退出游戏吗？", "退出", "取消", new ConfirmCallback() {
            @Override
            public Boolean onConfirm(AlertDialog2 dialog) {
                AppContext.close();
                // Both buttons return true, so the dialog closes either way.
                return true;
            }

            @Override
            public Boolean onCancel(AlertDialog2 dialog) {
                return true;
            }
        });
    }
}
