/*
 * Handlers receive the dialog itself so they can act on it before it closes.
 */
package rentebex.callback;

import rentebex.dialog.AlertDialog2;

/**
 * 对话框按钮回调，返回true时关闭对话框
 */
public interface ConfirmCallback {
	Boolean onConfirm(AlertDialog2 dialog);

	Boolean onCancel(AlertDialog2 dialog);
}
