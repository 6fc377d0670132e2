/*
 * Shows the comments for one level and group, places a loaded banner ad into chosen rows, and lets
 * a user with a token post a new comment. onCreate reads levelKey, group and token from the
 * launching intent, wires the views and calls loadComments, which fetches page 1 with up to 100
 * entries and parses each into a Comment. When comments exist, loadBanners tries to add to the
 * shared banners list, and its callback builds the row maps through buildCommentData, where
 * isAdSlot picks the rows that carry a banner view. Closing the screen clears banners and closes
 * the SDK banner ad.
 */
package rentebex.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.callback.AdCallback;
import rentebex.callback.JsonCallback;
import rentebex.kengpay.AdManager;
import rentebex.kengpay.HttpUtil;
import rentebex.listeners.BannerAdListener;
import rentebex.loader.AdLoader;
import rentebex.model.Comment;
import rentebex.sdk.BannerAd;
import rentebex.sdk.KengSdk;
import rentebex.util.AppContext;
import rentebex.util.Logger;

public class CommentViewActivity extends BaseActivity {

    private TextView pageNumText, tipsText, loadTipsText, editedTipsText;
    private Button sendButton;
    private ImageButton closeButton;
    private EditText editView;
    private String token;
    /**
     * Raw data array from the last successful list response; the rows are built from comments, not
     * from this array.
     */
    private JSONArray commentArray;
    /**
     * Replaced with a fresh list at the start of each loadComments call and filled in response
     * order; buildCommentData and isAdSlot index into it.
     */
    private ArrayList<Comment> comments;
    private CommentAdapter commentAdapter;
    private RelativeLayout rootLayout, titleLayout;
    private ListView commentListView;
    /**
     * Created in onCreate before loading starts, appended to by loadBanners, read by
     * buildCommentData, and set to null when the screen is closed.
     */
    private ArrayList<BannerAd> banners;

    /**
     * Decides whether a row index gets a banner. With one or two comments the slot is the last row
     * (index 0 for one comment, index 1 for two). With more than three comments the slots are
     * indices 1, 7 and 14, so a 10-comment list has slots at 1 and 7. With exactly three comments
     * no index matches.
     */
    private Boolean isAdSlot(int index) {
        if ((comments.size() > 0 && comments.size() <= 2 && index == comments.size() - 1)
                || (3 < comments.size() && index < 15 && (index == 1 || index == 7 || index == 14))
        ) {
            return true;
        }
        return false;
    }

    /**
     * Builds one map per comment, in order, with the comment under commentdata, a random double
     * under icon and, for ad slots, a banner view under bannerview. Banners are used only when the
     * list is non-empty and the first banner's view is not null; otherwise no row gets one.
     */
    private ArrayList<Map<String, Object>> buildCommentData() {
        ArrayList<Map<String, Object>> mapArrayList = new ArrayList<>();

        if (comments == null || comments.size() == 0) {
            return mapArrayList;
        } else {
            for (int i = 0; i < comments.size(); i++) {
                if (isAdSlot(i)) {
                    //广告占位
                }
                Map<String, Object> commentMap = new HashMap<>();
                commentMap.put("commentdata", comments.get(i));
                // A new Math.random() value in [0, 1) is stored for each row every time the data
                // is built.
                commentMap.put("icon", Math.random());
                if (banners != null && banners.size() != 0 && banners.get(0).getView() != null) {
                    // With one or two comments the only slot is the last row, and it always takes
                    // the first banner.
                    if (comments.size() <= 2) {

                        if (isAdSlot(i)) {
                            commentMap.put("bannerview", banners.get(0).getView());
                        }
                    } else {
                        // For more than 2 comments, the banner index depends on the slot. Index 7
                        // takes banners[0], index 14 takes banners[1] and index 1 takes
                        // banners[2], each when that many banners are loaded.
                        if (2 < i && i < 8) {
                            if (isAdSlot(i)) {
                                if (1 <= banners.size()) {
                                    commentMap.put("bannerview", banners.get(0).getView());
                                }
                            }
                        } else if (8 <= i && i < 15) {
                            if (isAdSlot(i)) {
                                if (2 <= banners.size()) {
                                    commentMap.put("bannerview", banners.get(1).getView());
                                }
                            }
                        } else {
                            if (isAdSlot(i)) {
                                if (3 <= banners.size()) {
                                    commentMap.put("bannerview", banners.get(2).getView());
                                }
                            }
                        }
                    }
                }
                mapArrayList.add(commentMap);
            }
            return mapArrayList;
        }
    }

