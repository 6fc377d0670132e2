/*
 * Builds ad objects by reflection from class names that the ad config maps to each provider
 * channel and placement, keeps them in static maps by ad type, and initialises each one with its
 * callbacks. init must run before any other static method here, because the maps stay null until
 * then. initAds resolves a class name and skips any class that findAd already knows. It then
 * builds the instance for the placement and registers it, which calls onInit and also adds
 * instances that implement InfoFlowAd to the info-flow map. Last, it hands LifecycleListener
 * instances to the component registry. Every create method loads the class, calls its first public
 * constructor with no arguments, and returns null when a caught reflection failure occurs.
 */
package rentebex.loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.ad.AdParams;
import rentebex.sdk.CallbackHub;
import rentebex.lifecycle.LifecycleListener;
import rentebex.kengpay.AdManager;
import rentebex.kengpay.ComponentRegistry;
import rentebex.sdk.BannerAd;
import rentebex.sdk.InfoFlowAd;
import rentebex.sdk.InterstitialAd;
import rentebex.sdk.AdProvider;
import rentebex.sdk.VideoAd;
import rentebex.sdk.Ad;
import rentebex.util.MapUtils;
import rentebex.util.Logger;

/**
 * 广告加载器 加载广告配置信息
 */
public class AdLoader {

    /**
     * Each typed map is keyed by the fully qualified class name that the config gives, and only
     * the matching register method fills it.
     */
    private static Map<String, InterstitialAd> interstitialAds; // 插屏
    private static Map<String, BannerAd> bannerAds; // 横幅
    private static Map<String, VideoAd> videoAds; // 视频
    /**
     * An ad of any type also lands here when it implements InfoFlowAd. findAd does not search this
     * map.
     */
    private static Map<String, InfoFlowAd> infoFlowAds; // 信息流

    public AdLoader() {
    }

    /**
     * ads holds provider channel names. placement picks both the config lookup and the type that
     * is built. Only "ad", "banner" and "video" build anything; for "init" or "start" the ad stays
     * null and the loop only resolves names. A null array returns at once, and a null placement
     * makes the string switch throw NullPointerException.
     */
    public static void initAds(String[] ads, String placement) {
        if (ads == null) {
            return;
        }
        for (int i = 0; i < ads.length; i++) {
            String channelName = ads[i]; // 广告提供商类型
            String className = resolveClassName(channelName, placement); // 广告配位信息中
            // A class already held in any typed map is not built again, so listing a channel
            // twice, or two channels that map to one class, yields one instance.
            if (className == null || findAd(className) != null) {
                continue; // 未配置或已注册则跳过
            }
            Ad ad = null;
            switch (placement) {
                case "ad": {
                    ad = createInterstitial(className);
                    registerInterstitial(className, ad, channelName);
                    break;
                }
                case "banner": {
                    ad = createBanner(className);
                    registerBanner(className, ad, channelName);
                    break;
                }
                case "video":{
                    ad = createVideo(className);
                    registerVideo(className,ad,channelName);
                    break;
                }
            }
            // This runs after registration, so a listener is added only once onInit has been
            // called. A failed creation leaves ad null and skips it.
            if (ad != null && ad instanceof LifecycleListener) {
                ComponentRegistry.getInstance().register((LifecycleListener) ad);
            }
        }
    }

    /**
     * 注册信息流广告
     */
    private static void registerInfoFlow(String className, Ad ad) {
        // Called from each typed register method. The instance is keyed by the same class name it
        // has in its typed map.
        if (ad != null && ad instanceof InfoFlowAd) {
            infoFlowAds.put(className, (InfoFlowAd) ad);
            Logger.log("初始化信息流广告");
        }
    }

    /**
     * 注册插屏广告
     */
    private static void registerInterstitial(String className, Ad ad, String channelName) {
        // Null means creation failed, and then nothing is stored or initialised. An interstitial
        // gets the normal ad callback and no reward callback.
        if (ad != null) {
            InterstitialAd interstitialAd = (InterstitialAd) ad;
            interstitialAds.put(className, interstitialAd);
            interstitialAd.onInit(new AdParams(channelName, "插屏广告", CallbackHub.getNormalAdCallback(), null));
            Logger.log("初始化信息流广告ad");
            registerInfoFlow(className, ad);
        }
    }

