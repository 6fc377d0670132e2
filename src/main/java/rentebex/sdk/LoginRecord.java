/*
 * A single query that reports logged-in state as a boxed Boolean.
 */
package rentebex.sdk;

/**
 * 第三方登录状态
 */
public interface LoginRecord {
	Boolean isLoggedIn();
}
