/*
 * Wraps DialogBuilder into info, input and log dialogs built on the context from AppContext; init
 * must run before getInstance returns a usable object. Each button dismisses its dialog first and
 * then calls the listener, if any, and the static showLogPanel switch is raised while the log
 * panel is built and lowered by its close button.
 */
package rentebex.kengpay;

import android.view.View;

import rentebex.activitys.DialogBuilder;
import rentebex.listeners.ConfirmListener;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 基于DialogBuilder的提示、输入和日志对话框
 */
public class ConfirmDialog {
    /** 为true时DialogBuilder创建全屏的日志面板 */
    public static boolean showLogPanel = false;
    /**
     * Replaced on each init; null until then.
     */
    private static ConfirmDialog instance;

    public static void init() {
        instance = new ConfirmDialog();
    }

    public static ConfirmDialog getInstance() {
        return instance;
    }

    private DialogBuilder create(String title) {
        return new DialogBuilder(AppContext.getContext()).createDefault().setTitle(title);
    }

    public void show(String title, String message) {
        // The two-argument form is a plain alias for showInfo.
        showInfo(title, message);
    }

    public void showInfo(String title, String message) {
        final DialogBuilder builder = create(title).setMessage(message);
        builder.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        }).show();
    }

    public void show(String title, String message, String positive, String negative, int requestCode, ConfirmListener listener) {
        // Shows the message with an input field enabled, unlike showConfirm, which sets only a
        // hint.
        showInput(create(title).setMessage(message).enableInput(), positive, negative, listener);
    }

    public void showConfirm(String title, String hint, String positive, String negative, ConfirmListener listener) {
        // Sets a title and an input hint but no message text.
        showInput(create(title).setInputHint(hint), positive, negative, listener);
    }

    private void showInput(final DialogBuilder builder, String positive, String negative, final ConfirmListener listener) {
        builder.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // The builder is passed to onSure so the listener can read what it holds after the
                // dialog is gone.
                listener.onSure(builder);
            }
        }).setNegativeButton(negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // The negative button reports through onChannel.
                listener.onChannel();
            }
        }).show();
    }

    /**
     * 全屏日志面板，按钮切换详细、警告和错误日志
     */
    public void showLog(String title, String fileName) {
        // Set before create so DialogBuilder builds this dialog as the panel; only the close
        // button below resets it.
        showLogPanel = true;
        // The file name is shown as the message, and the verbose log list fills the panel.
        final DialogBuilder builder = create(title).setMessage(fileName).setListItems(Logger.verboseLogs);
        builder.setPositiveButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogPanel = false;
                builder.dismiss();
            }
        }).show();
    }
}
