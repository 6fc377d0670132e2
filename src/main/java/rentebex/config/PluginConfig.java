/*
 * Reads plugin class names from the channels section, reusing the payment lookup.
 */
package rentebex.config;

/**
 * 拓展映射配置表，格式同支付映射配置表
 */
public class PluginConfig extends ConfigFile {
	public PluginConfig(String asset) {
		super(asset);
	}

	public String getPluginClassName(String channel) {
		return getPayClassName(channel);
	}
}