    /**
     * Requests the first page of up to 100 comments for the level and group and, when the response
     * code is 0, parses the data array into comments. Any other code, a JSON error or a request
     * error leaves the loading tip showing; failures are only logged.
     */
    public void loadComments(String levelKey, String group) {
        comments = new ArrayList<Comment>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("group", group);
        params.put("levelKey", levelKey);
        params.put("page", "1");
        params.put("size", "100");
        HttpUtil.request("level/api/commentList", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        commentArray = response.getJSONArray("data");
                        Logger.log("输出当前的评论：" + commentArray);
                        for (int i = 0; i < commentArray.length(); i++) {
                            JSONObject item = commentArray.getJSONObject(i);
                            comments.add(new Comment(item));
                        }
                        // An empty data array swaps the list and title for the no-comments tip and
                        // skips banner loading entirely.
                        if (comments == null || comments.size() == 0) {
                            loadTipsText.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                            commentListView.setVisibility(View.GONE);
                            tipsText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The comment count picks bannerRows: fewer than 8 gives 1, 8 to 14 gives
                        // 2, and 15 or more gives 3, so 12 comments give 2. loadBanners only
                        // checks that this is positive.
                        int bannerRows = 1;
                        if (comments.size() >= 8) {
                            if (comments.size() < 15) {
                                bannerRows = 2;
                            } else {
                                bannerRows = 3;
                            }
                        }
                        // The list is rendered only inside this callback, which loadBanners calls
                        // on every outcome it handles, including a failed ad load.
                        loadBanners(bannerRows, banners, new AdCallback() {
                            @Override
                            public void onSuccess() {
                                loadTipsText.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.VISIBLE);
                                commentAdapter = createAdapter(buildCommentData());
                                commentListView.setAdapter(commentAdapter);
                                if (comments == null || comments.size() == 0) {
                                } else {
                                    // The title shows the total comment count, for example 12 for
                                    // twelve parsed comments.
                                    pageNumText.setText(String.valueOf(comments.size()));
                                }
                            }

                            @Override
                            public void onError(int status, String errMsg) {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                Logger.error("评论内容获取失败：" + errMsg);
            }
        });
    }

    /**
     * Requests at most one banner from AdManager per call, whatever positive adRow is given. It
     * calls callback.onSuccess at once when adRow is not positive, AdLoader has no names or no
     * banner is available, and otherwise after the load ends; a loaded banner is appended to
     * banners first, while a failed one is dropped. callback.onError is never called here.
     */
    public void loadBanners(int adRow, final ArrayList<BannerAd> banners, final AdCallback callback) {
        if (adRow <= 0 || AdLoader.getNames().size() == 0) {
            callback.onSuccess();
            return;
        }
        final BannerAd banner = AdManager.getInstance().getBanner();
        if(null != banner) {
            banner.loadAd(new BannerAdListener() {
                @Override
                public void onLoaded() {
                    banners.add(banner);
                    callback.onSuccess();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onSuccess();
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Binds the item layout's username, comment and like-count views through CommentAdapter, and
     * passes the token field as it is at the moment of the call.
     */
    public CommentAdapter createAdapter(ArrayList<Map<String, Object>> listItems) {
        CommentAdapter adapter = new CommentAdapter(this, listItems, R.layout.rentebex_comment_view_item, new String[]{"username", "usercomment", "zannum"}
                , new int[]{R.id.comment_item_username, R.id.comment_item_usercomment, R.id.comment_item_zannum}, token);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_comment_view);
        rootLayout = (RelativeLayout) findViewById(R.id.comment_view);
        pageNumText = (TextView) findViewById(R.id.comment_title_pagenum);
        sendButton = (Button) findViewById(R.id.comment_sendcomment);
        closeButton = (ImageButton) findViewById(R.id.comment_title_closebtu);
        editView = (EditText) findViewById(R.id.comment_editview);
        commentListView = (ListView) findViewById(R.id.comment_listview);
        titleLayout = (RelativeLayout) findViewById(R.id.comment_title_layout);
        tipsText = (TextView) findViewById(R.id.comment_tips);
        loadTipsText = (TextView) findViewById(R.id.comment_load_tips);
        editedTipsText = (TextView) findViewById(R.id.coment_edited_tips);
        if (editView != null) {
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a token, tapping the input only shows a login-required toast.
                    if (token == null) {
                        AppContext.showToast("需要登录后才可以评论哦！");
                    }
                }
            });
        }
        // The list must exist before loadComments runs, because the banner load callback appends
        // to it.
        banners = new ArrayList<BannerAd>();
        titleLayout.setVisibility(View.GONE);
        loadComments(getIntent().getStringExtra("levelKey"), getIntent().getStringExtra("group"));
        token = getIntent().getStringExtra("token");
        // A missing token, the literal string null or an empty string all count as logged out: the
        // input and send button are hidden and a read-only hint is shown instead.
        if (token == null || token.equals("null") || token.equals("")) {
            sendButton.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            editedTipsText.setVisibility(View.VISIBLE);
            editedTipsText.setText("快来看看小伙伴都说了啥！");
        } else {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    String content = editView.getText().toString();
                    // Content shorter than 15 characters, empty input included, is rejected with a
                    // toast and nothing is sent.
                    if (content.length() < 15) {
                        AppContext.showToast("评论失败，请发表满15字的评论！");
                    } else if (content.length() == 0 || content == null || content == "") {
                        AppContext.showToast("评论失败，评论内容不能为空！");
                    } else {

                        // The submit request carries group and levelKey from the intent, the
                        // literal string null for avatar and parentId, the typed content and the
                        // token.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("group", getIntent().getStringExtra("group"));
                        params.put("levelKey", getIntent().getStringExtra("levelKey"));
                        params.put("avatar", "null");
                        params.put("content", content);
                        params.put("parentId", "null");
                        params.put("token", token);
                        HttpUtil.request("level/api/commentSubmit", params, new JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    int code = response.getInt("code");
                                    // On code 0 the input is hidden and the send button made
                                    // unclickable, so this screen can't submit again, and the hint
                                    // view is shown; any other code changes nothing.
                                    if (code == 0) {
                                        AppContext.showToast("评论成功，管理员审核后才能展示!");
                                        editView.setClickable(false);
                                        editView.setVisibility(View.GONE);
                                        sendButton.setClickable(false);
                                        editedTipsText.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String errMsg) {
                                Logger.error("评论失败：" + errMsg);
                            }
                        });
                    }
                }
            });
        }
        commentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Tapping the root layout or the close button both finish the screen, drop the banners
        // list and ask KengSdk to close its banner ad.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                banners = null;
                KengSdk.getInstance().closeBannerAd2();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                banners = null;
                KengSdk.getInstance().closeBannerAd2();
            }
        });
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view in the window
     * has focus.
     */
    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
