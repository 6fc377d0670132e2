/*
 * Robolectric tests that launch the game's main activity and check the SDK's ads: readiness before
 * and after loading, unknown slots, video and interstitial timing, banner hide paths, a failed
 * splash, and DfSdk's ready notices, retry, per-level offers and event tracking. Time moves only
 * through AppHost.idle on the main looper, so load and display delays are driven explicitly.
 * Listener events are collected in order into the events list. The local server starts once per
 * class before any activity exists, and tearDown resets listeners and config after each test.
 */
package rentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.df.sdk.DfSdk;
import com.droidfun.sdk.Sdk;
import com.ipeaksoft.square2.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rentebex.activitys.AuthenticationActivity;
import rentebex.activitys.StartupPageActivity;
import rentebex.ads.AdConfig;
import rentebex.listeners.AdListener;
import rentebex.listeners.RewardAdListener;
import rentebex.sdk.CallbackHub;
import rentebex.sdk.KengSdk;
import rentebex.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The tests below show game_pause as an interstitial, game_banner as a banner and game_reward
	 * as a rewarded video.
	 */
	private static final String[] SLOTS = {"game_pause", "game_banner", "game_reward"};
	/**
	 * Ordered record shared by every listener below; JUnit builds a new test instance per test, so
	 * the record starts empty each time.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity game;

	/**
	 * Records DfSdk ready and reward notices under short names; it is added only by the tests that
	 * need it and is removed in tearDown.
	 */
	private final DfSdk.AdListener dfListener = new DfSdk.AdListener() {
		public void onBannerReady() { events.add("banner"); }
		public void onInterstitialReady() { events.add("inter"); }
		public void onRewardVideoReady() { events.add("video"); }
		public void onRewardVideoReward() { events.add("reward"); }
	};

	@BeforeClass
	public static void server() throws Exception {
		// startServer also points OrderVerifier.apiBaseUrl at the local server, so it has to run
		// before the app makes requests.
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		// These listeners and the config live in static or singleton objects, so each test resets
		// them to stop the next test hearing old events.
		CallbackHub.setRewardAdListener(null);
		CallbackHub.setInterstitialAdListener(null);
		DfSdk.removeListener(dfListener);
		Sdk.get().setConfig(null);
	}

	private KengSdk startGame() {
		// setup() runs create, start and resume; the SDK instance is read only after that launch.
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		return KengSdk.getInstance();
	}

	private boolean onScreen(String text) {
		// Searches the decor view for a shown TextView with exactly this text; ads on screen are
		// detected by their label.
		return AppHost.findByText(game.getWindow().getDecorView(), text) != null;
	}

	/**
	 * Both listeners write into the same events list, so their order across ad types is kept.
	 */
	private void listen() {
		CallbackHub.setRewardAdListener(new RewardAdListener() {
			public void onDataResuest() { }
			public void onError(int code, String msg) { events.add("error " + code); }
			public void onReward() { events.add("reward"); }
			public void onShow() { events.add("show"); }
		});
		CallbackHub.setInterstitialAdListener(new AdListener() {
			public void onClose() { events.add("close"); }
			public void onDataResuest() { }
			public void onError(int code, String msg) { events.add("error " + code); }
			public void onShow() { events.add("show"); }
		});
	}

	@Test
	public void adsAreReadyOnlyAfterTheyLoad() {
		KengSdk sdk = startGame();
		listen();
		for (String slot : SLOTS) {
			// Before any looper time passes nothing has loaded, so both checks are false for every
			// slot.
			assertFalse(slot, sdk.isAdAvailable(slot));
			assertFalse(slot, sdk.isAdReady(slot));
		}
		// Showing an unloaded video reports error 1 at once, with no show event.
		sdk.showVideoAd("game_reward");
		assertEquals(Collections.singletonList("error 1"), events);
		// 300 ms of looper time is enough for all three slots to load.
		AppHost.idle(300);
		for (String slot : SLOTS) {
			assertTrue(slot, sdk.isAdAvailable(slot));
			assertTrue(slot, sdk.isAdReady(slot));
		}
	}

	@Test
	public void unknownSlotAndSlotConfig() {
		KengSdk sdk = startGame();
		listen();
		AppHost.idle(300);
		assertFalse(sdk.isAdAvailable("no_such_slot"));
		assertFalse(sdk.isAdReady("no_such_slot"));
		assertNull(sdk.findAdConfig("no_such_slot"));
		// The unknown video slot and the misspelt banner slot both fail. Only the video failure
		// reaches a listener, as error 404; the banner failure appears only in the verbose log.
		sdk.showVideoAd("no_such_slot");
		sdk.showBannerAd("game_baner");
		assertEquals(Collections.singletonList("error 404"), events);
		assertTrue(Logger.verboseLogs.contains("横幅广告错误码:404(广告位没有配置广告：game_baner)"));
		AdConfig config = sdk.findAdConfig("game_banner");
		assertEquals(AdConfig.TYPE_BANNER, config.type);
		assertEquals("localad", config.channel);
		assertFalse(sdk.isInReview());
	}

	@Test
	public void videoEndsInReward() {
		KengSdk sdk = startGame();
		listen();
		AppHost.idle(300);
		// The video label appears immediately; within 1.5 s the reward follows the show, and the
		// view is gone.
		sdk.showVideoAd("game_reward");
		assertTrue(onScreen("视频广告"));
		AppHost.idle(1500);
		assertEquals(Arrays.asList("show", "reward"), events);
		assertFalse(onScreen("视频广告"));
	}

	@Test
	public void interstitialShowsThenCloses() {
		KengSdk sdk = startGame();
		listen();
		AppHost.idle(300);
		// Calling showVideoAd on the interstitial slot still shows the interstitial; only show
		// fires at once, and close follows within 1.5 s.
		sdk.showVideoAd("game_pause");
		assertTrue(onScreen("插屏广告"));
		assertEquals(Collections.singletonList("show"), events);
		AppHost.idle(1500);
		assertEquals(Arrays.asList("show", "close"), events);
		assertFalse(onScreen("插屏广告"));
	}

	@Test
	public void bannerShownAndClosedEachWay() {
		KengSdk sdk = startGame();
		AppHost.idle(300);
		sdk.showBannerAd("game_banner");
		assertTrue(onScreen("横幅广告"));
		// closeBannerAd2, hideAd and closeAdItem each remove the banner, and after any of them the
		// banner can be shown again.
		sdk.closeBannerAd2();
		assertFalse(onScreen("横幅广告"));
		sdk.showBannerAd("game_banner");
		sdk.hideAd("game_banner");
		assertFalse(onScreen("横幅广告"));
		sdk.showBannerAd("game_banner");
		sdk.closeAdItem("game_banner");
		assertFalse(onScreen("横幅广告"));
		sdk.showBannerAd("game_banner");
		assertTrue(onScreen("横幅广告"));
	}

	/** The player leaves during the startup page: the splash fails, and the start still goes on. */
	@Test
	public void failedSplashStillGoesOnToAuthentication() throws Exception {
		AppHost.grantAll();
		game = Robolectric.buildActivity(StartupPageActivity.class).setup().get();
		// Finishing the page before the splash shows leaves no activity, which the log records as
		// error 2; within 3 s the app still asks to start AuthenticationActivity.
		game.finish();
		AppHost.idle(3000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Logger.verboseLogs.contains("广告调起展示失败，错误代码：2，错误信息：no activity"));
	}

	/** Empties the aggregator stand-in, which keeps its loaded ads across tests as a process would. */
	private static void emptyAggregator() {
		// Clears the cached ads, then hides the banner and shows an interstitial and a video so
		// any ad still held is used up; 300 ms lets those calls settle.
		com.df.sdk.AdManager.clearAds();
		Sdk.get().hideBanner("b");
		Sdk.get().showInterstitial("i");
		Sdk.get().showRewardedVideo("v", null);
		AppHost.idle(300);
	}

	@Test
	public void dfSdkToldWhenReadyShowsOnlyWhenReadyAndReloads() {
		// The aggregator is emptied before the listener is added, so only readiness caused by this
		// launch is recorded.
		emptyAggregator();
		DfSdk.addListener(dfListener);
		startGame();
		// Straight after launch no banner is ready, and this showBanner shows nothing even once
		// loads finish, so a show is not queued for later.
		assertFalse(DfSdk.isBannerReady());
		DfSdk.showBanner();
		AppHost.idle(300);
		assertFalse(onScreen("横幅广告"));
		// Ready notices arrive in banner, interstitial, video order within 300 ms.
		assertEquals(Arrays.asList("banner", "inter", "video"), events);
		assertTrue(DfSdk.isBannerReady() && DfSdk.isInterstitialReady() && DfSdk.isRewardVideoReady());
		DfSdk.showBanner();
		assertTrue(onScreen("横幅广告"));
		DfSdk.hideBanner();
		assertFalse(onScreen("横幅广告"));
		events.clear();
		// Showing the interstitial uses it up; a reload makes it ready again within 600 ms and
		// sends inter once more.
		DfSdk.showInterstitial();
		assertFalse(DfSdk.isInterstitialReady());
		AppHost.idle(600);
		assertEquals(Collections.singletonList("inter"), events);
		assertTrue(DfSdk.isInterstitialReady());
		// The reward notice comes within 300 ms, and the ready notice from the video reload comes
		// within the next 300 ms.
		DfSdk.showRewardVideo();
		AppHost.idle(300);
		assertEquals(Arrays.asList("inter", "reward"), events);
		AppHost.idle(300);
		assertEquals(Arrays.asList("inter", "reward", "video"), events);
	}

	@Test
	public void dfSdkRetriesAFailedLoadAfter30s() {
		emptyAggregator();
		DfSdk.addListener(dfListener);
		startGame();
		// Finishing the activity makes the first loads fail; resetIsFinishing then lets the retry
		// succeed.
		game.finish();
		AppHost.idle(300);
		assertFalse(DfSdk.isInterstitialReady());
		shadowOf(game).resetIsFinishing();
		// At 300 + 29000 = 29300 ms after launch nothing has arrived, but by 30800 ms all three
		// types have reloaded, so the retry runs between those two points.
		AppHost.idle(29000);
		assertTrue(events.isEmpty());
		AppHost.idle(1500);
		assertTrue(events.toString(), events.containsAll(Arrays.asList("banner", "inter", "video")));
		assertTrue(DfSdk.isInterstitialReady());
	}

	@Test
	public void dfSdkLevelsOfferAdsEveryNth() throws Exception {
		emptyAggregator();
		startGame();
		ViewGroup container = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		AppHost.idle(300);
		Sdk.get().setConfig(new JSONObject("{\"vf\":2,\"ff\":2}"));
		// finishCount lives for the process: finish until a video is offered, then count from there
		DfSdk.LevelTracker.finishLevel("1");
		if (DfSdk.isRewardVideoReady()) {
			DfSdk.LevelTracker.finishLevel("2");
		}
		assertFalse(DfSdk.isRewardVideoReady());
		AppHost.idle(300);
		// Ads are cached again before level 3 so a video is loaded. In either branch above, level
		// 3 is the next finish that offers a video and level 4 is not.
		com.df.sdk.AdManager.cacheAds(game, container);
		AppHost.idle(300);
		DfSdk.LevelTracker.finishLevel("3");
		assertTrue(DfSdk.isRewardVideoReady());
		DfSdk.LevelTracker.finishLevel("4");
		assertFalse(DfSdk.isRewardVideoReady());

		// Interstitial readiness here follows failLevel calls: two different names make it ready,
		// and repeating fail-b leaves it not ready.
		DfSdk.LevelTracker.failLevel("fail-a");
		DfSdk.LevelTracker.failLevel("fail-b");
		assertTrue(DfSdk.isInterstitialReady());
		DfSdk.LevelTracker.failLevel("fail-b");
		assertFalse(DfSdk.isInterstitialReady());
	}

	/** Hears what the app hands on to the analytics. */
	@Implements(MobclickAgent.class)
	public static class HeardAnalytics {
		static final List<String> events = new ArrayList<String>();

		@Implementation
		public static void onEventValue(Context context, String id, Map<String, String> values, int value) {
			// Concatenates the id, the map's text and the value, so trackEvent("shop_open",
			// {item=coin}, 2) is heard as shop_open{item=coin}2.
			events.add(id + values + value);
		}
	}

	@Test
	@Config(shadows = HeardAnalytics.class)
	public void dfSdkTrackEventReachesAnalytics() {
		startGame();
		// The assertion shows that trackEvent reaches the analytics onEventValue call with its id,
		// map and value unchanged.
		DfSdk.LevelTracker.trackEvent("shop_open", Collections.singletonMap("item", "coin"), 2);
		assertEquals(Collections.singletonList("shop_open{item=coin}2"), HeardAnalytics.events);
	}
}
