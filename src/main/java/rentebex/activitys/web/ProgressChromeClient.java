/*
 * Shows WebView load progress in the activity's progress bar, hiding the bar once loading reaches
 * 100 and showing it for any lower value.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import rentebex.baseframe.kengsdk.R;
import rentebex.util.Logger;

public class ProgressChromeClient extends WebChromeClient {
    private ProgressBar progressBar;
    private Activity activity;

    public ProgressChromeClient(Activity activity){
        this.activity = activity;
        if(this.activity!= null){
            // The bar is looked up only once, here, so the activity's layout must be set before
            // this client is built; otherwise the bar stays null and progress updates are ignored.
            progressBar = (ProgressBar)this.activity.findViewById(R.id.v_a_e_progressBar);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress){
        super.onProgressChanged(view,newProgress);
        if(progressBar == null) return;
        progressBar.setProgress(newProgress);
        // Any value below 100 shows the bar again, so a new page load brings it back.
        if(newProgress == 100){
            progressBar.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
        }
        Logger.info("WebView onProgress "+ newProgress);
    }
}
