/*
 * Hosts a web page in a WebView, loading the URL from the "url" intent extra. JavaScript and DOM
 * storage are enabled, and a JsBridge is exposed to the page under the name "kengsdk". The
 * background comes from the "color" extra, or is transparent when that extra is absent. Both the
 * on-screen back button and the hardware back key notify AppContext.webCloseListener, if set,
 * before finishing.
 */
package rentebex.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import rentebex.activitys.web.ErrorWebViewClient;
import rentebex.activitys.web.JsBridge;
import rentebex.activitys.web.ProgressChromeClient;
import rentebex.baseframe.kengsdk.R;
import rentebex.util.AppContext;
import rentebex.util.Logger;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_web_view);
        webView = (WebView) findViewById(R.id.v_a_e_web);

        JsBridge javascriptInterface = new JsBridge(this);
        // Pages loaded here can call the JsBridge under the global name "kengsdk", within
        // WebView's JavaScript interface rules.
        this.webView.addJavascriptInterface(javascriptInterface, "kengsdk");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new ErrorWebViewClient(this));
        // Pages loaded from file URLs may not read other files or content from other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.log("下载事件："+url);
                //判断如果 是apk 可以去后台下载
                if(url.indexOf(".apk") !=-1 ){
                    AppContext.showToast("正在下载...");
                    AppContext.downloadApk(url);
                    WebViewActivity.this.finish();
                }
            }
        });
        Intent intent = getIntent();
        // The default of 0 is never used, because the extra's presence is checked first.
        if(intent.hasExtra("color")){
            int color = intent.getIntExtra("color",0);
            webView.setBackgroundColor(color);
        }else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.loadUrl(intent.getStringExtra("url"));
        findViewById(R.id.v_a_e_backImgBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(AppContext.webCloseListener != null){
                    AppContext.webCloseListener.onSuccess();
                }

                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键直接关闭页面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling does not run as well.
            // This closes the page without stepping back through WebView history, and all other
            // keys go to the superclass.
            if(AppContext.webCloseListener != null){
                AppContext.webCloseListener.onSuccess();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
