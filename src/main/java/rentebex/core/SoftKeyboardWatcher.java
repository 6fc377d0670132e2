/*
 * Detects the soft keyboard on every global layout of the root view by comparing the root height
 * with the bottom of the window's visible frame, and tells the listener only when the shown or
 * hidden state changes.
 */
package rentebex.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 根据可见区域高度的变化判断软键盘的弹出和收起
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface Listener {
		void onKeyboardHidden();

		void onKeyboardShown(int keyboardHeight);
	}

	private final View rootView;
	private Listener listener;
	private boolean keyboardShown = false;

	public SoftKeyboardWatcher(View view) {
		rootView = view.getRootView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		// Example: a root height of 1920 and a visible bottom of 1100 give 820, which is above
		// 1920 / 4 = 480, so the keyboard counts as shown.
		int keyboardHeight = rootView.getHeight() - visible.bottom;
		// 可见区域被挡住四分之一以上时认为软键盘已弹出
		boolean shown = keyboardHeight > rootView.getHeight() / 4;
		// With no listener the stored state is not updated, so the first change after setListener
		// is still reported.
		if (listener == null || shown == keyboardShown) {
			return;
		}
		keyboardShown = shown;
		if (shown) {
			listener.onKeyboardShown(keyboardHeight);
		} else {
			listener.onKeyboardHidden();
		}
	}
}
