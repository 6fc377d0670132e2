/*
 * Immutable description of one configured ad slot: its name, numeric type (see the constants) and
 * the channel that supplies its ad.
 */
package rentebex.ads;

/**
 * 广告位配置：类型（1插屏，2横幅，3视频）与渠道
 */
public class AdConfig {
	public static final int TYPE_INTERSTITIAL = 1;
	public static final int TYPE_BANNER = 2;
	public static final int TYPE_VIDEO = 3;

	public final String slot;
	public final int type;
	public final String channel;

	public AdConfig(String slot, int type, String channel) {
		this.slot = slot;
		this.type = type;
		this.channel = channel;
	}
}