    private static void registerBanner(String className, Ad ad, String channelName) {
        if (ad != null) {
            BannerAd bannerAd = (BannerAd) ad;
            bannerAds.put(className, bannerAd);
            // A banner gets the banner callback in the normal slot and null for the reward slot.
            bannerAd.onInit(new AdParams(channelName, "横幅广告", CallbackHub.getBannerAdCallback(), null));
            Logger.log("初始化信息流广告ba");
            registerInfoFlow(className, ad);
        }
    }

    private static void registerVideo(String className, Ad ad, String channelName) {
        if (ad != null) {
            VideoAd videoAd = (VideoAd) ad;
            videoAds.put(className, videoAd);
            // A video is the reverse of the others: null in the normal slot and the reward
            // callback in the last slot.
            videoAd.onInit(new AdParams(channelName, "视频广告", null, CallbackHub.getRewardAdCallback()));
            Logger.log("初始化信息流广告sp");
            registerInfoFlow(className, ad);
        }
    }

    /**
     * Scans the keys of the interstitial, banner and video maps in that order and returns the
     * first match. A class name present in two maps therefore resolves to the interstitial before
     * the banner, and to the banner before the video. A null name matches nothing and yields null.
     */
    public static Ad findAd(String className) {
        Iterator<String> interstitialKeys = interstitialAds.keySet().iterator();
        while (interstitialKeys.hasNext()) {
            String next = interstitialKeys.next();
            if (next.equals(className)) {
                return interstitialAds.get(next);
            }
        }
        Iterator<String> bannerKeys = bannerAds.keySet().iterator();
        while (bannerKeys.hasNext()) {
            String next = bannerKeys.next();
            if (next.equals(className)) {
                return bannerAds.get(next);
            }
        }
        Iterator<String> videoKeys = videoAds.keySet().iterator();
        while (videoKeys.hasNext()) {
            String next = videoKeys.next();
            if (next.equals(className)) {
                return videoAds.get(next);
            }
        }
        return null;
    }

    /**
     * An unknown placement leaves the result null, which initAds treats as unconfigured.
     */
    private static String resolveClassName(String channelName, String placement) {
        String className = null;
        switch (placement) {
            case "init": {
                className = AdManager.getInstance().adConfig.getInitClassName(channelName);
                break;
            }
            case "start": {
                className = AdManager.getInstance().adConfig.getStartClassName(channelName);
                break;
            }
            case "video": {
                className = AdManager.getInstance().adConfig.getVideoClassName(channelName);
                break;
            }
            case "banner": {
                className = AdManager.getInstance().adConfig.getBannerClassName(channelName);
                break;
            }
            case "ad": {
                className = AdManager.getInstance().adConfig.getInterstitialClassName(channelName);
                break;
            }
        }
        return className;
    }

    /**
     * A missing class is logged, and the four caught reflection failures are printed; both return
     * null. A class with no public constructor throws ArrayIndexOutOfBoundsException, and an
     * instance of another type throws ClassCastException; neither is caught.
     */
    public static AdProvider createAdProvider(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (AdProvider) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Logger.log("广告类不存在：" + className);
        }
        return null;
    }

    /**
     * Same reflective pattern as createAdProvider, cast to BannerAd.
     */
    public static BannerAd createBanner(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (BannerAd) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Logger.log("广告类不存在：" + className);
        }
        return null;
    }

    /**
     * Same reflective pattern, cast to VideoAd.
     */
    public static VideoAd createVideo(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (VideoAd) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Logger.log("广告类不存在：" + className);
        }
        return null;
    }

    /**
     * Same reflective pattern, cast to InterstitialAd.
     */
    public static InterstitialAd createInterstitial(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (InterstitialAd) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Logger.log("广告类不存在：" + className);
        }
        return null;
    }

    /**
     * Replaces all four maps with empty ones and drops any earlier registrations.
     */
    public static void init() {
        interstitialAds = new HashMap<String, InterstitialAd>();
        bannerAds = new HashMap<String, BannerAd>();
        videoAds = new HashMap<String, VideoAd>();
        infoFlowAds = new HashMap<String, InfoFlowAd>();
    }

    /**
     * Joins the lists from the interstitial, banner and video maps in that order. The info-flow
     * map is not included.
     */
    public static ArrayList<String> getNames() {
        ArrayList<String> names = MapUtils.mapValuesToList(interstitialAds);
        names.addAll(MapUtils.mapValuesToList(bannerAds));
        names.addAll(MapUtils.mapValuesToList(videoAds));
        return names;
    }

    /**
     * Returns the live map, so changes made by callers affect this loader.
     */
    public static Map<String, InfoFlowAd> getInfoFlowAds() {
        return infoFlowAds;
    }
}
