/*
 * Wraps an ad SDK and the Umeng analytics library behind static calls. init sets up analytics and
 * must run before trackEvent, because trackEvent uses the stored context. cacheAds stores the
 * activity and banner container, then queues load requests on a main-thread Handler. The
 * AdCallback listener either forwards "loaded" events to the registered DfSdk.AdListener objects
 * or re-queues a load, with a delay after failures. The show methods and the level trackers only
 * display an ad when the SDK reports one as loaded; the level trackers also use counters to decide
 * how often to do so.
 */
package com.df.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.droidfun.sdk.Sdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdManager {

    private static Context mContext;
    private static String TAG = "DfSdk";

    /**
     * Held weakly so the activity can be collected; the loads in the handler are skipped only when
     * this reference itself is null.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Created lazily on the first handled message, so clearAds can drop it and a later message
     * rebuilds it.
     */
    private static AdCallback adCallback;

    private static ViewGroup bannerContainer;

    /**
     * Built on the main looper, so every load request runs on the UI thread. Message codes: 100
     * loads the interstitial, 101 the banner and 102 the rewarded video. Each code is ignored
     * while the SDK already reports that ID as loaded. Returning false leaves other codes
     * unhandled.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (adCallback == null) {
                adCallback = new AdCallback();
            }

            if (msg.what == 100) {
                // 开始加载插屏
                if (!Sdk.get().isLoaded("i") && activityRef != null) {
                    Sdk.get().loadInterstitial(activityRef.get(), "i", adCallback);
                }
                return true;
            }


            if (msg.what == 101) {
                // 开始加载横幅
                if (!Sdk.get().isLoaded("b") && activityRef != null && bannerContainer != null) {
                    Sdk.get().loadBanner(activityRef.get(), "b", adCallback,
                            bannerContainer, -1, -1);
                }
                return true;
            }


            if (msg.what == 102) {
                // 开始加载激励视频
                if (!Sdk.get().isLoaded("v") && activityRef != null) {
                    Sdk.get().loadRewardedVideo(activityRef.get(), "v", adCallback);
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Level named in the previous failLevel call; failCount counts consecutive failures of that
     * same level only.
     */
    private static String lastLevel = "";

    private static int failCount = 0;

    /**
     * Counts finishLevel calls across all levels and is never reset.
     */
    private static int finishCount = 0;

    public static void init(Context app) {
        mContext = app;

        UMConfigure.init(mContext, "YOUR_UMENG_APP_KEY", "taptap", 1, "");
        // Analytics settings are applied just after UMConfigure.init and before UMGameAgent.init,
        // so the game agent starts with them already in place.
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);

        UMGameAgent.init(mContext);

    }

    /**
     * The handler processes the three messages in the order they were sent: banner, then
     * interstitial, then rewarded video. If container is null, the banner load is skipped.
     */
    public static void cacheAds(Activity activity, ViewGroup container) {
        activityRef = new WeakReference<>(activity);

        bannerContainer = container;

        mHandler.sendEmptyMessage(101);

        mHandler.sendEmptyMessage(100);

        mHandler.sendEmptyMessage(102);
    }

    /**
     * Messages already queued still arrive, but they load nothing while activityRef is null.
     */
    public static void clearAds() {
        adCallback = null;
        activityRef = null;
        bannerContainer = null;
    }

    /**
     * Shared by every AdCallback event; it is kept free of null entries and duplicates.
     */
    static List<DfSdk.AdListener> listeners = new ArrayList<>();

    public static void addListener(DfSdk.AdListener adListener) {
        if (adListener == null) {
            return;
        }
        if (!listeners.contains(adListener)) {
            listeners.add(adListener);
        }
    }

    public static void removeListener(DfSdk.AdListener adListener) {
        if (adListener == null) {
            return;
        }

        if (listeners.contains(adListener)) {
            listeners.remove(adListener);
        }
    }

    /**
     * Close events and failure events reschedule a load. Loaded and reward events are fanned out
     * to every listener. Splash events are ignored.
     */
    private static class AdCallback extends com.droidfun.sdk.AdListenerAdapter {

        @Override
        public void onInterstitialClosed(String id) {
            // A zero delay still posts the message, so the reload runs after this callback
            // returns.
            mHandler.sendEmptyMessageDelayed(100, 0);
        }

        @Override
        public void onInterstitialLoaded(String id) {
            for (DfSdk.AdListener adListener : listeners) {
                adListener.onInterstitialReady();
            }
        }

        @Override
        public void onInterstitialLoadFailed(String id, String error) {
            // Retries after 30 * 1000 = 30000 ms, that is 30 seconds.
            mHandler.sendEmptyMessageDelayed(100, 30 * 1000);
        }

        @Override
        public void onBannerClosed(String id) {
            // Unlike interstitial and video closes, a closed banner waits 30 seconds before it
            // reloads.
            mHandler.sendEmptyMessageDelayed(101, 30 * 1000);
        }

        @Override
        public void onBannerLoaded(String id) {
            for (DfSdk.AdListener adListener : listeners) {
                adListener.onBannerReady();
            }

        }

        @Override
        public void onBannerLoadFailed(String id, String error) {
            mHandler.sendEmptyMessageDelayed(101, 30 * 1000);
        }


        @Override
        public void onVideoAdReward(String id) {
            for (DfSdk.AdListener adListener : listeners) {
                adListener.onRewardVideoReward();
            }
        }

        @Override
        public void onVideoAdLoaded(String id) {
            for (DfSdk.AdListener adListener : listeners) {
                adListener.onRewardVideoReady();
            }

        }

        @Override
        public void onVideoAdFailed(String id, String error) {
            mHandler.sendEmptyMessageDelayed(102, 30 * 1000);
        }

        @Override
        public void onVideoAdClosed(String id) {
            mHandler.sendEmptyMessageDelayed(102, 0);
        }

        @Override
        public void onSplashLoaded() {
        }

        @Override
        public void onSplashLoadFailed(String error) {
        }

        @Override
        public void onSplashShow() {
        }

        @Override
        public void onSplashClicked() {
        }

        @Override
        public void onSplashSkip() {
        }

        @Override
        public void onSplashTimeOver() {
        }
    }

    public static boolean isInterstitialReady() {
        return Sdk.get().isLoaded("i");
    }

    public static boolean isRewardVideoReady() {
        return Sdk.get().isLoaded("v");
    }

    public static boolean isBannerReady() {
        return Sdk.get().isLoaded("b");
    }

    /**
     * Does nothing when no interstitial is loaded; callers can check isInterstitialReady first.
     */
    public static void showInterstitial() {
        if (isInterstitialReady()) {
            Sdk.get().showInterstitial("i");
        }
    }

    public static void showRewardVideo() {
        if (isRewardVideoReady()) {
            Sdk.get().showRewardedVideo("v", null);
        }
    }

    public static void showBanner() {
        if (isBannerReady()) {
            Sdk.get().showBanner("b", -1);
        }
    }

    /**
     * A banner that is not reported as loaded is left untouched.
     */
    public static void hideBanner() {
        if (isBannerReady()) {
            Sdk.get().hideBanner("b");
        }
    }

    public static class EventTracker {
        public static void trackEvent(String id, Map<String, String> val, int value) {
            MobclickAgent.onEventValue(mContext, id, val, value);
        }

        public static void startLevel(String level) {
            UMGameAgent.startLevel(level);
        }

        public static void finishLevel(String level) {
            UMGameAgent.finishLevel(level);

            finishCount += 1;

            // vf comes from the SDK's remote config. If the config is missing, or vf is zero or
            // negative, rewarded videos are never shown here. Example: vf = 3 shows one on the
            // 3rd, 6th, 9th finish, and so on, if a video is loaded.
            int vf = 0;
            if (Sdk.get().getConfig() != null) {
                vf = Sdk.get().getConfig().optInt("vf", 0);
            }

            if (vf > 0) {
                if (finishCount % vf == 0) {
                    if (isRewardVideoReady()) {
                        Sdk.get().showRewardedVideo("v", null);
                    }
                }
            }

        }

        public static void failLevel(String level) {
            UMGameAgent.failLevel(level);

            // Example with ff = 2: failing A, then A again, makes failCount 2 and shows an
            // interstitial. Failing B next resets failCount to 1.
            if (lastLevel.equals(level)) {
                failCount += 1;
            } else {
                lastLevel = level;
                failCount = 1;
            }


            // Read from the same SDK config as vf; when it is missing or not positive,
            // interstitials are never triggered by failures.
            int ff = 0;
            if (Sdk.get().getConfig() != null) {
                ff = Sdk.get().getConfig().optInt("ff", 0);
            }

            if (ff > 0) {
                if (failCount % ff == 0) {
                    if (isInterstitialReady()) {
                        Sdk.get().showInterstitial("i");
                    }
                }
            }
        }

    }


}
