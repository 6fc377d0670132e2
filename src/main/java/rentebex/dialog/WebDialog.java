/*
 * Shows a web page inside the alert dialog frame. The constructor passes a null message, and
 * buildContent replaces the text with a configured WebView. The url is loaded only after super()
 * returns, because the url field is not yet set while buildContent runs.
 */
package rentebex.dialog;

import android.view.LayoutInflater;
import android.webkit.WebView;

import rentebex.activitys.web.ErrorWebViewClient;
import rentebex.activitys.web.ProgressChromeClient;
import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;

/**
 * 网页对话框
 */
public class WebDialog extends AlertDialog2 {
    private String url;

    private WebDialog(String url, String title, String closetext, String cancelText, rentebex.callback.ConfirmCallback callback) {
        super(title, null, closetext, cancelText, callback);
        this.url = url;

        WebView webView = findWebView(R.id.webview);

        webView.loadUrl(url);
    }

    public static WebDialog openUrl(String url, String title) {
        // One confirm button and no callback, so a tap always closes the dialog.
        return createWeb(url, title, "确定", null, null);
    }

    public static WebDialog createWeb(String url, String title, String closetext, String cancelText, rentebex.callback.ConfirmCallback callback) {
        return new WebDialog(url, title, closetext, cancelText, callback);
    }

    @Override
    protected void buildContent() {
        LayoutInflater layoutInflater = LayoutInflater.from(AppContext.getContext());
        layoutInflater.inflate(R.layout.v2_webview, findViewGroup(R.id.box));

        WebView webView = findWebView(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new ProgressChromeClient(null));
        webView.setWebViewClient(new ErrorWebViewClient(null));
        // JavaScript runs, zoom and wide viewport are on, and pages loaded from file URLs are
        // refused universal cross-origin access.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
}
