package rentebex.listeners;

/**
 * 视频广告的空回调
 */
public interface AdEmptyListener {
}
