/*
 * Asks the order service to verify one order id with a signed GET request sent through HttpUtil's
 * Volley queue. The signature covers only the orderId parameter and uses the KENG_APPID metadata
 * value. The server's "code" and full JSON go to callback.onResult, and transport failures go to
 * onError; a null callback is allowed.
 */
package rentebex.kengpay;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.callback.OrderCallback;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.util.SignUtils;

public class OrderVerifier {

    public static String domainPartOne = "sample";
    public static String domainPartTwo = "hub";

    /**
     * Evaluated once at class load, so changing the two domain fields later does not change this
     * URL.
     */
    public static String apiBaseUrl = "https://api.sdkservice." + domainPartOne + domainPartTwo + ".example/";

    public static void verifyOrder(String orderId, final OrderCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderId", orderId);
        String sign = SignUtils.sign(paramsMap, AppContext.getMetaData("KENG_APPID"));
        Logger.i("订单系统兑换中，输出orderId："+orderId+"，输出params："+paramsMap+"，输出sign："+sign);
        Logger.i("订单系统兑换中，输出api地址："+apiBaseUrl + "api/order/verify/" + orderId + "/" + sign);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                apiBaseUrl + "api/order/verify/" + orderId + "/" + sign,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobj) {
                        Logger.i("订单系统兑换中，输出jsonobj："+jsonobj);
                        if (callback != null) {
                            try {
                                // A reply without an integer "code" throws here, and the callback
                                // is then never called.
                                callback.onResult(jsonobj.getInt("code") , jsonobj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // The code passed is the error object's hash code, not an HTTP status.
                            callback.onError(error.hashCode(),error.getMessage());
                        }
                    }
                }
        );
        HttpUtil.getQueue().add(request);
    }

}
