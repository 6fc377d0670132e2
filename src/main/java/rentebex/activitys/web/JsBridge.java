/*
 * Exposes methods to the JavaScript of pages in WebViewActivity through @JavascriptInterface. They
 * close the activity, hide or show its back button, and store a payment parameter.
 */
package rentebex.activitys.web;

import android.view.View;
import android.webkit.JavascriptInterface;

import rentebex.activitys.WebViewActivity;
import rentebex.baseframe.kengsdk.R;

public class JsBridge
{
	
    private WebViewActivity activity;
    private String payParam;
    private Boolean backButtonHidden;

    public JsBridge(WebViewActivity activity){
        this.activity = activity;
        backButtonHidden = false;
    }

    @JavascriptInterface
    public void closeWindow(){
        this.activity.finish();
    }

    @JavascriptInterface
    public void hideBackButton(){
        backButtonHidden = true;
        // JavaScript interface calls arrive on a WebView thread rather than the UI thread, so the
        // view change is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.v_a_e_backImgBtn).setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void showBackButton(){
        backButtonHidden = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.v_a_e_backImgBtn).setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void pay(int wayId,String param){
        this.payParam = param;
    }
    

}
