/*
 * Builds the SDK's custom dialogs. An inflate method (createDefault, inflateView, withInput or
 * inflateInputView) must run first: it inflates the layout, looks up the views, calls reset and
 * creates the Dialog, and the setters dereference those views. Setters fill text and raise flags.
 * show() then calls applyState to reveal the flagged parts and choose button styles, hides the
 * navigation bar, and displays the dialog. When ConfirmDialog.showLogPanel is set, inflateView
 * builds a full-screen log viewer whose three buttons refill a list from Logger's verbose, warn
 * and error logs.
 */
package rentebex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.ConfirmDialog;
import rentebex.util.AppContext;
import rentebex.util.Logger;

public class DialogBuilder {

    private Context mContext;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private EditText editView;
    private ListView listView;
    private ListView logListView;
    private Button negButton;
    private Button posButton;
    private Display display;
    /**
     * Static, so it is shared by every builder. Each inflate resets it to null, and getInputText
     * overwrites it.
     */
    private static String inputText;
    private LinearLayout contentLayout;
    /**
     * These flags are raised by the setters, cleared by reset, and read only in applyState during
     * show.
     */
    private boolean titleEnabled = false;
    private boolean messageEnabled = false;
    private boolean editEnabled = false;
    private boolean posEnabled = false;
    private boolean negEnabled = false;
    /**
     * Root view of the most recent inflate call.
     */
    public View contentView;

    private LinearLayout logListLayout;
    private Button verboseButton;
    private Button warnButton;
    private Button errorButton;
    private ImageView lineView;


    /**
     * Only the display is captured here; every view field stays null until an inflate method runs.
     */
    public DialogBuilder(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        display = windowManager.getDefaultDisplay();
    }

