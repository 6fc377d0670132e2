/*
 * Posts one event report as form fields through HttpUtil and only logs the outcome; the caller
 * gets no result back.
 */
package rentebex.kengpay;

import org.json.JSONObject;

import java.util.HashMap;

import rentebex.callback.JsonCallback;
import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 向服务器上报事件（如闪退）
 */
public class EventReporter {
    public static void report(String event, String title, String content, String desc, int level) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("event", event);
        params.put("title", title);
        params.put("content", content);
        params.put("desc", desc);
        params.put("level", String.valueOf(level));
        // If getMetaData returns null, the app id is sent as the text null instead of failing.
        params.put("appId", String.valueOf(AppContext.getMetaData("KENG_APPID")));
        HttpUtil.request("api/event/report", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Logger.log("事件上报完成：" + data);
            }

            @Override
            public void onError(String msg) {
                Logger.w("事件上报失败：" + msg);
            }
        });
    }
}
