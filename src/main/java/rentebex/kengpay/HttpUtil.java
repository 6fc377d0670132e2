/*
 * Sends form POST requests to the SDK server through one shared Volley queue and turns each
 * response body into a JSONObject for the callback. The base URL is read from
 * OrderVerifier.apiBaseUrl at call time, so it must be set before the first request, and the
 * callback runs when Volley delivers the response.
 */
package rentebex.kengpay;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import rentebex.callback.JsonCallback;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * SDK服务器接口：以表单POST到 OrderVerifier.apiBaseUrl + path，应答为JSON
 */
public class HttpUtil {
    private static RequestQueue queue;

    public static void request(String path, final Map<String, String> params, final JsonCallback callback) {
        // No separator is added between base and path, so the base must end with a slash for paths
        // such as api/event/report.
        final String url = OrderVerifier.apiBaseUrl + path;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            // A body that is not JSON goes to onError with the body text; a
                            // JSONException thrown inside the callback's onSuccess is caught here
                            // too.
                            callback.onSuccess(new JSONObject(body));
                        } catch (JSONException e) {
                            callback.onError("应答格式错误：" + body);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w("请求失败：" + url + "(" + error + ")");
                        // Network failures and HTTP error statuses both arrive here, passed on as
                        // the error's string form.
                        callback.onError(String.valueOf(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the URL-encoded form body of the POST.
                return params;
            }
        };
        getQueue().add(request);
    }

    /**
     * 所有请求共用一个队列，只在第一次使用时创建
     */
    public static RequestQueue getQueue() {
        if (queue == null) {
            // The application context is used so the long-lived queue does not hold on to an
            // Activity.
            queue = Volley.newRequestQueue(AppContext.getContext().getApplicationContext());
        }
        return queue;
    }
}
