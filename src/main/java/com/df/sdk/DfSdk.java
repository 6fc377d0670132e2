/*
 * Public static facade over AdManager. Games register an AdListener, poll readiness and request
 * ads through it, and report level progress through the nested LevelTracker. Each ad and level
 * call forwards directly to the matching AdManager method, so all state lives there.
 */
package com.df.sdk;

import rentebex.util.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class DfSdk {

    private static String TAG = "DfSdk";

    /**
     * Registering the same listener twice has no effect, and null is ignored.
     */
    public static void addListener(AdListener adListener) {
        AdManager.addListener(adListener);
    }

    public static void removeListener(AdListener adListener) {
        AdManager.removeListener(adListener);
    }

    /**
     * Its callbacks fire from AdManager's AdCallback when the SDK reports an ad loaded or a reward
     * earned. There is no failure callback; failed loads are retried internally.
     */
    public interface AdListener {
        void onBannerReady();

        void onInterstitialReady();

        void onRewardVideoReady();

        void onRewardVideoReward();
    }

    public static boolean isInterstitialReady() {
        return AdManager.isInterstitialReady();
    }

    public static boolean isRewardVideoReady() {
        return AdManager.isRewardVideoReady();
    }

    public static boolean isBannerReady() {
        return AdManager.isBannerReady();
    }

    public static void showInterstitial() {
        AdManager.showInterstitial();
    }

    public static void showRewardVideo() {
        AdManager.showRewardVideo();
    }

    public static void showBanner() {
        AdManager.showBanner();
    }

    public static void hideBanner() {
        AdManager.hideBanner();
    }

    /**
     * Level reports also drive ad display: repeated failures can show an interstitial, and every
     * Nth finish can show a rewarded video.
     */
    public static class LevelTracker {

        /**
         * value is passed through as the numeric value of MobclickAgent.onEventValue.
         */
        public static void trackEvent(String id, Map<String, String> val, int value) {
            AdManager.EventTracker.trackEvent(id, val, value);
        }

        public static void failLevel(String level) {
            AdManager.EventTracker.failLevel(level);
        }

        public static void finishLevel(String level) {
            AdManager.EventTracker.finishLevel(level);
        }

        public static void startLevel(String level) {
            AdManager.EventTracker.startLevel(level);
        }

    }

    public static void clickMore() {
        // 互娱游戏盒子。
        if ("taptap".equals("oppo")) {
            try {
                Class cls = Class.forName("com.nearme.game.sdk.GameCenterSDK");
                Method method = cls.getMethod("getInstance");
                Object object = method.invoke(null);
                Method methodFetchHome = object.getClass().getMethod("jumpLeisureSubject");
                methodFetchHome.invoke(object);
            } catch (Throwable e) {
                Logger.e(e.toString());
            }
        }
    }

    public static boolean isShowMore() {
        // 互娱游戏盒子。
        if ("taptap".equals("oppo")) {
            return true;
        }
        return false;
    }
}
