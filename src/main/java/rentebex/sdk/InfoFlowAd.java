/*
 * Ad subtype that adds show and close calls for info-flow display.
 */
package rentebex.sdk;

/**
 * 信息流（大横幅）广告
 */
public interface InfoFlowAd extends Ad {
	void showInfoFlow();

	void closeInfoFlow();
}
