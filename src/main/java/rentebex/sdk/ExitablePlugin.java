/*
 * Adds an exit hook to Plugin and keeps Plugin's onInit, which takes an AdCallback.
 */
package rentebex.sdk;

/**
 * 可以处理退出游戏的插件，返回true表示已处理
 */
public interface ExitablePlugin extends Plugin {
	boolean onExit();
}
