/*
 * Hands back the text entered in an input box through getText.
 */
package rentebex.listeners;

/**
 * 输入框内容回调
 */
public interface FeedbackInfo {
	void getText(String text);
}
