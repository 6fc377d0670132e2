/*
 * Checks the comment, notice, feedback and web-page screens that KengSdk opens, against AppHost's
 * local server. The class seeds the server once with comments in one group and two notices; each
 * test sets up an activity, opens a screen through KengSdk, picks up the started activity with
 * AppHost.startNext and reads its views, toasts or the server's own data. serverDown points
 * OrderVerifier.apiBaseUrl at a stopped server for the failure cases, and the After method
 * restores the live URL.
 */
package rentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ipeaksoft.square2.MainActivity;
import com.standin.server.LocalServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.StartupPageActivity;
import rentebex.activitys.WebViewActivity;
import rentebex.activitys.web.JsBridge;
import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.OrderVerifier;
import rentebex.sdk.KengSdk;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * Passed with every seed and every openCommentView call, so the tests read the comments seeded
	 * here.
	 */
	private static final String GROUP = "content-test";

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
		// Three comments under "many" give a known count; "like" holds one comment for the like
		// test.
		for (int i = 1; i <= 3; i++) {
			AppHost.server.addComment(GROUP, "many", "玩家" + i, "评论" + i);
		}
		AppHost.server.addComment(GROUP, "like", "玩家", "好玩");
		// NoticeCore fetches the notices when the app starts, so they must be there before
		AppHost.server.addNotice(new JSONObject().put("tag", "CT公告A").put("title", "CT标题A").put("content", "文字A"));
		AppHost.server.addNotice(new JSONObject().put("tag", "CT公告B").put("title", "CT标题B").put("html", "<p>B</p>"));
	}

	@After
	public void serverUp() {
		OrderVerifier.apiBaseUrl = AppHost.server.getBaseUrl();
	}

	private static void serverDown() throws Exception {
		// Starting and stopping a server yields a base URL with nothing listening, so requests to
		// it fail.
		LocalServer closed = new LocalServer("x");
		OrderVerifier.apiBaseUrl = closed.getBaseUrl();
		closed.stop();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for server answers while letting looper time pass (banners load after 300 ms). */
	private static boolean await(Callable<Boolean> done) throws Exception {
		// Each poll first runs 50 ms of looper time, so delayed work posted by the screen can run
		// between checks.
		return AppHost.waitFor(() -> {
			AppHost.idle(50);
			return done.call();
		});
	}

	private static Activity comments(String levelKey, String token) {
		// The screen is opened by intent; startNext returns the activity that intent starts.
		KengSdk.getInstance().openCommentView(levelKey, GROUP, token);
		return AppHost.startNext();
	}

	private static Activity loaded(Activity a) throws Exception {
		// Either the title row (comments found) or the empty tips mark a finished load.
		assertTrue(await(() -> shown(a, R.id.comment_title_layout) || shown(a, R.id.comment_tips)));
		return a;
	}

	@Test
	public void commentsListed() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity many = loaded(comments("many", "tok"));
		// The three seeded comments fill the list and the count label shows 3.
		assertEquals(3, ((ListView) many.findViewById(R.id.comment_listview)).getAdapter().getCount());
		assertEquals("3", text(many, R.id.comment_title_pagenum));
		assertFalse(shown(many, R.id.comment_load_tips) || shown(many, R.id.comment_tips));

		// A level key with no seeds shows the empty tips and hides the list.
		Activity none = loaded(comments("none", "tok"));
		assertTrue(shown(none, R.id.comment_tips));
		assertFalse(shown(none, R.id.comment_listview) || shown(none, R.id.comment_load_tips));

		serverDown();
		// With the server down no view marks the failure at once, so the test waits for a new
		// error log entry, then lets 500 ms pass for the load tips to show.
		int errors = Logger.errorLogs.size();
		Activity down = comments("down", "tok");
		assertTrue(AppHost.waitFor(() -> Logger.errorLogs.size() > errors));
		AppHost.idle(500);
		assertTrue(shown(down, R.id.comment_load_tips));
		assertFalse(shown(down, R.id.comment_title_layout) || shown(down, R.id.comment_tips));
	}

	@Test
	public void commentSentFrom15Characters() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = loaded(comments("many", "tok"));
		EditText edit = a.findViewById(R.id.comment_editview);
		// Fourteen characters are refused with a toast and the input stays; fifteen are sent and
		// the input hides once the server replies.
		edit.setText("一二三四五六七八九十一二三四");
		a.findViewById(R.id.comment_sendcomment).performClick();
		assertEquals("评论失败，请发表满15字的评论！", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a, R.id.comment_editview));
		edit.setText("一二三四五六七八九十一二三四五");
		a.findViewById(R.id.comment_sendcomment).performClick();
		assertTrue(AppHost.waitFor(() -> "评论成功，管理员审核后才能展示!".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(shown(a, R.id.comment_editview));
	}

	@Test
	public void noTokenHidesInputAndLikes() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Without a token the input and send button are hidden, and a like tap only shows a toast,
		// leaving the count at 0.
		Activity a = loaded(comments("many", null));
		assertFalse(shown(a, R.id.comment_editview) || shown(a, R.id.comment_sendcomment));
		assertEquals("快来看看小伙伴都说了啥！", text(a, R.id.coment_edited_tips));
		View row = ((ListView) a.findViewById(R.id.comment_listview)).getChildAt(0);
		row.findViewById(R.id.comment_item_zan).performClick();
		assertEquals("需要登录后才可以点赞哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", ((TextView) row.findViewById(R.id.comment_item_zannum)).getText().toString());
	}

	private static JSONObject serverComment(String levelKey) throws Exception {
		URL url = new URL(AppHost.server.getBaseUrl() + "level/api/commentList?group=" + GROUP + "&levelKey=" + levelKey);
		try (InputStream in = url.openStream()) {
			// The \A delimiter makes Scanner return the whole response as one token; the first
			// entry of data is the single comment seeded under this key.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data").getJSONObject(0);
		}
	}

	@Test
	public void likeCountedOnce() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = loaded(comments("like", "tok"));
		View row = ((ListView) a.findViewById(R.id.comment_listview)).getChildAt(0);
		View zan = row.findViewById(R.id.comment_item_zan);
		// The count rises to 1 at the tap, before the server answers; after the reply the button
		// stops taking clicks.
		zan.performClick();
		assertEquals("1", ((TextView) row.findViewById(R.id.comment_item_zannum)).getText().toString());
		assertTrue(AppHost.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(zan.isClickable());
		// The server's praise count and a preference keyed by the comment id both record the like,
		// and a reopened screen keeps the button disabled.
		JSONObject comment = serverComment("like");
		assertEquals("1", comment.getString("praiseCount"));
		assertNotNull(PrefsStore.getString("k_commentZanState" + comment.getString("cid")));
		Activity again = loaded(comments("like", "tok"));
		assertFalse(((ListView) again.findViewById(R.id.comment_listview)).getChildAt(0).findViewById(R.id.comment_item_zan).isClickable());
	}

	@Test
	public void noticesListedClickedAndNone() throws Exception {
		Robolectric.buildActivity(StartupPageActivity.class).create();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until NoticeCore holds the seeded notices before opening the screen.
		assertTrue(AppHost.waitFor(() -> KengSdk.getInstance().getNoticeCore().getNotices().size() >= 2));
		KengSdk.getInstance().openAnnouncement();
		Activity a = AppHost.startNext();
		// The screen opens on the first notice; clicking another shows its title and swaps its
		// marker drawable from the click image to the unclicked one.
		assertEquals(KengSdk.getInstance().getNoticeCore().getNotices().get(0).getTitle(), text(a, R.id.notice_textview));
		View title = AppHost.findByText(a.findViewById(R.id.notice_listview), "CT公告B");
		View marker = ((View) title.getParent()).findViewById(R.id.notice_listview_clickimage);
		assertEquals(R.drawable.rentebex_notice_clickimage, shadowOf(marker.getBackground()).getCreatedFromResId());
		title.performClick();
		assertEquals("CT标题B", text(a, R.id.notice_textview));
		assertEquals(R.drawable.rentebex_unclickbtu, shadowOf(marker.getBackground()).getCreatedFromResId());

		// With the server down, re-running the application's onCreate makes the notice fetch fail,
		// so the screen shows its empty tips.
		serverDown();
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(MainActivity.class).setup();
		KengSdk.getInstance().openAnnouncement();
		Activity none = AppHost.startNext();
		assertTrue(shown(none, R.id.notice_viewtips));
		assertFalse(shown(none, R.id.notice_listview_msg));
	}

	@Test
	public void feedbackEditor() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		List<String> texts = new ArrayList<String>();
		boolean[] closed = {false};
		// The text callback records the initial text and then the text after each change, giving
		// two entries after one append.
		KengSdk.getInstance().openFeedback("反馈", 10, () -> closed[0] = true, texts::add);
		Activity a = AppHost.startNext();
		EditText edit = a.findViewById(R.id.rentebex_editview);
		edit.getText().append("ab1");
		assertEquals("[反馈, 反馈ab1]", texts.toString());
		// An emoji surrogate pair is removed again with a toast, so the text stays as it was.
		edit.getText().append("\uD83D\uDE00");
		assertEquals("反馈ab1", edit.getText().toString());
		assertEquals("提示：不支持表情包输入哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(closed[0]);
		// Tapping the outer view runs the close callback and finishes the activity.
		a.findViewById(R.id.rentebex_editactivityview).performClick();
		assertTrue(closed[0] && a.isFinishing());
	}

	/** Calls the page's JS bridge as a WebView does: from its own thread, not the main one. */
	private static void fromPage(Runnable call) throws Exception {
		// runAsync runs the call on another thread and get waits for it; idle(0) then runs
		// whatever the bridge posted to the main looper.
		CompletableFuture.runAsync(call).get();
		AppHost.idle(0);
	}

	@Test
	public void webPageBridgeAndLinks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String page = AppHost.server.getBaseUrl() + "page.html";
		Activity a = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", page)).setup().get();
		WebView web = a.findViewById(R.id.v_a_e_web);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The page's bridge is registered under the name kengsdk.
		JsBridge js = (JsBridge) shadowOf(web).getJavascriptInterface("kengsdk");
		fromPage(js::hideBackButton);
		assertFalse(shown(a, R.id.v_a_e_backImgBtn));
		fromPage(js::showBackButton);
		assertTrue(shown(a, R.id.v_a_e_backImgBtn));

		WebViewClient client = shadowOf(web).getWebViewClient();
		String store = "market://details?id=com.example.other";
		// A store link with no app to open it is consumed with a toast; once a handler is
		// registered the same link starts it with the link as data, and an ordinary page link
		// loads in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, store));
		assertEquals("该应用暂不支持下载", ShadowToast.getTextOfLatestToast());
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.example.market";
		market.activityInfo.name = "com.example.market.Open";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), market);
		client.shouldOverrideUrlLoading(web, store);
		assertEquals(Uri.parse(store), shadowOf(app).getNextStartedActivity().getData());
		client.shouldOverrideUrlLoading(web, page + "?next");
		assertEquals(page + "?next", shadowOf(web).getLastLoadedUrl());

		List<String> answers = new ArrayList<String>();
		// The SSL error is put to the player in a dialog, and the handler's answer is recorded in
		// answers; the test expects a single cancel after that dialog's button.
		client.onReceivedSslError(web, new SslErrorHandler() {
			public void proceed() { answers.add("proceed"); }
			public void cancel() { answers.add("cancel"); }
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, page));
		AppHost.clickInDialog("continue");
		AppHost.idle(0);
		assertEquals("[cancel]", answers.toString());

		// closeWindow from the page finishes the activity.
		fromPage(js::closeWindow);
		assertTrue(a.isFinishing());
	}
}
