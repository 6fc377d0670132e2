/*
 * One-method callback for a close event, with no arguments.
 */
package rentebex.listeners;

public interface CloseListener {
	void onClose();
}
