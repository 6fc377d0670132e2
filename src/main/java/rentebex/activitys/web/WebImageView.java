/*
 * An ImageView that loads its picture from a URL with Volley. Decoded bitmaps are kept in a static
 * map shared by all instances, so a URL fetched once is later shown from memory.
 */
package rentebex.activitys.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

import rentebex.kengpay.HttpUtil;
import rentebex.util.Logger;

public class WebImageView extends ImageView{
	
	public WebImageView(Context context) {
		super(context);
		// Whichever constructor runs first creates the static cache; setUrl relies on it existing.
		if(imageCache == null){
			imageCache = new HashMap<String, Bitmap>();
		}
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(imageCache == null){
			imageCache = new HashMap<String, Bitmap>();
		}
	}
	
	/**
	 * Keyed by URL; this class only adds entries and never removes any.
	 */
	private static Map<String, Bitmap> imageCache;
	
	
	public void setUrl(final String url){
		// A cached URL is shown at once, with no request.
		if(imageCache.containsKey(url)){
			setImageBitmap(imageCache.get(url));
		}
		else{
			Logger.info("setUrl:"+ url);
			// A maximum width and height of 0 keep the image at its decoded size, and RGB_565 uses
			// two bytes per pixel with no alpha.
			ImageRequest imageRequest = new ImageRequest(url, 
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							// Volley delivers responses on the main thread, so the view can be
							// updated here directly.
							setImageBitmap(bitmap);
							imageCache.put(url, bitmap);
						}
					}, 
					0,0, Bitmap.Config.RGB_565, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			
			// The request goes through HttpUtil's shared queue; on failure nothing is set or
			// cached, so a later setUrl call for the same URL sends a new request.
			HttpUtil.getQueue().add(imageRequest);
		}
	}
}
