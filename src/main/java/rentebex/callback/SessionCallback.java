package rentebex.callback;

/**
 * 会话配置
 */
public interface SessionCallback {
}
