/*
 * Fetches the notice list from the server once, when constructed, and keeps the parsed articles
 * for later reads. The constructor posts the app's channel to api/notice/list, and the JSON
 * callback builds a fresh Article list that it swaps in only when the reply's code is 0. Until a
 * good reply arrives, getNotices returns an empty list; after that it returns the last good list.
 */
package rentebex.kengpay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import rentebex.callback.JsonCallback;
import rentebex.model.Article;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 公告：启动时从服务器取公告列表
 */
public class NoticeCore {
    /**
     * The callback replaces this reference instead of adding to it, so a later reply does not
     * alter a list returned earlier.
     */
    private ArrayList<Article> notices = new ArrayList<Article>();

    public NoticeCore() {
        HashMap<String, String> params = new HashMap<String, String>();
        // If the KENG_CHANNEL meta-data entry is absent, String.valueOf turns the null channel
        // into the text "null".
        params.put("channel", String.valueOf(AppContext.getChannel()));
        HttpUtil.request("api/notice/list", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (data.getInt("code") == 0) {
                        JSONArray list = data.getJSONArray("data");
                        ArrayList<Article> articles = new ArrayList<Article>();
                        for (int i = 0; i < list.length(); i++) {
                            articles.add(new Article(list.getJSONObject(i)));
                        }
                        // Assigned only after every entry has parsed, so a JSONException midway
                        // leaves the previous list in place.
                        notices = articles;
                    }
                } catch (JSONException e) {
                    Logger.e("公告数据异常：" + e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                Logger.w("公告获取失败：" + msg);
            }
        });
    }

    public ArrayList<Article> getNotices() {
        return notices;
    }
}
