/*
 * Builds and drives the game's ad slots from the ad mapping asset. initialize starts the loader
 * and creates the single instance; init then has the loader create each channel's ads for every
 * placement, makes one provider per channel that names an init class, and builds one AdItem per
 * configured slot, starting a load for any unloaded ad. showAd, hideAd and closeBannerAd act on
 * those items, and currentBanner, shared with AdItem.close, allows one banner on screen at a time.
 * Failures go to the reward, banner or normal callback chosen by ad type; the nested AdSdkConfig
 * parses the asset and AdItemList finds items by slot.
 */
package rentebex.kengpay;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.ad.AdParams;
import rentebex.ads.AdConfig;
import rentebex.ads.AdItem;
import rentebex.callback.AdCallback;
import rentebex.listeners.AdListener;
import rentebex.loader.AdLoader;
import rentebex.sdk.Ad;
import rentebex.sdk.AdProvider;
import rentebex.sdk.BannerAd;
import rentebex.sdk.CallbackHub;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 广告管理器，读取广告映射配置表 kengadsdkv2.config
 */
public class AdManager {
    /**
     * Placement keys found in each channel's config; init asks the loader to create ads for each
     * of them in this order.
     */
    private static final String[] PLACEMENTS = {"init", "start", "ad", "banner", "video"};
    /**
     * Set by initialize; getInstance returns null before that call.
     */
    private static AdManager instance;

    public AdSdkConfig adConfig;
    public AdItemList adItems = new AdItemList();
    /**
     * Banner now on screen, or null; showAd refuses a second banner while this is set, and
     * AdItem.close and closeBannerAd clear it.
     */
    public BannerAd currentBanner;

    public AdManager() {
        adConfig = new AdSdkConfig("kengadsdkv2.config");
    }