    /**
     * This method only makes views visible; it relies on reset having hidden everything at inflate
     * time. With neither title nor message enabled, the title is still shown with empty text. With
     * no button enabled, the positive button becomes a default confirm button that dismisses the
     * dialog. With both buttons enabled they get right and left backgrounds, and a single enabled
     * button is shown alone.
     */
    private void applyState() {
        if (titleEnabled || messageEnabled) {

        } else {
            titleView.setText("");

            titleView.setVisibility(View.VISIBLE);
        }

        if (titleEnabled) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageEnabled) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (editEnabled) {
            editView.setVisibility(View.VISIBLE);
        }
        if (!posEnabled && !negEnabled) {
            posButton.setText("确定");
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_selector);
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (posEnabled && negEnabled) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_green);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_left_selector);
        }
        if (posEnabled && !negEnabled) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_green);
        }
        if (!posEnabled && negEnabled) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.rentebex_alert_dialog_left_selector);
        }
    }

    /**
     * textColor is a color resource id resolved through ContextCompat; -1 selects R.color.white.
     * The click handler never dismisses on its own, and a null listener leaves the button doing
     * nothing.
     */
    public DialogBuilder setPositiveButton(String text, final int textColor, final View.OnClickListener listener) {
        posEnabled = true;
        if ("".equals(text)) {
            posButton.setText("");
        } else {
            posButton.setText(text);
        }
        final int color = textColor == -1 ? R.color.white : textColor;
        posButton.setTextColor(ContextCompat.getColor(mContext, color));
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public DialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        return setPositiveButton(text, -1, listener);
    }

    public DialogBuilder setNegativeButton(String text, final int textColor, final View.OnClickListener listener) {
        negEnabled = true;
        if ("".equals(text)) {
            negButton.setText("");
        } else {
            negButton.setText(text);
        }
        final int color = textColor == -1 ? R.color.white : textColor;
        negButton.setTextColor(ContextCompat.getColor(mContext, color));
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }
    public DialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        return setNegativeButton(text, -1, listener);
    }

    /**
     * Uses the standard alert layout with a length limit given as a decimal string, where null or
     * empty means no limit. This does not raise editEnabled, so the edit field appears only after
     * enableInput or setInputHint.
     */
    public DialogBuilder withInput(final String maxLength) {
        return inflateInputView(R.layout.rentebex_alertdialog,maxLength);
    }

    public DialogBuilder setTitle(String text) {
        titleEnabled = true;
        // Null or empty text falls back to a default title instead of leaving the header blank.
        if (TextUtils.isEmpty(text)) {
            titleView.setText("提示");
        } else {
            titleView.setText(text);
        }
        return this;
    }

    public DialogBuilder setMessage(String text) {
        messageEnabled = true;
        if (TextUtils.isEmpty(text)) {
            messageView.setText("");
        } else {
            messageView.setText(text);
        }
        return this;
    }
    public DialogBuilder setInputHint(String hint){
        enableInput();
        editView.setHint(hint);
        return this;
    }


    /**
     * Window metrics come from AppContext's context and give the full-screen size used by the log
     * panel. The 85% width path uses the display taken from mContext in the constructor. The views
     * are looked up and reset before the Dialog is created.
     */
    public DialogBuilder inflateView(int resid) {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        View rootView = LayoutInflater.from(mContext).inflate(resid, null);
        contentView = rootView;

        contentLayout = (LinearLayout) rootView.findViewById(R.id.lLayout_bg);

        logListLayout = (LinearLayout) rootView.findViewById(R.id.dialog_loglist);
        verboseButton = (Button) rootView.findViewById(R.id.dialog_logverbose);
        warnButton = (Button) rootView.findViewById(R.id.dialog_logwarn);
        errorButton = (Button) rootView.findViewById(R.id.dialog_error);
        lineView = (ImageView) rootView.findViewById(R.id.dialog_line);

        contentLayout.setEnabled(false);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_msg);
        editView = (EditText) rootView.findViewById(R.id.edit_msg);
        inputText = null;
        negButton = (Button) rootView.findViewById(R.id.btn_neg);
        posButton = (Button) rootView.findViewById(R.id.btn_pos);
        listView = (ListView) rootView.findViewById(R.id.listview);
        logListView = (ListView) rootView.findViewById(R.id.listview2);
        reset();

        // The log panel uses a translucent style; normal dialogs use AlertDialogStyle.
        if(ConfirmDialog.showLogPanel) {
            dialog = new Dialog(mContext, R.style.kengsdk_android_p_translucent);
        }
        else {
            dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        }

        // Not cancelable: back presses and outside touches do not close the dialog, so a button or
        // dismiss() must.
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        if(ConfirmDialog.showLogPanel){
            logListLayout.setVisibility(View.VISIBLE);
            logListView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            bindLogButtons();
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(widthPixels, heightPixels));
        }
        else {
            // For example, a 1080-pixel-wide display gives a 918-pixel dialog with wrapping
            // height.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        }


        return this;
    }

    /**
     * The log buttons call this after the dialog is already shown, so visibility is set directly
     * here rather than through the flags that applyState reads. A null or empty list shows a
     * no-content message and hides whichever list is active. Otherwise that list gets a fresh
     * adapter.
     */
    public DialogBuilder setListItems(ArrayList<String> list) {
        ListView view;
        ArrayAdapter<String> adapter;

        if (list == null || list.size() == 0) {
            setMessage("暂无内容");
            messageView.setVisibility(View.VISIBLE);
            (ConfirmDialog.showLogPanel ? logListView : listView).setVisibility(View.GONE);
            return this;
        }

        if(ConfirmDialog.showLogPanel) {
            logListView.setVisibility(View.VISIBLE);
            view = logListView;
            adapter = new ArrayAdapter<>(mContext, R.layout.rentebex_dialog_listitem, list);
        }
        else{
            listView.setVisibility(View.VISIBLE);
            view = listView;
            adapter = new ArrayAdapter<>(mContext, R.layout.rentebex_dialog_listitem, list);
        }

        view.setAdapter(adapter);
        return this;
    }

    /**
     * Unlike inflateView, this ignores showLogPanel and never looks up the log views. It always
     * uses AlertDialogStyle at 85% width.
     */
    public DialogBuilder inflateInputView(int resid,final String maxLength) {

        View rootView = LayoutInflater.from(mContext).inflate(resid, null);
        contentView = rootView;

        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.lLayout_bg);

        this.contentLayout.setEnabled(false);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        messageView = (TextView) rootView.findViewById(R.id.txt_msg);
        editView = (EditText) rootView.findViewById(R.id.edit_msg);
        if(null!=maxLength && !maxLength.isEmpty()) {
            // A non-numeric maxLength makes parseInt throw here. A valid one caps input through
            // LengthFilter.
            int maxLen = Integer.parseInt(maxLength);
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        }
        editView.addTextChangedListener(new TextWatcher() {
            /**  *编辑框的内容发生改变之前的回调方法 */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            /**  * 编辑框的内容正在发生改变时的回调方法 >>用户正在输入 */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            /**  *编辑框的内容改变以后,用户没有继续输入  *的时候 的回调方法 */
            @Override
            public void afterTextChanged(Editable s) {
                // 未设置长度限制时不提示
                if (TextUtils.isEmpty(maxLength)) {
                    return;
                }
                int maxLen = Integer.parseInt(maxLength);

                // With maxLength "10", the notice appears whenever an edit leaves exactly 10
                // characters, because the filter stops input from going past that.
                if(editView.getText().length() == maxLen ){
                    AppContext.showMessage("当前只能输入"+maxLen+"个字哦！","TEST");
                }

            }
        });
        inputText = null;
        negButton = (Button) rootView.findViewById(R.id.btn_neg);
        posButton = (Button) rootView.findViewById(R.id.btn_pos);
        listView = (ListView) rootView.findViewById(R.id.listview);

        reset();

        // 定义Dialog布局和参数
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        // 调整dialog背景大小
        this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Safe to call before any inflate, because dialog stays null until then.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public DialogBuilder createDefault() {
        return inflateView(R.layout.rentebex_alertdialog);
    }

    /**
     * Each button replaces the log list contents with the matching Logger list through
     * setListItems.
     */
    public void bindLogButtons(){
        verboseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0;i < Logger.verboseLogs.size();i++){
                    if(Logger.verboseLogs.get(i).equals("支付")){
                        Logger.log("啦啦啦啦啦啦"+Logger.verboseLogs.get(i).getBytes().toString());
                    }
                }
                setListItems(Logger.verboseLogs);
            }
        });

        warnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListItems(Logger.warnLogs);
            }
        });

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListItems(Logger.errorLogs);
            }
        });
    }

    /**
     * Views are hidden only when contentLayout exists, that is after an inflate. The flags are
     * always cleared. The log list views are not touched. Calling this after the setters discards
     * their enabled state, so the setters must be called again.
     */
    public DialogBuilder reset() {

        if (contentLayout != null) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);

            negButton.setVisibility(View.GONE);
            posButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        titleEnabled = false;
        messageEnabled = false;
        editEnabled = false;
        posEnabled = false;
        negEnabled = false;
        return this;
    }


    public DialogBuilder enableInput() {
        editEnabled = true;
        return this;
    }

    /**
     * Reads the live field text each time it is called and mirrors it into the static inputText.
     */
    public String getInputText() {
        inputText = editView.getText().toString();
        return inputText;
    }

    /**
     * Needs a prior inflate, because dialog is dereferenced directly. The navigation bar is hidden
     * once up front. The listener re-applies full immersive flags whenever the system bars
     * reappear, using IMMERSIVE_STICKY on KitKat and later and LOW_PROFILE before that.
     */
    public void show() {
        applyState();

        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int type=View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    type = type | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    type = type | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                dialog.getWindow().getDecorView().setSystemUiVisibility(type);
            }
        });
        dialog.show();
    }

}
