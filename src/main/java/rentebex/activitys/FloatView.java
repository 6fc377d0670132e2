/*
 * Inflates a layout holding a floating button and adds itself to the activity's window manager
 * near the top right, where pressing the button opens the debug panel through DebugTools.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.sdk.KengSdk;
import rentebex.kengpay.DebugTools;

public class FloatView extends RelativeLayout {
    private final Button floatButton;
    private WindowManager wm;
    private WindowManager.LayoutParams layoutParams;

    public FloatView(Activity context,int x,int y) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rentebex_floatview, this);
        this.floatButton = (Button) findViewById(R.id.rentebex_float_icon);
        // Attaches when either shared float view in KengSdk is still null; once attached the view
        // has a parent, so the getParent check stops the second call from adding it again.
        if (KengSdk.floatIconView==null) {
            this.attachToWindow(context,x,y);
        }
        if (KengSdk.floatPanelView==null) {
            this.attachToWindow(context,x,y);
        }
    }

    public void attachToWindow(Activity activity,int defaultX, int defaultY) {
        if (floatButton == null) {
            return;
        }
        if (getParent() != null) {
            return;
        }

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugTools.showDebugPanel();
            }
        });

        // Not focusable, so key input keeps going to the activity; x and y are offsets from the
        // top-right corner set by the gravity, and the window size is fixed at 220 by 120 pixels.
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 220;
        layoutParams.height =120 ;
        layoutParams.y = defaultY;
        layoutParams.x = defaultX;
        wm.addView(this, layoutParams);
    }
}
