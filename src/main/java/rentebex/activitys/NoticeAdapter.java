/*
 * Binds a list of notice articles, each stored under the "apkdata" key of its row map, to rows
 * that show a tag and a read marker. It also drives a separate detail area (title text, content
 * text and WebView) that lives in the hosting Activity. getView looks up the detail views again on
 * every call, and its first call fills the detail area from item 0. Tapping a row title records
 * that notice as read in preferences and shows its content, trying a URL, then an HTML body, then
 * plain text.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.model.Article;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

public class NoticeAdapter extends SimpleAdapter {

	/**
	 * The same list object given to SimpleAdapter; getView reads the Article at each position from
	 * it.
	 */
	private List<Map<String, Object>> mData;
	private Context mContext;
	/**
	 * The detail-area views belong to the Activity, not the row; they stay null until the first
	 * getView call assigns them, and showContent and showFirstNotice depend on that.
	 */
	private TextView tvNoticeTitle;
	private TextView tvNoticeContent;
	private WebView mWv;
	/**
	 * Holds the last result of buildImageHtml; getView resets it to null before binding a row.
	 */
	private String html;
	/**
	 * Counts auto-shown first notices, so item 0 is shown once per adapter, on the first getView
	 * call.
	 */
	private int count=0;
	
	public NoticeAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		
		mData=data;
		mContext=context;
	}

	//创建图片的html
	public String buildImageHtml(String game720,String miniVer){
		if (AppContext.isLandscape()){
			if (game720!=null && !game720.equals("null")) {
				html="<img style='max-width:100%;height:auto' src='"+game720+"'"+"/><br>";
			}else {
				if (miniVer!=null) {
					html = "<img style='max-width:100%;height:auto' src='"+miniVer+"'"+ "/><br>";
				}else {
					return "";
				}
			}
		}else {
			if (miniVer!=null&&!miniVer.equals("null")) {
				html="<img style='max-width:100%;height:auto' src='"+miniVer+"'"+"/><br>";
			}else {
				if (game720!=null) {
					html = "<img style='max-width:100%;height:auto' src='"+game720+"'"+ "/><br>";
				}else {
					return "";
				}
			}
		}
		return html;
	}
	
	//展示内容
	public void showContent(String url,String content,String miniVer,String game720,String textContent){
		if (url!=null && !url.equals("null")) {
			Logger.info("1");
			mWv.setVisibility(View.VISIBLE);
			tvNoticeContent.setVisibility(View.GONE);
			mWv.loadUrl(url);
		}else if (content!=null && !content.equals("null")) {
			Logger.info("2");
			mWv.setVisibility(View.VISIBLE);
			tvNoticeContent.setVisibility(View.GONE);
			mWv.loadDataWithBaseURL(null, buildImageHtml(game720,miniVer)+content, "text/html", "UTF-8", null);
		}else if (textContent!=null && !textContent.equals("null")) {
			Logger.info("3");
			// Plain text goes in the TextView while the WebView is hidden, though the WebView is
			// still loaded with just the image markup.
			mWv.setVisibility(View.GONE);
			tvNoticeContent.setVisibility(View.VISIBLE);
			tvNoticeContent.setText(textContent);
			mWv.loadDataWithBaseURL(null,buildImageHtml(game720,miniVer),"text/html","UTF-8",null);
		}else {
			Logger.info("4");
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		View itemView=super.getView(position, view, viewgroup);
		
		//公告区title
		final String title=((Article) mData.get(position).get("apkdata")).getTag();
		//内容区title
		final String contentTitle=((Article) mData.get(position).get("apkdata")).getTitle();
		final String textContent=((Article) mData.get(position).get("apkdata")).getContent();
		//url
		final String url=((Article) mData.get(position).get("apkdata")).getUrl();
		//html
		final String content=((Article) mData.get(position).get("apkdata")).getHtml();
		
		final String game720= ((Article) mData.get(position).get("apkdata")).getGame720Image();

		final String miniVer= ((Article) mData.get(position).get("apkdata")).getMiniVerImage();
		
		html=null;

		
		final TextView tvNoticeTitleClick=(TextView) itemView.findViewById(R.id.notice_listview_title);
		tvNoticeTitleClick.setText(title);
		
		final ImageView mImageView=(ImageView) itemView.findViewById(R.id.notice_listview_clickimage);
		mImageView.setTag(position);
		// The cast requires the adapter's context to be an Activity, and these lookups must run
		// before showFirstNotice below, which writes to these views.
		tvNoticeTitle=(TextView) ((Activity) mContext).findViewById(R.id.notice_textview);
		tvNoticeContent=(TextView) ((Activity) mContext).findViewById(R.id.notice_textcontent);
		mWv=(WebView) ((Activity) mContext).findViewById(R.id.webview);
		
		//实现第一行自动点击效果
		if (count<1) {
			showFirstNotice();
			count++;
		}
		
		// Read markers are kept as one string of titles, each wrapped in pipes. Example: after
		// "News" and then "Update" are clicked it is "|News||Update|"; matching "|News|" with the
		// pipes keeps a title such as "New" from matching.
		String mClick=PrefsStore.getString("k_click_Notice");
		Logger.info("公告是否已经点击："+mClick);
		
		if (mClick.contains("|" + contentTitle + "|")) {
			mImageView.setBackgroundResource(R.drawable.rentebex_unclickbtu);
		}
			
		tvNoticeTitleClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImageView.setBackgroundResource(R.drawable.rentebex_unclickbtu);
				
				// The title is appended even if it is already recorded, so the stored string can
				// hold duplicates; the contains check still matches them.
				PrefsStore.putValue("k_click_Notice", PrefsStore.getString("k_click_Notice") + "|" + contentTitle + "|");
					
				tvNoticeTitle.setText(contentTitle);
				Logger.info("输出当前url:"+url);
				
				showContent(url, content, miniVer, game720, textContent);
				
			}
		});
		
		return itemView;
	}
	
	/**
	 * Fills the detail area from item 0, which needs a non-empty list and detail views already
	 * assigned by getView.
	 */
	public void showFirstNotice(){
		String title=((Article) mData.get(0).get("apkdata")).getTitle();
		String textContent=((Article) mData.get(0).get("apkdata")).getContent();
		String url=((Article) mData.get(0).get("apkdata")).getUrl();
		String content=((Article) mData.get(0).get("apkdata")).getHtml();
		String game720= ((Article) mData.get(0).get("apkdata")).getGame720Image();
		String miniVer= ((Article) mData.get(0).get("apkdata")).getMiniVerImage();
		
		tvNoticeTitle.setText(title);
		showContent(url, content, miniVer, game720, textContent);
	}
}
