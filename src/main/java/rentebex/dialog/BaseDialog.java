/*
 * Wraps an Android Dialog around an inflated layout and gives subclasses typed view lookups.
 * inflateLayout must be called first: it records the screen size, inflates the layout into
 * contentView, creates a non-cancelable Dialog and shows it at once, and every find method depends
 * on it having run. show keeps the window immersive by reapplying fullscreen flags whenever the
 * system UI changes visibility. dismiss releases the Dialog but keeps contentView, so lookups
 * still work afterwards.
 */
package rentebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;

public class BaseDialog {
    /**
     * Null before inflateLayout and after dismiss; dismiss relies on that null to ignore repeated
     * calls.
     */
    private Dialog dialog;
    protected View contentView;
    /**
     * Screen size in pixels, read from the default display when the layout is inflated; the width
     * sizes the content.
     */
    protected int widthPixels;
    protected int heightPixels;

    protected BaseDialog inflateLayout(int layoutId) {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        this.contentView = LayoutInflater.from(AppContext.getContext()).inflate(layoutId, null);
        this.dialog = new Dialog(AppContext.getContext(), R.style.AlertDialogStyle);
        // The back key and outside taps never close the dialog, so only a call to dismiss does.
        this.dialog.setCancelable(false);
        this.dialog.setContentView(contentView);
        this.show();
        return this;
    }

    public Button findButton(int resource) {
        return (Button) findViewById(resource);
    }

    public ViewGroup findViewGroup(int resource) {
        return (ViewGroup) findViewById(resource);
    }

    public CheckBox findCheckBox(int resource) { return (CheckBox) findViewById(resource); }

    public WebView findWebView(int resource) { return (WebView) findViewById(resource); }

    public TextView findTextView(int resource) { return (TextView) findViewById(resource); }

    public EditText findEditText(int resource) { return (EditText) findViewById(resource); }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Searches only the inflated content view, which stays set after dismiss.
     */
    public View findViewById(int id) {
        return this.contentView.findViewById(id);
    }

    protected void show() {
        // Hides the navigation bar at show time; the listener below reapplies the flags when the
        // system changes its bar visibility.
        this.dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                // From KitKat on, sticky immersive mode lets a swipe bring the bars back only
                // briefly. Older versions add low-profile and fullscreen flags to the base set
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    // Use low profile mode
                    uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                BaseDialog.this.dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
        // The content takes 85% of the screen width and its height wraps the children; for
        // example, a 1080-pixel-wide screen gives 918 pixels.
        this.contentView.setLayoutParams(new FrameLayout.LayoutParams((int) (this.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        this.dialog.show();
    }
}
