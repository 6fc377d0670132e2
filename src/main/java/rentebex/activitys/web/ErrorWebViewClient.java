/*
 * A WebView client that closes the host Activity when a page fails to load and asks the user what
 * to do on SSL certificate errors. It also routes links: URLs starting with "http" load in the
 * same WebView, and all others go to the app's download handling. When the Activity is null, load
 * errors are only logged and no SSL dialog is shown.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rentebex.util.AppContext;
import rentebex.util.Logger;

public class ErrorWebViewClient extends WebViewClient{

    private Activity activity;

    public ErrorWebViewClient(Activity act){
        activity = act;
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug("网页加载失败:" + failingUrl + "," + description + "," + errorCode);
        if(activity != null){
            activity.finish();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if(activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("错误ssl证书无效");
        // Both buttons cancel the handler, so whichever one is chosen, the page is not loaded over
        // the invalid certificate.
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("跳转处理：" + url);
        // 非http链接交给下载处理
        if (url.indexOf("http") != 0) {
            if (AppContext.canDownload(url)) {
                AppContext.startDownload(url);
            } else {
                AppContext.showToast("该应用暂不支持下载");
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView that this client handled the URL, so the WebView does
        // not load it itself; http links are loaded explicitly above.
        return true;
    }
}
