/*
 * Input dialog callback; onSure receives the sending DialogBuilder, and onChannel takes nothing.
 */
package rentebex.listeners;

import rentebex.activitys.DialogBuilder;

/**
 * 输入对话框回调
 */
public interface ConfirmListener {
	void onChannel();

	void onSure(DialogBuilder sender);
}