    /**
     * AdLoader.init runs on every call, but the instance is created only the first time, so the
     * config asset is read once.
     */
    public static void initialize() {
        AdLoader.init();
        if (instance == null) {
            instance = new AdManager();
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 按渠道创建各类广告，再为每个广告位建立广告项并加载广告
     */
    public void init() {
        String[] channels = adConfig.getChannels();
        for (String placement : PLACEMENTS) {
            AdLoader.initAds(channels, placement);
        }
        // Channels without an init class get no entry, so their AdItems receive a null provider
        // from providers.get.
        Map<String, AdProvider> providers = new HashMap<String, AdProvider>();
        for (String channel : channels) {
            String className = adConfig.getInitClassName(channel);
            if (className != null) {
                providers.put(channel, AdLoader.createAdProvider(className));
            }
        }
        // Clearing the items and the banner record lets init run again without duplicating slots.
        adItems.clear();
        currentBanner = null;
        for (AdConfig config : adConfig.getSlots()) {
            // The item is added whatever findAd returns, so slot lookups always find it; later
            // calls test item.ad for null.
            Ad ad = AdLoader.findAd(adConfig.getClassName(config.channel, config.type));
            adItems.add(new AdItem(config.slot, config.type, providers.get(config.channel), ad));
            if (ad != null && !ad.isLoaded()) {
                ad.onLoad();
            }
        }
    }

    /**
     * True only when the slot exists, holds an ad and that ad reports loaded; unlike showAd, this
     * starts no load.
     */
    public Boolean isAdAvailable(String slot) {
        AdItem item = adItems.findBySlot(slot);
        return item != null && item.ad != null && item.ad.isLoaded();
    }

    public void showVideoAd(String slot) {
        showAd(slot, AdConfig.TYPE_VIDEO);
    }

    public void showBannerAd(String slot) {
        showAd(slot, AdConfig.TYPE_BANNER);
    }

    /**
     * 展示广告位上的广告；未加载时重新加载并回调错误（未配置的广告位按调用的类型回调）
     */
    private void showAd(String slot, int type) {
        AdItem item = adItems.findBySlot(slot);
        if (item == null || item.ad == null) {
            Logger.w("广告位没有配置广告：" + slot);
            // An unknown slot has no stored type, so the requested type picks the error callback;
            // for example showVideoAd on a missing slot sends 404 to the reward callback.
            reportError(item == null ? type : item.getType(), 404, "广告位没有配置广告：" + slot);
            return;
        }
        if (!item.ad.isLoaded()) {
            // A load is started here so a later call can succeed, while code 1 is reported for
            // this call.
            item.ad.onLoad();
            reportError(item.getType(), 1, "广告未加载完成：" + slot);
            return;
        }
        // A second banner request while one is showing is dropped with only a warning; no error
        // callback fires.
        if (item.ad instanceof BannerAd) {
            if (currentBanner != null) {
                Logger.w("已有横幅在展示中：" + slot);
                return;
            }
            // Recorded before onShow so AdItem.close and closeBannerAd can find it.
            currentBanner = (BannerAd) item.ad;
        }
        item.ad.onShow();
    }

    /**
     * Routes by type: 3 to the reward callback, 2 to the banner callback, and 1 or any other value
     * to the normal callback.
     */
    private void reportError(int type, int code, String msg) {
        if (type == AdConfig.TYPE_VIDEO) {
            CallbackHub.getRewardAdCallback().onError(code, msg);
        } else if (type == AdConfig.TYPE_BANNER) {
            CallbackHub.getBannerAdCallback().onError(code, msg);
        } else {
            CallbackHub.getNormalAdCallback().onError(code, msg);
        }
    }

    /**
     * Unknown slots are ignored; closing a banner this way also clears currentBanner through
     * AdItem.close.
     */
    public void hideAd(String slot) {
        AdItem item = adItems.findBySlot(slot);
        if (item != null) {
            item.close();
        }
    }

    public void closeBannerAd() {
        if (currentBanner != null) {
            BannerAd banner = currentBanner;
            // The field is cleared before onClose, so code run during onClose already sees no
            // banner showing.
            currentBanner = null;
            banner.onClose();
        }
    }

    /**
     * 评论列表使用的横幅：第一个横幅广告位的广告
     */
    public BannerAd getBanner() {
        // Returns the first BannerAd in adItems order, or null before init or when no slot holds
        // one.
        for (AdItem item : adItems) {
            if (item.ad instanceof BannerAd) {
                return (BannerAd) item.ad;
            }
        }
        return null;
    }

    /**
     * 开屏广告：取第一个配置了开屏类的渠道，展示结束回调成功；没有配置或失败时回调错误
     */
    public void showSplash(final AdCallback callback) {
        // Channels are tried in config order; the first with a start class decides the outcome,
        // and if it cannot be created the search ends there and falls through to the 404 error.
        for (String channel : adConfig.getChannels()) {
            String className = adConfig.getStartClassName(channel);
            if (className == null) {
                continue;
            }
            Ad splash;
            try {
                // The class needs a public no-argument constructor and must implement Ad; a
                // failure in either lands in the catch.
                splash = (Ad) Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.e("开屏广告类创建失败：" + className);
                break;
            }
            // Only onClose and onError reach the caller's callback; onShow and the data request
            // are ignored, and no reward listener is given.
            splash.onInit(new AdParams(channel, "开屏广告", new AdListener() {
                @Override
                public void onClose() {
                    callback.onSuccess();
                }

                @Override
                public void onDataResuest() {
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }

                @Override
                public void onShow() {
                }
            }, null));
            // Shown straight after onInit, with no load step or isLoaded check.
            splash.onShow();
            return;
        }
        // Also reached when the channel list is empty or no channel names a start class.
        callback.onError(404, "没有配置开屏广告");
    }

    public static class AdItemList extends ArrayList<AdItem> {
        /**
         * Linear search; with duplicate slot names the first item wins, and a null slot matches
         * nothing.
         */
        public AdItem findBySlot(String slot) {
            for (AdItem item : this) {
                if (item.slot.equals(slot)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * {"channels": {渠道: {"init","start","ad","banner","video": 类名}}, "slots": {广告位: {"type","channel"}}}
     */
    public static class AdSdkConfig {
        /**
         * Empty defaults mean a failed read leaves lookups returning empty arrays and nulls; if
         * channels parses but slots fails, only slots stays empty.
         */
        private JSONObject channels = new JSONObject();
        private JSONObject slots = new JSONObject();

        public AdSdkConfig(String asset) {
            try {
                JSONObject json = new JSONObject(AppContext.readAsset(asset));
                channels = json.getJSONObject("channels");
                slots = json.getJSONObject("slots");
            } catch (Exception e) {
                Logger.w("读取广告映射配置表失败：" + e.getMessage());
            }
        }

        public String[] getChannels() {
            ArrayList<String> names = new ArrayList<String>();
            Iterator<String> keys = channels.keys();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            return names.toArray(new String[0]);
        }

        public ArrayList<AdConfig> getSlots() {
            ArrayList<AdConfig> list = new ArrayList<AdConfig>();
            Iterator<String> keys = slots.keys();
            while (keys.hasNext()) {
                list.add(findSlot(keys.next()));
            }
            return list;
        }

        /**
         * An unknown slot gives null; a missing type reads as 0 and a missing channel as an empty
         * string.
         */
        public AdConfig findSlot(String slot) {
            JSONObject json = slots.optJSONObject(slot);
            if (json == null) {
                return null;
            }
            return new AdConfig(slot, json.optInt("type"), json.optString("channel"));
        }

        private String getClassName(String channel, String placement) {
            JSONObject json = channels.optJSONObject(channel);
            // has is checked first because optString would give an empty string for a missing key,
            // and init relies on null meaning no class.
            return json == null || !json.has(placement) ? null : json.optString(placement);
        }

        public String getClassName(String channel, int type) {
            // Types 1, 2 and 3 map to the ad, banner and video placements; any other type gives
            // null.
            switch (type) {
                case AdConfig.TYPE_INTERSTITIAL:
                    return getInterstitialClassName(channel);
                case AdConfig.TYPE_BANNER:
                    return getBannerClassName(channel);
                case AdConfig.TYPE_VIDEO:
                    return getVideoClassName(channel);
            }
            return null;
        }

        public String getInitClassName(String channel) {
            return getClassName(channel, "init");
        }

        public String getStartClassName(String channel) {
            return getClassName(channel, "start");
        }

        public String getInterstitialClassName(String channel) {
            return getClassName(channel, "ad");
        }

        public String getBannerClassName(String channel) {
            return getClassName(channel, "banner");
        }

        public String getVideoClassName(String channel) {
            return getClassName(channel, "video");
        }

        /**
         * Gives a class name only when the slot exists and its configured type matches; for
         * example getBannerKey on a video slot gives null.
         */
        private String getKey(String slot, int type) {
            AdConfig config = findSlot(slot);
            return config == null || config.type != type ? null : getClassName(config.channel, type);
        }

        public String getInterstitialKey(String slot) {
            return getKey(slot, AdConfig.TYPE_INTERSTITIAL);
        }

        public String getBannerKey(String slot) {
            return getKey(slot, AdConfig.TYPE_BANNER);
        }

        public String getVideoKey(String slot) {
            return getKey(slot, AdConfig.TYPE_VIDEO);
        }
    }
}
