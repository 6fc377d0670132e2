/*
 * Reads the SDK config asset into a values map and a flags map for string lookups, and offers ad
 * slot queries that go through AdManager's config. The ad queries read AdManager's instance, so
 * AdManager.initialize must have run first.
 */
package rentebex.kengpay;

import org.json.JSONObject;

import rentebex.ads.AdConfig;
import rentebex.loader.AdLoader;
import rentebex.sdk.Ad;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * SDK配置表 kengsdkv2.config：{"values": {...}, "flags": {...}}
 */
public class ConfigStore {
    /**
     * Empty defaults keep lookups returning null when the asset or a section is missing.
     */
    private JSONObject values = new JSONObject();
    private JSONObject flags = new JSONObject();

    public ConfigStore() {
        try {
            JSONObject json = new JSONObject(AppContext.readAsset("kengsdkv2.config"));
            values = json.getJSONObject("values");
            flags = json.getJSONObject("flags");
        } catch (Exception e) {
            Logger.w("读取SDK配置表失败：" + e.getMessage());
        }
    }

    public String getValue(String key) {
        // A missing key gives null rather than an empty string.
        return values.optString(key, null);
    }

    public String getFlag(String key) {
        return flags.optString(key, null);
    }

    public AdConfig findAdConfig(String slot) {
        return AdManager.getInstance().adConfig.findSlot(slot);
    }

    /**
     * 广告位还没有广告项时，按配置找到的广告是否已加载
     */
    public Boolean isAdReady(String slot) {
        AdConfig config = findAdConfig(slot);
        if (config == null) {
            return false;
        }
        // Resolves the ad by the slot's channel and type without touching adItems, so it can be
        // asked before AdManager.init builds them.
        Ad ad = AdLoader.findAd(AdManager.getInstance().adConfig.getClassName(config.channel, config.type));
        return ad != null && ad.isLoaded();
    }
}
