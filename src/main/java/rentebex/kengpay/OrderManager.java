/*
 * Keeps a list of payment orders in memory and mirrors it to preferences as a JSON array under
 * "pay_order_id_manager". init must run first: it creates the list and replays the stored entries
 * through saveOrder, which needs PayManager's product table to rebuild each order. Every change
 * rewrites the whole stored array. Orders carry state 0 while pending and 1 once delivered;
 * invalid ones are removed, and verification hands the order id to OrderVerifier.
 */
package rentebex.kengpay;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.callback.OrderCallback;
import rentebex.sdk.ResultCodes;
import rentebex.model.Option;
import rentebex.model.Product;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

public class OrderManager {

    /**
     * Null until init; Option.name holds the order id, type the pay id and extra the time string.
     */
    private static ArrayList<Option> orders;


    /**
     * 本地缓存订单，验证自己本地缓存的订单
     */
    public static void verifyLocalOrder(int payId, OrderCallback callback) {
        Option order = findOrderByPayId(payId);
        if (order != null) {
            OrderVerifier.verifyOrder(order.name, callback);
        }
        else {
            // 600 signals that no pending local order exists for this pay id.
            callback.onResult(600, "local is null order data.");
        }
    }

    /**
     * 缓存订单号
     *
     * @param orderId 产生的订单号
     * @param payId   计费点ID
     * @param time 订单时间
     * @param orderState 订单状态
     */
    public static void saveOrder(String orderId, int payId, int orderState, String time) {
        // Requires PayManager to be initialized; name, description and price come from the current
        // product table, and an unknown payId means the order is not stored.
        Product product = PayManager.getInstance().productTable.getProduct(payId);
        if (product == null) {
            Logger.e("计费点信息获取失败，无法获取订单信息!");
            return;
        }
        try {
            Option order;
            order = new Option(orderId, payId, product.getName(), product.getDesc(), product.getPrice(), orderState, time);
            // Each call appends, so saving the same order id twice keeps two entries.
            orders.add(order);
            saveOrders();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("订单存储存在异常，抛出异常："+e.getMessage());
        }
    }

    /**
     * 根据订单号验证订单
     *
     * @param orderId 订单号
     */
    public static void verifyOrderById(String orderId, OrderCallback callback) {
        Option order = findOrder(orderId);
        if (order != null) {
            OrderVerifier.verifyOrder(order.name, callback);
        }
        else {
            callback.onResult(600, "local is null order data.");
        }
    }

    /**
     * 恢复订单
     *
     * @param ArrData 订单数据
     */
    private static void restoreOrders(final JSONArray ArrData) {
        for (int i = 0; i < ArrData.length(); ++i) {
            try {
                final JSONObject jsonObj = ArrData.getJSONObject(i);
                // Reloading goes through saveOrder, so a stored order whose payId is no longer in
                // the product table is lost on the next save, and the array is rewritten once per
                // restored order.
                saveOrder(jsonObj.getString("orderId"), jsonObj.getInt("payid"), jsonObj.getInt("state"), jsonObj.getString("time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 标记订单已成功发货
     *
     * @param orderId 订单号
     */
    public static void markDelivered(final String orderId) {
        Option order = findOrder(orderId);
        if (order != null) {
            order.state = 1;
            saveOrders();
        }
        // Logs even when the id is not in the list.
        Log.i("KengSDK", orderId + "已成功发货！");
    }

    /**
     * 标记无效订单并移除
     *
     * @param orderId 订单号
     */
    public static void markInvalid(final String orderId) {
        Option order = findOrder(orderId);
        if (order != null) {
            order.state = ResultCodes.ERROR;
            // Setting the state first only affects the object being removed; the rewritten array
            // no longer contains it.
            orders.remove(order);
            saveOrders();
        }
        Log.i("KengSDK", orderId + "无效订单！");
    }

    /**
     * 根据订单号查找订单
     */
    public static Option findOrder(String orderId) {
        for (Option order : orders) {
            // equals is called on orderId, so a null orderId throws.
            if (orderId.equals(order.name)) {
                return order;
            }
        }
        return null;
    }

    /**
     * 根据计费点ID查找状态为0的订单
     */
    public static Option findOrderByPayId(int payId) {
        return findOrderByPayIdAndState(payId, 0);
    }

    /**
     * 初始化
     */
    public static void init() {
        // Re-running init discards the current list and reloads it from storage.
        orders = new ArrayList<Option>();
        final String arrStr = PrefsStore.getString("pay_order_id_manager");
        Logger.i("初始化时，请求订单数据，输出订单数据："+arrStr);
        // If nothing is stored the list stays empty; malformed JSON also leaves it empty.
        if (arrStr != null) {
            try {
                final JSONArray ArrData = new JSONArray(arrStr);
                restoreOrders(ArrData);
            } catch (JSONException e) {
                Log.e("KengSDK", "Error:" + "Pay order ArrData data is error, ArrData value is '" +
                        arrStr + "'");
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过计费点ID与订单状态查找订单号
     *
     * @param payId 计费点ID
     * @param state 订单状态
     */
    public static Option findOrderByPayIdAndState(int payId, int state) {
        // Scans from the end, so the newest match wins: with two pending orders for pay id 3, the
        // one saved later is returned.
        for (int i = orders.size() - 1; i >= 0; --i) {
            final Option order = orders.get(i);
            if (payId == order.type && order.state == state) {
                return order;
            }
        }
        return null;
    }

    /**
     * 存储订单号
     */
    private static void saveOrders() {
        Logger.i("输出当前订单："+orders);
        final JSONArray ArrData = new JSONArray();
        for (final Option order : orders) {
            try {
                // These keys must match the ones read in restoreOrders, or stored orders will not
                // reload.
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("orderId", order.name);
                jsonObj.put("payid", order.type);
                jsonObj.put("state", order.state);
                jsonObj.put("time", order.extra);
                ArrData.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PrefsStore.putValue("pay_order_id_manager", ArrData.toString());
    }

    /**
     * 获取未处理订单
     */
    public static ArrayList<Option> getUnprocessedOrders() {
        ArrayList<Option> unprocessedOrders = new ArrayList<Option>();
        // Walking backwards returns the pending orders newest first.
        for (int i = orders.size() - 1; i >= 0; --i) {
            Option order = orders.get(i);
            if (order.state == 0) {
                unprocessedOrders.add(order);
            }
        }
        return unprocessedOrders;
    }

    /**
     * 是否有未处理的订单
     */
    public static Boolean hasPendingOrders() {
        Logger.i("订单数据:"+orders);
        for (Option order : orders) {
            // State 2 counts as pending here, although getUnprocessedOrders and findOrderByPayId
            // look only at state 0.
            if (order.state == 0 || order.state == 2) {
                return true;
            }
        }
        return false;
    }

}
