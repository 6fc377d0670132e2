/*
 * Presents a single text field set up from static fields on KengSdk and reports its content to the
 * input listener after every change. onCreate reads the default text, length limit and both
 * listeners, fills the field, opens the keyboard and installs the input filters. The screen closes
 * through closeEditor when the user taps the outer view or the keyboard is hidden, and the close
 * listener is told before the activity finishes.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.SoftKeyboardWatcher;
import rentebex.listeners.CloseListener;
import rentebex.listeners.FeedbackInfo;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;

public class EditActivity extends BaseActivity {

    private EditText editText;
    private RelativeLayout activityView;
    private RelativeLayout backgroundView;
    private String defaultText;
    private int maxLength;
    /**
     * Receives the starting text once, then the full text after every edit.
     */
    private FeedbackInfo inputCallback;
    private CloseListener closeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContext.isLandscape() ?
                R.layout.rentebex_editview2 : R.layout.rentebex_editview);
        defaultText = KengSdk.feedbackDefaultText;
        // 0 falls back to 120.
        maxLength = KengSdk.feedbackMaxLength;
        if (maxLength == 0) {
            maxLength = 120;
        }
        closeListener = KengSdk.feedbackListener;
        inputCallback = KengSdk.feedbackInputListener;
        editText = findViewById(R.id.rentebex_editview);
        activityView = findViewById(R.id.rentebex_editactivityview);
        backgroundView = findViewById(R.id.rentebex_editbgview);
        // The default text is set before the filters are installed, so they don't check it; it is
        // reported to inputCallback once here.
        editText.setText(new SpannableString(defaultText));
        inputCallback.getText(defaultText);

        //设置为默认可获取焦点
        editText.requestFocus();
        // ALWAYS_VISIBLE opens the keyboard when the window gets focus, together with the focus
        // request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //设置输入属性
        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
                // Checks every character being inserted. If any one is not a letter, digit,
                // underscore or hyphen, the whole insertion is replaced by an empty string and a
                // hint is shown; returning null keeps the input unchanged. For example, typing a
                // space is dropped, while pasting ab-1 is accepted.
                for (int j = start; j < end; j++) {
                    if (!Character.isLetterOrDigit(source.charAt(j)) && !Character.toString(source.charAt(j)).equals("_") && !Character.toString(source.charAt(j)).equals("-")) {
                        AppContext.showMessage("提示：不支持表情包输入哦！", "TEST");
                        return "";
                    }
                }
                return null;
            }

        },
                new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString();
                inputCallback.getText(text);
            }
        });

        activityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
            }
        });

        // In landscape the IME's full-screen extract editor is turned off, so this layout stays in
        // view while typing.
        if (AppContext.isLandscape()) {
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        // Hiding the keyboard counts as finishing the edit: the editor closes and focus moves to
        // the background view.
        new SoftKeyboardWatcher(backgroundView).setListener(new SoftKeyboardWatcher.Listener() {
            @Override
            public void onKeyboardHidden() {
                closeEditor();
                backgroundView.requestFocus();
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }
        });
    }

    /**
     * Notifies the close listener first, then finishes the activity.
     */
    public void closeEditor() {
        closeListener.onClose();
        finish();
    }

}
