/*
 * Declares a BaseLoopView subclass that returns a fixed duration value of 3000; its constructors
 * only forward to the parent. Setting an adapter first runs the parent's setAdapter and then sends
 * an empty message with code 3 to the inherited loopHandler.
 */
package rentebex.autolooppictrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoSwitchView extends BaseLoopView {
    public AutoSwitchView(Context context) {
        super(context);
    }

    public AutoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSwitchView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * 绑定view
     * @param pos
     * @param o
     */
    @Override
    protected void bindItem(int pos, Object o) {
        LoopItem li = (LoopItem)o;
    }

    @Override
    protected long getDurtion() {
        return 3000;
    }

    @Override
    protected View getFailtView() {
        return null;
    }

    @Override
    public void setAdapter(LoopAdapter adapter) {
        super.setAdapter(adapter);
        // The message is sent only after super.setAdapter returns, so the new adapter is already
        // in place when the handler processes code 3.
        loopHandler.sendEmptyMessage(3);
    }
}
