/*
 * A single query that implementers answer per integer ad type.
 */
package rentebex.sdk;

/**
 * 广告渠道，按广告类型（1插屏，2横幅，3视频）报告是否有可展示的广告
 */
public interface AdProvider {
	boolean isAdAvailable(int type);
}
