/*
 * Lists the orders that OrderManager reports as unprocessed, one row per order, or a placeholder
 * image when there are none, with a close button that finishes the screen. onCreate hides both the
 * list layout and the placeholder first, then buildOrderData makes one of them visible while
 * building the rows.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.OrderManager;
import rentebex.util.AppContext;

public class PayOrderIDExchangeActivity extends BaseActivity {

    private ListView orderListView;
    private PayOrderAdapter adapter;
    private ImageView tipsImage;
    private Button closeButton;
    private LinearLayout listLayout;

    /**
     * Wraps each order under orderdata, in OrderManager's order; a null or empty result gives an
     * empty list and shows the placeholder.
     */
    private ArrayList<Map<String, Object>> buildOrderData() {
        ArrayList<Map<String, Object>> mapArrayList = new ArrayList<Map<String, Object>>();
        ArrayList orders = OrderManager.getUnprocessedOrders();
        if (orders == null || orders.size() == 0) {
            listLayout.setVisibility(View.GONE);
            tipsImage.setVisibility(View.VISIBLE);
            return mapArrayList;
        } else {
            listLayout.setVisibility(View.VISIBLE);
            tipsImage.setVisibility(View.GONE);
            for (int i = 0; i < orders.size(); i++) {
                Map<String, Object> orderMap = new HashMap<String, Object>();
                orderMap.put("orderdata", orders.get(i));
                mapArrayList.add(orderMap);
            }
            return mapArrayList;
        }
    }

    /**
     * Starts this screen from AppContext's current context, which must be an Activity or the cast
     * fails.
     */
    public static void show() {
        Intent intent = new Intent(AppContext.getContext(), PayOrderIDExchangeActivity.class);
        ((Activity)AppContext.getContext()).startActivity(intent);

    }

    /**
     * The six keys are paired by position with the goods, message, amount, time, order id and
     * button views of each row.
     */
    public PayOrderAdapter createAdapter(ArrayList<Map<String, Object>> listItems) {
        PayOrderAdapter adapter = new PayOrderAdapter(this, listItems, R.layout.rentebex_payorderexchange_listview_item,
                new String[]{"goodsmsg", "msgmsg", "mountmsg", "timemsg", "orderidmsg", "btu"}
                , new int[]{R.id.payorder_listview_goodsmsg, R.id.payorder_listview_msgmsg, R.id.payorder_listview_mountmsg,
                R.id.payorder_listview_timetmsg, R.id.payorder_listview_orderidmsg, R.id.payorder_listview_button});
        return adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_payorderexchange_view);
        listLayout = (LinearLayout) findViewById(R.id.payorder_listviewlayout);
        // Both views start hidden; buildOrderData then shows either the list or the placeholder.
        listLayout.setVisibility(View.GONE);
        tipsImage = (ImageView) findViewById(R.id.payorder_viewtips);
        tipsImage.setVisibility(View.GONE);
        orderListView = (ListView) findViewById(R.id.payorder_listview);
        orderListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = createAdapter(buildOrderData());
        orderListView.setAdapter(adapter);
        closeButton = (Button) findViewById(R.id.payorder_view_closebtu);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
