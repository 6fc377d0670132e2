/*
 * Builds a modal message dialog with up to two buttons on top of BaseDialog. The constructor shows
 * the window first, then labels and wires the buttons, and calls buildContent last. Subclasses
 * override buildContent to fill the box container, so any listener they set there replaces the
 * ones installed here. Because that call runs inside this constructor, an override sees fields
 * that the subclass sets after super() as still unassigned.
 */
package rentebex.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;

/**
 * 提示对话框
 */
public class AlertDialog2 extends BaseDialog {
    protected String message;

    /**
     * A null button text hides that button, so passing null for both leaves no button to tap.
     */
    protected AlertDialog2(String title, String message, String closetext, String cancelText, final rentebex.callback.ConfirmCallback callback) {
        //使用的最基本的布局,没有内容
        inflateLayout(R.layout.v2_dialog_alert);

        // Assigned before buildContent runs, so the default content and any override can read it.
        this.message = message;
        //设置按钮名称
        findButton(R.id.cannel).setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        findButton(R.id.close).setVisibility(closetext == null ? View.GONE : View.VISIBLE);
        findButton(R.id.cannel).setText(cancelText);
        findButton(R.id.close).setText(closetext);
        findTextView(R.id.title).setText(title);
        //设置点击事件
        findButton(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, the button always closes the dialog; otherwise the callback
                // decides, and returning false keeps the dialog open.
                if (callback == null || callback.onConfirm(AlertDialog2.this)) {
                    AlertDialog2.this.dismiss();
                }
            }
        });
        findButton(R.id.cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null || callback.onCancel(AlertDialog2.this)) {
                    AlertDialog2.this.dismiss();
                }
            }
        });
        //构造布局
        buildContent();
    }

    //内容布局
    protected void buildContent() {
        // The text view is attached to the box before it is styled; the box must be a
        // LinearLayout, or the cast fails.
        TextView textView = new TextView(AppContext.getContext());
        //取出父布局
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.box);
        //插入
        linearLayout.addView(textView);
        textView.setTextColor(-11711155);
        textView.setTextSize(14);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
    }

    //只有确认按钮的对话框
    public static AlertDialog2 createConfirm(String title, String message) {
        // Only the close button shows, and with no callback a tap always dismisses the dialog.
        return new AlertDialog2(title, message, "确定", null, null);
    }

    //生成对话框，两个按钮点击表现不同
    public static AlertDialog2 create(String title, String message, String closetext, String cancelText, rentebex.callback.ConfirmCallback callback) {
        return new AlertDialog2(title, message, closetext, cancelText, callback);
    }

    //只有一个关闭按钮的对话框
    public static AlertDialog2 createWithClose(String title, String message, String closetext) {
        // Passing null for closetext hides both buttons, so only code holding the returned dialog
        // can close it.
        return new AlertDialog2(title, message, closetext, null, null);
    }
}
