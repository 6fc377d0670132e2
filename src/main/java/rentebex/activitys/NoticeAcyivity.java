/*
 * Lists the notices held by KengSdk's notice core, or a placeholder image when there are none,
 * with a close button that finishes the screen. onCreate finds the list layout and placeholder
 * before building the rows, because buildNoticeData switches their visibility. A WebView starts
 * hidden; each time it finishes loading a page, a loading image covers it for 800 ms before it is
 * shown scrolled to the top.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.sdk.KengSdk;

public class NoticeAcyivity extends BaseActivity {

    private ListView noticeListView;
    private NoticeAdapter adapter;
    private ImageView tipsImage, loadingImage;
    private Button closeButton;
    private LinearLayout msgLayout;
    private WebView webView;

    /**
     * Wraps each notice, in the order returned, in its own map under apkdata; a null or empty list
     * gives no rows and shows tipsImage instead of msgLayout.
     */
    private ArrayList<Map<String, Object>> buildNoticeData() {
        ArrayList<Map<String, Object>> mapArrayList = new ArrayList<Map<String, Object>>();
        ArrayList notices = KengSdk.getInstance().getNoticeCore().getNotices();
        if (notices == null || notices.size() == 0) {
            msgLayout.setVisibility(View.GONE);
            tipsImage.setVisibility(View.VISIBLE);
            return mapArrayList;
        } else {
            msgLayout.setVisibility(View.VISIBLE);
            tipsImage.setVisibility(View.GONE);
            for (int i = 0; i < notices.size(); i++) {
                Map<String, Object> noticeMap = new HashMap<String, Object>();
                noticeMap.put("apkdata", notices.get(i));
                mapArrayList.add(noticeMap);
            }
            return mapArrayList;
        }
    }

    /**
     * Maps the title and msg keys, by position, to the title and click-image views of each notice
     * row.
     */
    public NoticeAdapter createAdapter(ArrayList<Map<String, Object>> listItems) {
        NoticeAdapter adapter = new NoticeAdapter(this, listItems, R.layout.rentebex_notice_listview_item,
                new String[]{"title", "msg"},
                new int[]{R.id.notice_listview_title, R.id.notice_listview_clickimage});
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_notice_view);
        noticeListView = (ListView) findViewById(R.id.notice_listview);
        noticeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tipsImage = (ImageView) findViewById(R.id.notice_viewtips);
        msgLayout = (LinearLayout) findViewById(R.id.notice_listview_msg);
        loadingImage = (ImageView) findViewById(R.id.notice_loading);
        // The loading image stays hidden until a page in the WebView finishes loading.
        loadingImage.setVisibility(View.GONE);
        adapter = createAdapter(buildNoticeData());
        noticeListView.setAdapter(adapter);
        closeButton = (Button) findViewById(R.id.moregame_view_closebtu);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                loadingImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingImage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        view.scrollTo(0, 0);
                    }
                }, 800);
            }
        });
    }
}
