/*
 * Turns the alert dialog into a single-field input prompt: the box holds an inflated edit field,
 * and the message becomes that field's hint instead of visible text.
 */
package rentebex.dialog;

import android.view.LayoutInflater;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;

/**
 * 输入对话框
 */
public class InputDialog extends AlertDialog2 {
    //生成对话框，两个按钮点击表现不同
    protected InputDialog(String title, String message, String closetext, String cancelText, rentebex.callback.ConfirmCallback callback) {
        super(title, message, closetext, cancelText, callback);
    }

    public static InputDialog createInput(String title, String message, String closetext, String cancelText, rentebex.callback.ConfirmCallback callback) {
        return new InputDialog(title, message, closetext, cancelText, callback);
    }

    @Override
    protected void buildContent() {
        LayoutInflater layoutInflater = LayoutInflater.from(AppContext.getContext());
        // Passing the box as root attaches the input layout to it, so findEditText reaches the
        // field on the next line, and callbacks can reach it the same way.
        layoutInflater.inflate(R.layout.v2_inputone, findViewGroup(R.id.box));

        findEditText(R.id.edit).setHint(message);
    }
}
