/*
 * List adapter for comment rows. SimpleAdapter binds the from/to columns, and getView then fills
 * each row from the Comment stored under "commentdata". It picks an avatar from the "icon"
 * fraction, embeds an optional banner view from "bannerview", and wires a like button. The like
 * state is kept per comment id in PrefsStore under "k_commentZanState" + cid, so it survives view
 * recycling and later binds. A tap updates the UI optimistically, posts to
 * level/api/commentPraise, and rolls back on failure.
 */
package rentebex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.callback.JsonCallback;
import rentebex.kengpay.HttpUtil;
import rentebex.model.Comment;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

public class CommentAdapter extends SimpleAdapter {

    /**
     * The same list given to SimpleAdapter; it is kept here so getView can read the raw Comment,
     * icon and banner objects by position.
     */
    private List<Map<String, Object>> items;
    private Context context;
    /**
     * A token that is null, "null" or empty is treated as logged out, and likes are refused.
     */
    private String token;

    public CommentAdapter(
        Context context,
        List<Map<String, Object>> items,
        int resource, String[] from, int[] to,
        String token
    ) {
        super(context, items, resource, from, to);
        this.items = items;
        this.context = context;
        this.token = token;
    }

    /**
     * Scales the fraction to a level by truncation: 0.5 * 12 = 6 gives touxiang6, and 0.99 gives
     * 11. A fraction of 1.0 or more, or of -1/12 or less, matches no branch, so the background is
     * left as it was.
     */
    private void setIconByLevel(ImageView iconView, double fraction) {
        int level = (int)(fraction * 12d);
        if (level == 0)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang0);
        if (level == 1)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang1);
        if (level == 2)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang2);
        if (level == 3)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang3);
        if (level == 4)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang4);
        if (level == 5)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang5);
        if (level == 6)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang6);
        if (level == 7)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang7);
        if (level == 8)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang8);
        if (level == 9)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang9);
        if (level == 10)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang10);
        if (level == 11)
            iconView.setBackgroundResource(R.drawable.ksdk_personal_touxiang11);
    }

    /**
     * When a banner is shown, the tag becomes the list size, which overwrites the position tag
     * that getView set earlier.
     */
    private void setBannerVisibility(RelativeLayout bannerLayout, Boolean hasBanner) {
        int visibility = View.GONE;
        if (hasBanner) {
            visibility = View.VISIBLE;
            bannerLayout.setTag(items.size());
        }
        bannerLayout.setVisibility(visibility);
    }

    /**
     * Null becomes "0". Counts up to 9999 are shown unchanged. Larger counts are shown in tens of
     * thousands with one truncated decimal: 12345 / 1000 = 12 by integer division, 12 / 10 = 1.2,
     * giving "1.2w". A non-numeric string makes parseInt throw.
     */
    private void setZanCount(TextView zanCount, String count) {
        if(count==null || count == "null"){
            count = "0";
        }else {
            if (Integer.parseInt(count) > 9999) {
                count = String.valueOf(Math.floor((Integer.parseInt(count) / 1000)) / 10) + "w";
            }
        }
        zanCount.setText(count);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        String content = ((Comment)items.get(position).get("commentdata")).getComment();
        String userName = ((Comment)items.get(position).get("commentdata")).getUserName();
        ((Comment)items.get(position).get("commentdata")).getSex();
        String rawPraiseCount = ((Comment)items.get(position).get("commentdata")).getPraiseCount();

        // Normalized to "0" so the parseInt calls and the rollback in the click callbacks always
        // have a number. It is final so the listener can capture it.
        final String praiseCount = rawPraiseCount == null || rawPraiseCount == "null" ? "0" : rawPraiseCount;
        final String cid = ((Comment)items.get(position).get("commentdata")).getCid();

        ImageView commentIcon = (ImageView) view.findViewById(R.id.comment_item_icon);
        TextView commentUserName = (TextView) view.findViewById(R.id.comment_item_username);
        TextView commentUserComment = (TextView) view.findViewById(R.id.comment_item_usercomment);
        final ImageButton commentItemZan = (ImageButton) view.findViewById(R.id.comment_item_zan);
        final TextView commentItemZanNum = (TextView) view.findViewById(R.id.comment_item_zannum);
        RelativeLayout commentBannerADLayout = (RelativeLayout) view.findViewById(R.id.comment_item_bannerad);

        commentItemZan.setTag(position);
        commentBannerADLayout.setTag(position);

        // A stored like shows the liked icon and the server count plus one, e.g. 41 is displayed
        // as 42.
        if(PrefsStore.getString("k_commentZanState"+cid) != null) {
            commentItemZan.setClickable(false);
            commentItemZan.setBackgroundResource(R.drawable.rentebex_cv_6);
            setZanCount(commentItemZanNum, String.valueOf(Integer.parseInt(praiseCount) + 1));
        }else{
            commentItemZan.setBackgroundResource(R.drawable.rentebex_cv_2);
            setZanCount(commentItemZanNum, praiseCount);
        }




        // The "icon" value must be a Double, because the cast from Object unboxes it.
        setIconByLevel(commentIcon, (double) items.get(position).get("icon"));
        commentUserName.setText(userName);
        commentUserComment.setText(content);

        View bannerView = (View) items.get(position).get("bannerview");
        Boolean hasBannerAD = false;

        // One banner view can be handed to different rows as they recycle. A View can only have
        // one parent, so it is detached from the old row before addView, which would otherwise
        // throw.
        if (bannerView != null) {
            hasBannerAD = true;
            if (bannerView.getParent() != null) {
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            }
            commentBannerADLayout.removeAllViews();
            commentBannerADLayout.addView(bannerView);
        }
        setBannerVisibility(commentBannerADLayout, hasBannerAD);

        // Request parameters for this row, captured by the click listener.
        final Map<String, String> map = new HashMap<>();
        map.put("token",token);
        map.put("id",cid);

        commentItemZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (token == null || token.equals("null") || token.equals("")) {
                    AppContext.showToast("需要登录后才可以点赞哦！");
                    return;
                } else {
                    // State is saved and the UI updated before the request completes. The button
                    // is disabled only in the success branch.
                    PrefsStore.putValue("k_commentZanState"+cid,"zaned");
                    commentItemZan.setBackgroundResource(R.drawable.rentebex_cv_6);
                    setZanCount(commentItemZanNum, String.valueOf(Integer.parseInt(praiseCount)+1));

                    HttpUtil.request("level/api/commentPraise", map, new JsonCallback() {
                        @Override
                        public void onError(String msg) {
                            Logger.error("点赞失败：" + msg);
                            PrefsStore.removeKey("k_commentZanState"+cid);
                            commentItemZan.setBackgroundResource(R.drawable.rentebex_cv_2);
                            setZanCount(commentItemZanNum, praiseCount);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                // Only code 0 counts as success; any other response goes through
                                // onError and rolls back. A JSONException is only printed, which
                                // leaves the optimistic state in place.
                                if (data.getInt("code") == 0) {
                                    AppContext.showToast("点赞成功");
                                    commentItemZan.setClickable(false);
                                } else {
                                    onError(data.toString());
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    }
            }
        });
        // setOnClickListener makes the button clickable again, undoing the earlier
        // setClickable(false), so clickability is applied last from the stored like state.
        commentItemZan.setClickable(PrefsStore.getString("k_commentZanState"+cid) == null);
        return view;
    }

}
